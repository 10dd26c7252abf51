/*
 * Holds one visitor record: referring site, visited page, search keywords, IP address and a visit
 * counter. Beans are queued into the shared statistics list for later draining.
 */
package tot.statistic;

public class GuestBean {
    /**
     * The string fields start as empty strings, so a bean whose setters are never called returns
     * "" rather than null.
     */
    public String reference = "";//参考的网站
    public String pageurl = "";//所到页面
    public String keywords = "";//搜索关键字
    public String ip = "";
    public int visitnum = 0;//该资料的访问次数

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Takes no argument and adds one per call, so two calls on a new bean give 2.
     */
    public void setVisitnum() {
        this.visitnum++;
    }

    public String getReference() {
        return reference;
    }

    public String getPageurl() {
        return pageurl;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getIp() {
        return ip;
    }

    public int getVisitnum() {
        return visitnum;
    }


}
