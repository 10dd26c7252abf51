/*
 * Fetches one web page and stores it as an article unless its URL is already in the gather
 * history. The thread reads the encoding and start/end markers from the DataField settings and
 * cuts title, content, author and source out of the HTML. It then builds a plain-text summary and
 * a random save path. A history record is written only when addArticle reports success, so a page
 * that fails to store is not marked as gathered.
 */
package tot.gather;

import java.sql.Timestamp;
import java.util.Random;

import tot.bean.DataField;
import tot.dao.DaoFactory;
import tot.global.Sysconfig;
import tot.util.DateUtil;
import tot.util.StringUtils;
import tot.util.UrlUtil;

public class GatherThread implements Runnable {

    private String fileurl = null;
    private DataField para = null;

    public GatherThread(String u, DataField df) {
        fileurl = u;
        para = df;
    }

    public void run() {
        if (fileurl == null)
            return;
        boolean isgathered = DaoFactory.getGatherHisDAO().isGathered(fileurl);
        if (!isgathered) {
            String html = UrlUtil.getHtml(fileurl, para.getFieldValue("Encode"));
            String title = StringUtils.subStr(html, para.getFieldValue("TitleStart"), para
                    .getFieldValue("TitleEnd"));
            String content = StringUtils.subStr(html, para.getFieldValue("ContentStart"), para
                    .getFieldValue("ContentEnd"));
            String summary = "";
            // Summary is the content with HTML removed, cut to 250 characters; with no content it
            // stays empty.
            if (content != null)
                summary = StringUtils.removeHtml(content);
            if (summary.length() > 250)
                summary = summary.substring(0, 250);
            String author = StringUtils.subStr(html, para.getFieldValue("AuthorStart"), para
                    .getFieldValue("AuthorEnd"));
            String from = StringUtils.subStr(html, para.getFieldValue("FromStart"), para
                    .getFieldValue("FromEnd"));
            String randStr = "";
            Random r = new Random();
            // Six draws of 0..98 are concatenated, so the name is 6 to 12 digits; draws 5, 42, 0,
            // 98, 7, 13 give 542098713.
            for (int j = 0; j < 6; j++) {
                int rand = r.nextInt(99);
                randStr += rand;
            }
            String todayStr = DateUtil.getStringDateShort();
            String fileExt = Sysconfig.getFileExt();
            String fileName = randStr + fileExt;
            String SavePath = "/html/" + todayStr + "/" + fileName;
            // Category, parent and template ids must be numeric text, otherwise parseInt throws
            // and nothing is stored.
            int catalogid = Integer.parseInt(para.getFieldValue("CategoryId"));
            int parentid = Integer.parseInt(para.getFieldValue("ParentId"));
            int templateid = Integer.parseInt(para.getFieldValue("TemplateId"));
            Timestamp addtime = DateUtil.getCurrentGMTTimestamp();
            boolean added = DaoFactory.getArticleDAO().addArticle(title, title, "", title, "",
                    10, content, 0, "", parentid, catalogid, templateid, 0, 0, 0,
                    0, 0, 0, 0, author, from, "", "",
                    "", 0, SavePath, addtime, 0, summary);
            if (added) {
                DaoFactory.getGatherHisDAO().addGatherHis(title, fileurl, addtime);
            }

        }
    }

}
