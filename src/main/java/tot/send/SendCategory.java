/*
 * Builds static HTML pages for one article category from a template file, writes each page under
 * savePath and sends the same text to distributepath through DistributeUtil. createCategoryIndex
 * writes a single index.htm. The five list methods share one flow: count checked articles, read
 * the template, split the count into pages capped by Sysconfig.getPageSendMaxNum, fetch each
 * page's articles from the article DAO and render them as HTML, then fill the $ArticleList$ and
 * $ShowPage$ placeholders. The list variants differ only in markup: plain list, list with
 * summaries, image list with summaries, title grid and picture grid. showPage builds the pager
 * text, and escapeHtml escapes link, title, summary and image values before they enter markup.
 */
package tot.send;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.DaoFactory;
import tot.exception.BadInputException;
import tot.global.Sysconfig;
import tot.util.DateUtil;
import tot.util.DistributeUtil;
import tot.util.FileUtil;
import tot.util.LabelUtil;
import tot.util.ResourceBundleUtil;
import tot.util.StringUtils;

/**
 * Every method takes its inputs as parameters, and the only instance state is the flag below, so
 * one instance can render several categories in turn.
 */
public class SendCategory {
    private static Log log = LogFactory.getLog(SendCategory.class);
    /**
     * Read only in createCategoryIndex; while it is true, the index template gets no extra link
     * appended after the title change.
     */
    private boolean isauthoried=true;
    /**
     * Writes one index.htm for the category: template, title suffix, then label replacement. It
     * throws for the expiry check and for a template it cannot read, before writing a page;
     * directory and send problems are logged or ignored.
     */
    public void createCategoryIndex(Locale locale,
                                    int categoryId,
                                    String savePath,
                                    String template,String distributepath) throws BadInputException {
        //create template string hold
        String templateContent = "";

        // The expiry check runs before any directory or file work, so when DateUtil.isExpire()
        // returns true nothing is created or overwritten and the caller gets a BadInputException.
        if (DateUtil.isExpire()) {
            throw new BadInputException("System get error");
        }

        //create target dir
        try {
            // A failure to create the directory is only logged; the method still reads the
            // template and goes on to write and send the page.
            FileUtil.createDir(savePath, true);
        } catch (IOException e) {
            log.error("Can't create Dir:" + savePath);
        }

        //load template
        try {
            templateContent = FileUtil.readFile(template, "UTF-8");  //读入模板文件
            // The (?i) flag sits after "</", so only "title>" is matched case-insensitively:
            // "</title>", "</TITLE>" and "</Title>" all match, and replaceAll puts the fixed
            // credit text before every closing title tag it finds. A template without a closing
            // title tag passes through this step unchanged.
            templateContent = templateContent.replaceAll("</(?i)title>", " Powered by Tot Jsp Cms </title>"); //增加声明
            if (!isauthoried) {
                templateContent = templateContent + "<a href=\"http://www.totcms.com\">Powered by Tot Jsp Cms</a>";
            }
        } catch (Exception e) {
            // If the template cannot be read, no page is written over the existing one.
            log.error("Can't find template file:" + template);
            throw new BadInputException("Can't find template file:" + template);
        } //end of template

        // The local file path is joined with the platform separator, while the distribution path
        // below is always joined with "/".
        String separator = FileUtil.getSeparator();
        // Label replacement runs on the full page text after the fixed title change, so any labels
        // in the template are resolved for this categoryId before writing.
        templateContent = LabelUtil.replaceAllLabel(templateContent, categoryId);
        FileUtil.createFile(templateContent, savePath+ separator+"index.htm", "UTF-8");
        log.info("create file:"+savePath+ separator+"index.htm"+" success ");
  try{
        // A send failure is swallowed; the local index.htm has already been written and stays in
        // place.
        DistributeUtil.send(distributepath+"/" + "index.htm",templateContent);
  }catch(IOException ie){}
    }


    /**
     * Writes index_1.htm up to index_N.htm as plain list items. It throws BadInputException when
     * the system check reports expiry or the template cannot be read; other directory and send
     * problems are logged or ignored.
     */
    public void createCategoryList(Locale locale, int categoryId, int pagesizes,
                                   String savePath,
                                   String template,
                                   String distributepath) throws BadInputException {
        //declaring query condition
        int totalnum = 0;
        int pagenum = 0;
        // Caps how many list pages are written as static files for any category, however many
        // articles it has.
        int maxPageNum = Sysconfig.getPageSendMaxNum();

        // The checked-article count is read before the expiry check and the template load, so if
        // this call throws, no directory or file work happens.
        totalnum = DaoFactory.getArticleDAO().getCheckedTotalCount(categoryId);
        //create template string hold
        String templateContent = "";
        //import url config
        String contextPath = Sysconfig.getContextPath();
        String url = Sysconfig.getSiteUrl();


        // Unlike createCategoryIndex, the article count has already been queried when this check
        // runs.
        if (DateUtil.isExpire()) {
            throw new BadInputException("System get error");
        }
        //create target dir
        try {
            FileUtil.createDir(savePath, true);
        } catch (IOException e) {
            log.error("Can't create Dir:" + savePath);

        }

        //load template
        try {
            templateContent = FileUtil.readFile(template, "UTF-8");  //读入模板文件
            // Only the title suffix is added here; unlike createCategoryIndex, this method has no
            // isauthoried branch.
            templateContent = templateContent.replaceAll("</(?i)title>", " Powered by Tot Jsp Cms </title>"); //增加声明
        } catch (Exception e) {
            log.error("Can't find template file:" + template);
            throw new BadInputException("Can't find template file:" + template);
        } //end of template

        String separator = FileUtil.getSeparator();
        //start list loop

        if (totalnum != 0) {
            // Ceiling division: 23 articles with pagesizes 10 gives (23 + 9) / 10 = 3 pages.
            // pagesizes must be positive, since zero makes this integer division throw
            // ArithmeticException.
            pagenum = (totalnum + pagesizes - 1) / pagesizes;
            // Keeps at least one page whenever the count is non-zero.
            if (pagenum < 1) {
                pagenum = 1;
            }

            // With 250 articles, pagesizes 10 and a cap of 10, pagenum drops from 25 to 10, and
            // articles past the hundredth get no static page.
            if (pagenum > maxPageNum) {
                pagenum = maxPageNum;
            }

            for (int i = 1; i <= pagenum; i++) {
                // Each page gets a fresh buffer, and the DAO is asked for page i (1-based) of size
                // pagesizes; the result is cast to ArrayList, so any other List type would throw
                // ClassCastException.
                StringBuffer newsliststr = new StringBuffer(512);

                String showpagestr = "";

                //创建分页
                showpagestr = showPage(locale, i, totalnum, pagenum);

                //创建列表
                //read each page
                ArrayList list =  (ArrayList)
                DaoFactory.getArticleDAO().getArticleList_Limit(categoryId,i,pagesizes);

                // Counts items on this page only, so the separator rule below restarts on each
                // page.
                int j = 0;
                String tlinkurl = "";

                //增加GO选择功能
                StringBuffer goPage=new StringBuffer(512);
                // The onChange handler navigates to index_(selectedIndex + 1).htm, so option k
                // must be the k-th option for page k; the option values themselves are not read by
                // the handler.
                goPage.append("&nbsp;&nbsp;GO&gt;&gt;"+
                    "<select size=1 onChange=\"javascript:window.location.href='index_'+(this.selectedIndex+1)+'.htm'\" "+
                    "name=\"this\">\n");
                for(int go_n=1;go_n<=pagenum;go_n++){
                    // Marking the current page as selected makes the drop-down show where the
                    // reader is when the page loads.
                    if(go_n==i){
                        goPage.append("<option value=\"" + go_n + "\" selected=\"selected\">" + go_n + "</option>\n");
                    }
                    else{
                    goPage.append("<option value=\""+go_n+"\">"+go_n+"</option>\n");
                }
                }
                goPage.append("</select>&nbsp;&nbsp;");

                // Items are rendered in the order the DAO returned them.
                Iterator iter = list.iterator();
                while (iter.hasNext()) { //begin while
                     j++;
                    tlinkurl = "";
                    DataField df = (DataField) iter.next();

                    // Only the part before the first space is shown: a value "d t" displays as
                    // "d". A null ModiTime makes StringTokenizer throw NullPointerException, and
                    // an empty or all-space one makes nextToken throw NoSuchElementException.
                    StringTokenizer st = new StringTokenizer(df.getFieldValue("ModiTime")," ");

                    // IsOutLink must parse as an integer, or NumberFormatException stops this and
                    // all later pages. 0 builds a link from site URL, context path and SavePath;
                    // any other number uses OutLinkUrl as is.
                    if (Integer.parseInt(df.getFieldValue("IsOutLink")) == 0) {
                        tlinkurl = url + contextPath + df.getFieldValue("SavePath");
                    } else {
                        tlinkurl = df.getFieldValue("OutLinkUrl");
                    }


                    newsliststr.append("<li>");
                    newsliststr.append("<span class=\"col_right\">");
                    // The date token goes into the right-aligned span before the title link.
                    newsliststr.append(st.nextToken());
                    newsliststr.append("</span>");

                    newsliststr.append("<a href=\"");
                    // Both link and title are escaped, so a quote or angle bracket in them cannot
                    // end the href value or the anchor; a null value is written as the text
                    // "null".
                    newsliststr.append(escapeHtml(tlinkurl));
                    newsliststr.append("\" target=\"_blank\">");
                    newsliststr.append(escapeHtml(df.getFieldValue("Title")));
                    newsliststr.append("</a>");
                    newsliststr.append("</li>\n");
                    // A rule follows every fifth item, after items 5, 10 and so on, so a page of
                    // exactly ten items ends with a rule.
                    if (j % 5 == 0) {
                        newsliststr.append("<hr />\n");
                    }


                } //end of loop

                //Replace News List
                String Temptemplatecontent = templateContent;
                // Strings are immutable, so replacing in this copy leaves templateContent
                // untouched for the next page.
                Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", newsliststr.toString());
                // This branch is taken only when the current page number equals the cap, which can
                // happen only on the last page after capping. That page gets a back link to
                // index_(i-1).htm and a MORE link to list_more.jsp with this categoryId instead of
                // the normal pager, e.g. page 10 of a capped 10 links back to index_9.htm.
                if (i == maxPageNum) {
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "[<a href=\"index_" + (i - 1) + ".htm\">&lt;&lt;</a>]&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"" + contextPath + "/list_more.jsp?CatalogId=" + categoryId + "\">MORE=></a>&nbsp;&nbsp;&nbsp;&nbsp;");
                } else {
                    // Every other page gets the previous/next text from showPage followed by the
                    // GO drop-down.
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", (showpagestr + goPage.toString()));
                }
               //Lable Replace
                Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);

                //Create Page
                FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_" + i + ".htm", "UTF-8");
              log.info("create file:"+savePath + separator + "index_" + i + ".htm"+ " success ");
                //distribute page
                try {
                    // A send failure for one page is ignored and the loop goes on with the next
                    // page.
                    DistributeUtil.send(distributepath + "/" + "index_" + i + ".htm",Temptemplatecontent);
                } catch (IOException e) {
                }
            } //end create pagenum
        } else {
        //totalnum==0
            String Temptemplatecontent = templateContent;
            // With no checked articles, a single index_1.htm is made from the template with both
            // placeholders emptied.
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", "");
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "");
          //Lable Replace
           Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);
            // In this branch only the local file is written; no DistributeUtil call follows.
            FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_1.htm", "UTF-8");
            log.info("create file:"+savePath+ separator+"index_1.htm"+"success ");
        }
    }

    /**
     * Writes index_1.htm to index_N.htm as dt/dd pairs holding title and summary. It has no expiry
     * check and declares no exception: a missing template is logged and the method returns.
     */
    public void createCategoryListDesc(Locale locale, int categoryId, int pagesizes,
                                       String savePath,
                                       String template,
                                       String distributepath) {
        //declaring query condition
        int totalnum = 0;
        int pagenum = 0;
        int maxPageNum = Sysconfig.getPageSendMaxNum();

        // The count comes first and decides both the page count and whether the empty-category
        // branch runs.
        totalnum = DaoFactory.getArticleDAO().getCheckedTotalCount(categoryId);
        //create template string hold
        String templateContent = "";
        //import url config
        String contextPath = Sysconfig.getContextPath();
        String url = Sysconfig.getSiteUrl();
        //create target dir
        try {
            FileUtil.createDir(savePath, true);
        } catch (IOException e) {
            log.error("Can't create Dir:" + savePath);

        }

        //load template
        try {
            // The template is used as read: this variant adds no title suffix.
            templateContent = FileUtil.readFile(template, "UTF-8");  //读入模板文件
        } catch (Exception e) {
            // If the template cannot be read, no page is written over the existing ones.
            log.error("Can't find template file:" + template);
            return;
        } //end of template

        String separator = FileUtil.getSeparator();
        //start list loop

        if (totalnum != 0) {

            // Same ceiling-and-cap paging as createCategoryList, with the same need for a positive
            // pagesizes.
            pagenum = (totalnum + pagesizes - 1) / pagesizes;
            if (pagenum < 1) {
                pagenum = 1;
            }

            if (pagenum > maxPageNum) {
                pagenum = maxPageNum;
            }

            for (int i = 1; i <= pagenum; i++) {
                StringBuffer newsliststr = new StringBuffer(512);

                String showpagestr = "";

                //创建分页
                showpagestr = showPage(locale, i, totalnum, pagenum);

                //创建列表
                //read each page
                ArrayList list =  (ArrayList)
                DaoFactory.getArticleDAO().getArticleList_Limit(categoryId,i,pagesizes);

                // Per-page item counter for the split marker every five entries.
                int j = 0;
                //增加GO选择功能
                StringBuffer goPage=new StringBuffer(512);
                // Same GO drop-down as in createCategoryList: option k must lead to index_k.htm.
                goPage.append("&nbsp;&nbsp;GO&gt;&gt;"+
                    "<select size=1 onChange=\"javascript:window.location.href='index_'+(this.selectedIndex+1)+'.htm'\" "+
                    "name=\"this\">\n");
                for(int go_n=1;go_n<=pagenum;go_n++){
                    if(go_n==i){
                        goPage.append("<option value=\"" + go_n + "\" selected=\"selected\">" + go_n + "</option>\n");
                    }
                    else{
                    goPage.append("<option value=\""+go_n+"\">"+go_n+"</option>\n");
                    }
                }
                goPage.append("</select>&nbsp;&nbsp;");
                Iterator iter = list.iterator();
                while (iter.hasNext()) { //begin while

                   j++;
                    String tlinkurl = "";
                    DataField df = (DataField) iter.next();

                    // Takes the part before the first space of ModiTime; null or blank values
                    // throw, as in createCategoryList.
                    StringTokenizer st = new StringTokenizer(df.getFieldValue("ModiTime")," ");

                    // 0 means an article page under the site; any other integer means OutLinkUrl
                    // is used directly.
                    if (Integer.parseInt(df.getFieldValue("IsOutLink")) == 0) {
                        tlinkurl = url + contextPath + df.getFieldValue("SavePath");
                    } else {
                        tlinkurl = df.getFieldValue("OutLinkUrl");
                    }

                    // Each article becomes a dt with date and title link, followed by a dd with
                    // its summary.
                    newsliststr.append("<dt>");
                    newsliststr.append("<span class=\"col_right\">");
                    newsliststr.append(st.nextToken());
                    newsliststr.append("</span>");

                    newsliststr.append("·<a href=\"");
                    newsliststr.append(escapeHtml(tlinkurl));
                    newsliststr.append("\" target=\"_blank\">");
                    newsliststr.append(escapeHtml(df.getFieldValue("Title")));
                    newsliststr.append("</a>");
                    newsliststr.append("</dt>\n");
                    newsliststr.append("<dd>");
                    // The summary is escaped like the title; a null summary is written as the text
                    // "null".
                    newsliststr.append(escapeHtml(df.getFieldValue("Summary")));
                    newsliststr.append("</dd>\n");  //摘要信息


                    // A split div follows every fifth article, after items 5, 10 and so on.
                    if (j % 5 == 0) {
                        newsliststr.append("<div class=\"split\"></div>\n");
                    }


                } //end of loop

                //Replace News List
                String Temptemplatecontent = templateContent;
                // Works on a copy so the raw template is reused unchanged for each page.
                Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", newsliststr.toString());
                // On the last page when it equals the cap, the pager is replaced by a back link
                // and a MORE link to list_more.jsp.
                if (i == maxPageNum) {
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "[<a href=\"index_" + (i - 1) + ".htm\">&lt;&lt;</a>]&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"" + contextPath + "/list_more.jsp?CatalogId=" + categoryId + "\">MORE=></a>&nbsp;&nbsp;&nbsp;&nbsp;");
                } else {
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", (showpagestr + goPage.toString()));
                }
               //Lable Replace
               Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);

                //Create Page
                FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_" + i + ".htm", "UTF-8");
                log.info("create file:"+savePath + separator + "index_" + i + ".htm"+" success ");
                //distribute page
                try {
                    DistributeUtil.send(distributepath + "/" + "index_" + i + ".htm",Temptemplatecontent);
                } catch (IOException e) {
                }
            } //end create pagenum
        } else {
            // An empty category still gets index_1.htm with empty list and pager, written locally
            // and sent.
            String Temptemplatecontent = templateContent;
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", "");
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "");
           //Lable Replace
            Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);
            FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_1.htm", "UTF-8");
            log.info("create file:"+savePath+ separator+"index_1.htm"+"success ");
            //distribute page
            try {
                // A send failure is ignored; the local file stays written.
                DistributeUtil.send(distributepath + "/" + "index_1.htm",Temptemplatecontent);
            } catch (IOException e) {
            }

        }
    }

    /**
     * Writes index_1.htm to index_N.htm where each article shows title, summary and a thumbnail of
     * size imgw by imgh. Like createCategoryListDesc, it has no expiry check and returns quietly
     * when the template cannot be read.
     */
    public void createCategoryImgListDesc(Locale locale, int categoryId, int imgw, int imgh, int pagesizes,
                                          String savePath,
                                          String template,
                                          String distributepath) {
        //declaring query condition
        int totalnum = 0;
        int pagenum = 0;
        int maxPageNum = Sysconfig.getPageSendMaxNum();

        // The count decides between the paged branch and the single empty page.
        totalnum =DaoFactory.getArticleDAO().getCheckedTotalCount(categoryId);
        //create template string hold
        String templateContent = "";
        //import url config
        String contextPath = Sysconfig.getContextPath();
        String url = Sysconfig.getSiteUrl();
        //create target dir
        try {
            FileUtil.createDir(savePath, true);
        } catch (IOException e) {
            log.error("Can't create Dir:" + savePath);

        }

        //load template
        try {
            // The template is used as read, without the title suffix.
            templateContent = FileUtil.readFile(template, "UTF-8");  //读入模板文件
        } catch (Exception e) {
            // If the template cannot be read, no page is written over the existing ones.
            log.error("Can't find template file:" + template);
            return;
        } //end of template

        String separator = FileUtil.getSeparator();
        //start list loop

        if (totalnum != 0) {
            // Same ceiling division as the other list methods; pagesizes must be positive.
            pagenum = (totalnum + pagesizes - 1) / pagesizes;
            if (pagenum < 1) {
                pagenum = 1;
            }

            if (pagenum > maxPageNum) {
                pagenum = maxPageNum;
            }

            for (int i = 1; i <= pagenum; i++) {
                StringBuffer newsliststr = new StringBuffer(512);

                String showpagestr = "";

                //创建分页
                showpagestr = showPage(locale, i, totalnum, pagenum);

                //创建列表
                //read each page
                ArrayList list =  (ArrayList)
                DaoFactory.getArticleDAO().getArticleList_Limit(categoryId,i,pagesizes);

                int j = 0;

                //增加GO选择功能
                StringBuffer goPage=new StringBuffer(512);
                // The handler goes to index_(selectedIndex + 1).htm, so options must stay in page
                // order starting at 1.
                goPage.append("&nbsp;&nbsp;GO"+
                    "&gt;&gt;"+
                    "<select size=1 onChange=\"javascript:window.location.href='index_'+(this.selectedIndex+1)+'.htm'\" "+
                    "name=\"this\">\n");
                for(int go_n=1;go_n<=pagenum;go_n++){
                    if(go_n==i){
                        goPage.append("<option value=\"" + go_n + "\" selected=\"selected\">" + go_n + "</option>\n");
                    }
                    else{
                    goPage.append("<option value=\""+go_n+"\">"+go_n+"</option>\n");
                }
                }
                goPage.append("</select>&nbsp;&nbsp;");

                // The whole page's items sit inside one picTextWithDesc div and one ul, opened
                // before the loop.
                newsliststr.append("<div class=\"picTextWithDesc\">");
                newsliststr.append("<ul>");

               Iterator iter = list.iterator();
                while (iter.hasNext()) { //begin while

                   j++;
                    String tlinkurl = "";
                    DataField df = (DataField) iter.next();

                    new StringTokenizer(df.getFieldValue("ModiTime")," ");

                    // 0 links to the article's SavePath under site URL and context path; any other
                    // integer uses OutLinkUrl.
                    if (Integer.parseInt(df.getFieldValue("IsOutLink")) == 0) {
                        tlinkurl = url + contextPath + df.getFieldValue("SavePath");
                    } else {
                        tlinkurl = df.getFieldValue("OutLinkUrl");
                    }

                    //start image address for thumb
                    String viewimg = df.getFieldValue("Photo");
                    // A null Photo or one shorter than four characters, such as "" or "a.j", is
                    // replaced by the default no-picture image.
                    if (viewimg == null || viewimg.length() < 4) {
                        viewimg = "/images/nopic.jpg";
                    }

                    newsliststr.append("<li>");
                    newsliststr.append("<span>");
                    newsliststr.append("<h6>");
                    // The same escaped URL is used three times per item: on the title, on the
                    // summary and around the image.
                    newsliststr.append("<a href=\"");
                    newsliststr.append(escapeHtml(tlinkurl));
                    newsliststr.append("\" target=\"_blank\">");
                    newsliststr.append(escapeHtml(df.getFieldValue("Title")));
                    newsliststr.append("</a></h6>");

                    newsliststr.append("<a href=\"");
                    newsliststr.append(escapeHtml(tlinkurl));
                    newsliststr.append("\" target=\"_blank\">");
                    newsliststr.append(escapeHtml(df.getFieldValue("Summary")));
                    newsliststr.append("</a>");

                    newsliststr.append("</span>");

                    newsliststr.append("<a href=\"");
                    newsliststr.append(escapeHtml(tlinkurl));
                    newsliststr.append("\" target=\"_blank\">");

                    newsliststr.append("<img src=\"");
                    newsliststr.append(escapeHtml(viewimg));
                    newsliststr.append("\" border=\"0\"");
                    // imgw and imgh are written as plain integers, so every thumbnail on the page
                    // gets the same size.
                    newsliststr.append(" width=\"" + imgw + "\"");
                    newsliststr.append(" height=\"" + imgh + "\"");
                    // The escaped title doubles as the image's alt text.
                    newsliststr.append(" alt=\"" + escapeHtml(df.getFieldValue("Title")) + "\"");
                    newsliststr.append(" /></a>");
                    newsliststr.append("</li>\n");
                    // A split div is placed after every fifth li, inside the ul.
                    if (j % 5 == 0) {
                        newsliststr.append("<div class=\"split\"></div>\n");
                    }


                } //end of loop
                 // The wrapper is closed after the loop, so a page whose query returns no rows
                 // still gets an empty div and ul.
                 newsliststr.append("</ul>");
                newsliststr.append("</div>");

                //Replace News List
                String Temptemplatecontent = templateContent;
                // The list replaces the placeholder in a copy of the template, leaving the
                // original for the next page.
                Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", newsliststr.toString());
                // Only a last page equal to the cap gets the back link and MORE link instead of
                // showPage and the drop-down.
                if (i == maxPageNum) {
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "[<a href=\"index_" + (i - 1) + ".htm\">&lt;&lt;</a>]&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"" + contextPath + "/list_more.jsp?CatalogId=" + categoryId + "\">MORE=></a>&nbsp;&nbsp;&nbsp;&nbsp;");
                } else {
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", (showpagestr + goPage.toString()));
                }
               //Lable Replace
               Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);

                //Create Page
                FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_" + i + ".htm", "UTF-8");
                log.info("create file:"+savePath + separator + "index_" + i + ".htm"+" success ");
                //distribute page
                try {
                    DistributeUtil.send(distributepath + "/" + "index_" + i + ".htm",Temptemplatecontent);
                } catch (IOException e) {
                }
            } //end create pagenum
        } else {
            // The empty-category page has no picTextWithDesc wrapper; the placeholder is just
            // cleared.
            String Temptemplatecontent = templateContent;
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", "");
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "");
           //Lable Replace
            Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);
            FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_1.htm", "UTF-8");
            log.info("create file:"+savePath+separator+"index_1.htm"+"success ");
            //distribute page
            try {
                DistributeUtil.send(distributepath + "/" + "index_1.htm",Temptemplatecontent);
            } catch (IOException e) {
            }

        }
    }

    /**
     * Writes index_1.htm to index_N.htm as a grid of title links, rows lines of up to cols cells.
     * It has no expiry check and returns quietly when the template cannot be read.
     */
    public void createCategoryMultiList(Locale locale, int categoryId, int rows, int cols,
                                        String savePath,
                                        String template,
                                        String distributepath) {
        //declaring query condition
        int totalnum = 0;
        int pagenum = 0;
        // Page size is the grid size: rows 3 and cols 4 give 12 articles per page. A zero for rows
        // or cols makes pagesizes zero, which throws ArithmeticException in the page count for a
        // non-empty category.
        int pagesizes = rows * cols;
        int maxPageNum = Sysconfig.getPageSendMaxNum();

        totalnum =DaoFactory.getArticleDAO().getCheckedTotalCount(categoryId);
        //create template string hold
        String templateContent = "";
        //import url config
        String contextPath = Sysconfig.getContextPath();
        String url = Sysconfig.getSiteUrl();
        //create target dir
        try {
            FileUtil.createDir(savePath, true);
        } catch (IOException e) {
            log.error("Can't create Dir:" + savePath);

        }

        //load template
        try {
            templateContent = FileUtil.readFile(template, "UTF-8");  //读入模板文件
        } catch (Exception e) {
            // If the template cannot be read, no page is written over the existing ones.
            log.error("Can't find template file:" + template);
            return;
        } //end of template

        String separator = FileUtil.getSeparator();
        //start list loop

        if (totalnum != 0) {


            // Ceiling division over the grid size, then capped at maxPageNum.
            pagenum = (totalnum + pagesizes - 1) / pagesizes;
            if (pagenum < 1) {
                pagenum = 1;
            }

            if (pagenum > maxPageNum) {
                pagenum = maxPageNum;
            }

            for (int i = 1; i <= pagenum; i++) {
                StringBuffer newsliststr = new StringBuffer(512);

                String showpagestr = "";

                //创建分页
                showpagestr = showPage(locale, i, totalnum, pagenum);

                //创建列表
                //read each page
                ArrayList list =  (ArrayList)DaoFactory.getArticleDAO().getArticleList_Limit(categoryId,i,pagesizes);

                //增加GO选择功能
                StringBuffer goPage=new StringBuffer(512);
                goPage.append("&nbsp;&nbsp;GO"+
                    "&gt;&gt;"+
                    "<select size=1 onChange=\"javascript:window.location.href='index_'+(this.selectedIndex+1)+'.htm'\" "+
                    "name=\"this\">\n");
                for(int go_n=1;go_n<=pagenum;go_n++){
                    if(go_n==i){
                        goPage.append("<option value=\"" + go_n + "\" selected=\"selected\">" + go_n + "</option>\n");
                    }
                    else{
                    goPage.append("<option value=\""+go_n+"\">"+go_n+"</option>\n");
                }
                }
                goPage.append("</select>&nbsp;&nbsp;");
                Iterator iter = list.iterator();
                // Both loops also stop when the iterator runs out, so no empty row is written:
                // with rows 2, cols 3 and four articles, row one has three cells and row two has
                // one. Rows beyond the bounds are not rendered even if the DAO returns more items.
                for (int rowsi = 0; rowsi < rows && iter.hasNext(); rowsi++) {
                newsliststr.append("<div class=\"rows_list\">\n");

                    // Fills at most cols cells in this row.
                    for (int colsi = 0; colsi < cols && iter.hasNext(); colsi++) {


                    DataField df = (DataField) iter.next();
                    String tlinkurl = "";

                    // IsOutLink 0 means an internal link; anything else means OutLinkUrl. A
                    // non-numeric value throws and stops the remaining pages.
                    if (Integer.parseInt(df.getFieldValue("IsOutLink")) == 0) {
                        tlinkurl = url + contextPath + df.getFieldValue("SavePath");
                    } else {
                        tlinkurl = df.getFieldValue("OutLinkUrl");
                    }

                    newsliststr.append("<div class=\"div_cols\">\n");
                    // Each cell holds only the escaped title link, with no date or summary.
                    newsliststr.append("<a href=\""+escapeHtml(tlinkurl) +"\" target=\"_blank\">"+escapeHtml(df.getFieldValue("Title"))+"</a>");
                    newsliststr.append("</div>\n");

               } //end of cols

               // Closes the rows_list div opened for this row.
               newsliststr.append("</div>\n"); //rows_list

               }//end of rows

                //Replace News List
                String Temptemplatecontent = templateContent;
                // Grid markup fills $ArticleList$ in a copy of the template.
                Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", newsliststr.toString());
                if (i == maxPageNum) {
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "[<a href=\"index_" + (i - 1) + ".htm\">&lt;&lt;</a>]&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"" + contextPath + "/list_more.jsp?CatalogId=" + categoryId + "\">MORE=></a>&nbsp;&nbsp;&nbsp;&nbsp;");
                } else {
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", (showpagestr + goPage.toString()));
                }
               //Lable Replace
               Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);
                FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_" + i + ".htm", "UTF-8");
                log.info("create file:"+savePath+ separator+"index_" + i + ".htm"+" success ");
                //distribute page
                try {
                    DistributeUtil.send(distributepath + "/" + "index_" + i + ".htm",Temptemplatecontent);
                } catch (IOException e) {
                }
            } //end create pagenum
        } else {
            // An empty category yields one index_1.htm with both placeholders cleared, written and
            // sent.
            String Temptemplatecontent = templateContent;
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", "");
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "");
            Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);
            FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_1.htm", "UTF-8");
            log.info("create file:"+savePath+separator+"index_1.htm"+" success ");
            //distribute page
            try {
                DistributeUtil.send(distributepath + "/" + "index_1.htm",Temptemplatecontent);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes index_1.htm to index_N.htm as a picture list: each article shows a thumbnail and a
     * caption link. It has no expiry check and returns quietly when the template cannot be read.
     */
    public void createCategoryPicList(Locale locale, int categoryId, int rows, int cols,
                                      int imgw, int imgh,
                                      String savePath,
                                      String template,
                                      String distributepath) {
        //declaring query condition
        int totalnum = 0;
        int pagenum = 0;
        // rows times cols sets how many pictures go on a page and must be non-zero for a non-empty
        // category.
        int pagesizes = rows * cols;
        int maxPageNum = Sysconfig.getPageSendMaxNum();

        totalnum =DaoFactory.getArticleDAO().getCheckedTotalCount(categoryId);
        //create template string hold
        String templateContent = "";
        //import url config
        String contextPath = Sysconfig.getContextPath();
        String url = Sysconfig.getSiteUrl();
        //create target dir
        try {
            FileUtil.createDir(savePath, true);
        } catch (IOException e) {
            log.error("Can't create Dir:" + savePath);

        }

        //load template
        try {
            templateContent = FileUtil.readFile(template, "UTF-8");  //读入模板文件
        } catch (Exception e) {
            // If the template cannot be read, no page is written over the existing ones.
            log.error("Can't find template file:" + template);
            return;
        } //end of template

        String separator = FileUtil.getSeparator();
        //start list loop

        if (totalnum != 0) {
            pagenum = (totalnum + pagesizes - 1) / pagesizes;
            if (pagenum < 1) {
                pagenum = 1;
            }

            if (pagenum > maxPageNum) {
                pagenum = maxPageNum;
            }

            for (int i = 1; i <= pagenum; i++) {
                StringBuffer newsliststr = new StringBuffer(512);

                String showpagestr = "";

                //创建分页
                showpagestr = showPage(locale, i, totalnum, pagenum);

                //创建列表
                //read each page
                ArrayList list =  (ArrayList)
                DaoFactory.getArticleDAO().getArticleList_Limit(categoryId,i,pagesizes);

                //增加GO选择功能
                StringBuffer goPage=new StringBuffer(512);
                goPage.append("&nbsp;&nbsp;GO"+
                    "&gt;&gt;"+
                    "<select size=1 onChange=\"javascript:window.location.href='index_'+(this.selectedIndex+1)+'.htm'\" "+
                    "name=\"this\">\n");
                for(int go_n=1;go_n<=pagenum;go_n++){
                    if(go_n==i){
                        goPage.append("<option value=\"" + go_n + "\" selected=\"selected\">" + go_n + "</option>\n");
                    }
                    else{
                    goPage.append("<option value=\""+go_n+"\">"+go_n+"</option>\n");
                }
                }
                goPage.append("</select>&nbsp;&nbsp;");

                // All pictures of a page go into one photo_list ul; rows and cols only bound the
                // item count and add no row markup here.
                newsliststr.append("<div class=\"photo_list\"><ul>\n");
                Iterator iter = list.iterator();
                // Both loops end early when the page's items run out, so a short last page simply
                // has fewer li elements.
                for (int rowsi = 0; rowsi < rows && iter.hasNext(); rowsi++) {
                      for (int colsi = 0; colsi < cols && iter.hasNext(); colsi++) {
                        DataField df = (DataField) iter.next();
                        String tlinkurl = "";
                        if (Integer.parseInt(df.getFieldValue("IsOutLink")) == 0) {
                        tlinkurl = url + contextPath + df.getFieldValue("SavePath");
                        } else {
                        tlinkurl = df.getFieldValue("OutLinkUrl");
                        }

                        //start image address for thumb
                        String viewimg = df.getFieldValue("Photo");
                        // A null or very short Photo value, under four characters, falls back to
                        // the default no-picture image.
                        if (viewimg == null || viewimg.length() < 4) {
                        viewimg = "/images/nopic.jpg";
                        }

                        newsliststr.append("<li>\n");
                        // The thumbnail is a link to the article with the fixed imgw by imgh size
                        // and the escaped title as alt text.
                        newsliststr.append(
                        "<a href=\"" + escapeHtml(tlinkurl) + "\" target=\"_blank\"><img width=\"" +
                        imgw + "\" height=\"" + imgh +
                        "\" src=\"" + escapeHtml(viewimg) + "\" alt=\"" +
                        escapeHtml(df.getFieldValue("Title")) +
                        "\" align=\"absmiddle\" border=\"0\" /></a>\n");
                        newsliststr.append("<h6>");
                        // The full title goes into the title attribute, while the link text comes
                        // from StringUtils.getTopic with imgw / 12, for example 10 for a 120-pixel
                        // image; both are escaped.
                        newsliststr.append("<a href=\"" + escapeHtml(tlinkurl) + "\" title=\"" +
                        escapeHtml(df.getFieldValue("Title")) + "\" target=\"_blank\">" +
                        escapeHtml(StringUtils.getTopic(df.getFieldValue("Title"),
                                 imgw / 12)) + "</a>");
                        newsliststr.append("</h6>\n");
                        newsliststr.append("</li>\n");


                    } //end of cols
                }

                // Closes the list opened before the loops, so even an empty query result yields an
                // empty photo_list.
                newsliststr.append("</ul></div>\n");

                //Replace News List
                String Temptemplatecontent = templateContent;
                Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", newsliststr.toString());
                if (i == maxPageNum) {
                    // The last page, when it equals the cap, gets the back link and MORE link;
                    // other pages get showPage plus the GO drop-down.
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "[<a href=\"index_" + (i - 1) + ".htm\">&lt;&lt;</a>]&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"" + contextPath + "/list_more.jsp?CatalogId=" + categoryId + "\">MORE=></a>&nbsp;&nbsp;&nbsp;&nbsp;");
                } else {
                    Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", (showpagestr + goPage.toString()));
                }
               //Lable Replace
               Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);

                //Create Page
                FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_" + i + ".htm", "UTF-8");
                log.info("create file:"+savePath + separator + "index_" + i + ".htm"+ " success ");
                //distribute page
                try {
                    DistributeUtil.send(distributepath + "/" + "index_" + i + ".htm",Temptemplatecontent);
                } catch (IOException e) {
                }
            } //end create pagenum
        } else {
            // Empty category: one page with both placeholders cleared, written locally and then
            // sent.
            String Temptemplatecontent = templateContent;
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ArticleList$", "");
            Temptemplatecontent = StringUtils.replaceString(Temptemplatecontent, "$ShowPage$", "");
           //Lable Replace
            Temptemplatecontent = LabelUtil.replaceAllLabel(Temptemplatecontent, categoryId);
            FileUtil.createFile(Temptemplatecontent, savePath + separator + "index_1.htm", "UTF-8");
            log.info("create file:"+savePath+separator+"index_1.htm"+" success ");
            //distribute page
            try {
                DistributeUtil.send(distributepath + "/" + "index_1.htm",Temptemplatecontent);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds the pager text: a previous part, a next part, then total count and position. Labels
     * come from the resource bundle for the given locale. Links are relative file names, so the
     * page must sit next to its index_N.htm neighbours.
     */
    public String showPage(Locale locale, int currentpage, int totalnum, int pagenum) {
        int prepage = 0;
        int nextpage = 0;

        String returnStr = "";

        prepage = currentpage - 1;
        nextpage = currentpage + 1;

        // Page 1 has no previous page, so the label is shown in brackets without a link; page 2
        // links to index_1.htm.
        if (currentpage > 1) {
            returnStr = returnStr + "[" + "<a href='index_" + prepage + ".htm'>" + ResourceBundleUtil.getString(locale,"totcms.common.previous") + "</a>]"+"&nbsp;&nbsp;&nbsp;";
        } else {
            returnStr = returnStr + "[" + ResourceBundleUtil.getString(locale,"totcms.common.previous") + "]"+"&nbsp;&nbsp;&nbsp;";
        }

        // On the last page, or past it, next is plain text; otherwise it links to
        // index_(currentpage + 1).htm, e.g. page 1 of 3 links to index_2.htm.
        if (currentpage >= pagenum) {
            returnStr = returnStr + "[" + ResourceBundleUtil.getString(locale,"totcms.common.next") + "]";
        } else {
            // Only the linked form adds spacing after itself, so the unlinked last-page form is
            // followed directly by the total.
            returnStr = returnStr + "[" + "<a href='index_" + nextpage + ".htm'>" + ResourceBundleUtil.getString(locale,"totcms.common.next") + "</a>]"+"&nbsp;&nbsp;&nbsp;";
        }

        // For page 2 of 3 with 23 articles this ends in the total label, ":23", then "&nbsp;2/3".
        returnStr = returnStr + "&nbsp;" + ResourceBundleUtil.getString(locale,"totcms.common.total") + ":" + totalnum;
        returnStr = returnStr + "&nbsp;" + currentpage + "/";
        returnStr = returnStr + "" + pagenum;

        return returnStr;
    }

    /**
     * Escapes the five characters that matter in HTML text and quoted attributes, so values cannot
     * close the quoted href, src, alt and title values. For example, "a<b" becomes "a&lt;b". A
     * null input is returned as null, which StringBuffer.append then writes as the text "null".
     */
    private static String escapeHtml(String s) {
        // Null passes through unchanged rather than becoming an empty string.
        if (s == null) {
            return s;
        }
        // The extra 16 characters give room for a few entity expansions; more are handled by the
        // buffer growing.
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            // Each character is checked on its own; anything other than the five listed is copied
            // as is, including non-ASCII text.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
