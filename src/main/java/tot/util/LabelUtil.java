/*
 * Expands template markup in page content. Fixed $Name$ placeholders are filled from the date,
 * site settings and the category DAO. $Sub[name]$…$End$ blocks run stored SQL and repeat their
 * body once per row. Stored labels for a category are rewritten into comma-separated calls and
 * dispatched to DAO methods. replaceAllLabel chains these in order: static placeholders, then
 * function blocks, then labels. ImportFile reads a file under the web root or fetches a URL, and
 * the ImportUri label reaches it through getLabelData.
 */
package tot.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.DaoFactory;
import tot.db.DBUtils;
import tot.global.Sysconfig;

public class LabelUtil {
	/**
	 * Written to only when a function block's SQL fails in replaceFunction.
	 */
	private static Log log = LogFactory.getLog(LabelUtil.class);
	
	/**
	* 功	能：导入外部文件内容
	* 参	数：t : 0本服务器文件, 1外服务器文件
	* 			encode : 编码
	* 			uri : 文件路径
	* 返 回 值: 文件内容
	*/	
	public static String ImportFile(int t, String encode, String uri) {
		// Stays empty when t is neither 0 nor 1.
		String ret = "";
		if (t == 0){
			try {
				String filepath = FileUtil.getServletClassesPath();// 服务器目录
				String separator = FileUtil.getSeparator();// 路径分隔符
				// Strips the WEB-INF/classes segment to get the web application root. For example,
				// /srv/app/WEB-INF/classes/ with separator / becomes /srv/app.
				filepath = StringUtils.replaceString(filepath,separator+"WEB-INF"+separator+"classes"+separator,"");
				// Guarantees that a separator sits between the root and the relative path when
				// they are joined below.
				if (!uri.startsWith("/")) // 如果不是／开始，则加／
					uri = "/" + uri;
				// Turns forward slashes into the platform separator, so one label works on both
				// Windows and Unix paths.
				uri = StringUtils.replaceString(uri,"/" , separator);
				// Both paths are canonicalised first, so a uri such as ../../etc/x that resolves
				// outside the root yields the message instead of the file.
				if (isInsideBase(filepath, filepath+uri)) {
					ret = FileUtil.readFile(filepath+uri, encode);
				} else {
					ret = "无法读取资源文件："+uri;
				}
			} catch (Exception e) {
				ret = "无法读取资源文件："+uri;
			}
		} else if (t == 1){
			try {
				// For t == 1, uri is treated as a full URL and its body is read in the given
				// encoding.
				ret = UrlUtil.getHtml(uri, encode);
			} catch (Exception e) {
				ret = "无法读取资源文件："+uri;
			}
		} 
		return ret;		
	}
	
	/**
	 * Tells whether target resolves to a location beneath base. Both paths go through
	 * getCanonicalPath, which removes "." and ".." segments before the prefix test.
	 */
	private static boolean isInsideBase(String base, String target) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(target).getCanonicalPath();
		// The trailing separator stops a sibling such as /srv/app2/x from passing as inside
		// /srv/app.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath);
	}
	
	/**
	* 功	能：替换静态标签
	* 参	数：str : 内容
	* 			categoryid : 子类ID
	* 返 回 值: 替换后内容
	*/
	public static String replaceStaticLabel(String str, int categoryid) {
		String returnStr = str;
		// The dollar signs are escaped because replaceAll takes a regex. Plain numbers need no
		// quoteReplacement.
		returnStr = returnStr.replaceAll("\\$Year\\$", DateUtil.getYear()+"");
		returnStr = returnStr.replaceAll("\\$Month\\$", DateUtil.getMonth()+"");
		returnStr = returnStr.replaceAll("\\$Day\\$", DateUtil.getDay()+"");
		returnStr = returnStr.replaceAll("\\$Random\\$", StringUtils.getRandomNumber(1, 9999));	
		// Category placeholders are filled only for a positive id. With 0 or a negative id,
		// $CategoryName$, $CategoryId$ and the others stay in the text as written.
		if (categoryid > 0) {
			DataField df = DaoFactory.getCategoryDAO().getCategory(categoryid);
			if (df != null) {
				// quoteReplacement keeps $ or \ in database values from being read as group
				// references by replaceAll.
				returnStr = returnStr.replaceAll("\\$CategoryName\\$", Matcher.quoteReplacement(df.getFieldValue("Title")));
				returnStr = returnStr.replaceAll("\\$LinkUrl\\$", Matcher.quoteReplacement(df.getFieldValue("LinkUrl")));			
				returnStr = returnStr.replaceAll("\\$Description\\$", Matcher.quoteReplacement(df.getFieldValue("Desrb")));				
				returnStr = returnStr.replaceAll("\\$Keywords\\$", Matcher.quoteReplacement(df.getFieldValue("Keywords")));
			}
			// Filled even when the category lookup returned null.
			returnStr = returnStr.replaceAll("\\$CategoryId\\$", categoryid+"");
		}
		returnStr = returnStr.replaceAll("\\$SiteUrl\\$", Matcher.quoteReplacement(Sysconfig.getSiteUrl()));
		returnStr = returnStr.replaceAll("\\$SiteName\\$", Matcher.quoteReplacement(Sysconfig.getSiteName()));	
		// Runs for any categoryid. Each DAO call is made even when its placeholder is absent,
		// because the argument is evaluated before replaceAll.
		returnStr = returnStr.replaceAll("\\$Position\\$", Matcher.quoteReplacement(DaoFactory.getCategoryDAO().getPosition(categoryid, "&gt;")));	
		returnStr = returnStr.replaceAll("\\$ContextPath\\$", Matcher.quoteReplacement(Sysconfig.getContextPath()));			
		returnStr = returnStr.replaceAll("\\$GetChilds\\$", Matcher.quoteReplacement(DaoFactory.getCategoryDAO().getChilds(categoryid)));			
		returnStr = returnStr.replaceAll("\\$GetBrothers\\$", Matcher.quoteReplacement(DaoFactory.getCategoryDAO().getBrothers(categoryid)));			
		return returnStr;
	}
	
	/**
	* 功	能：替换函数
	* 参	数：str : 内容
	* 			categoryid : 子类ID
	* 返 回 值: 替换后内容
	*/	
	public static String replaceFunction(String str, int categoryid) {
		String sql = "";		
		StringBuffer sb = new StringBuffer(512);
		// Matches $Sub[name]$body$End$, where name is word characters. The lazy body stops at the
		// first $End$, and the [\s|\S] class spans newlines. Example:
		// $Sub[news]$<li>f(1)</li>$End$.
		Pattern p = Pattern.compile("\\$Sub\\[([\\w]+)\\]\\$([\\s|\\S]*?)\\$End\\$");		
		Matcher m = p.matcher(str);	
		while (m.find()) {			
			String fname = m.group(1);
			String fstr = m.group(2);
			StringBuffer dbs = new StringBuffer(512);
			// The block's SQL is looked up by name. When it is null, appendReplacement is skipped,
			// so the whole block is later copied into the output unchanged.
			sql = DaoFactory.getFunctionDAO().getContent(fname);
			if (sql != null) {
				Connection conn = null;
				Statement stmt = null;
				ResultSet rs = null;
				try {
					conn = DBUtils.getConnection();
					stmt = conn.createStatement();		
					rs = stmt.executeQuery(sql);
					ResultSetMetaData rsmd = rs.getMetaData();
					int cols = rsmd.getColumnCount();
			        // Every row yields one copy of the block body with its f(...) tokens filled,
			        // and the copies are concatenated in row order.
			        while(rs.next()){ 
			        	String trstr = fstr;
			        	for (int j = 1; j <=cols; j++ ) {
			        		// Reset for every column so a length from one column never carries
			        		// over to the next.
			        		int max = 0;
			        		// The plain "f(j)" is filled first. The pattern below needs the "-", so
			        		// it matches neither "f(j)" nor "f(10)" for column 1. Since ")" is part
			        		// of the token, "f(1)" does not touch "f(10)".
			        		trstr = StringUtils.replaceString(trstr,"f("+j+")",rs.getString(j));	
			        		
			        		// Finds f(j-N) tokens. Only the first occurrence per column and row
			        		// sets max, so f(2-30) trims column 2 to 30 via getTopic, while
			        		// another length for the same column is left as is.
			        		Pattern pcol = Pattern.compile("f\\("+j+"(\\-+)(\\d*)\\)");	
							Matcher mcol = pcol.matcher(trstr);	
							if (mcol.find()) {
								String length = mcol.group(2);
								if (length != null && !length.equals("")) {
									max = Integer.parseInt(length);
								}
							}
							
							if (max > 0) {
			        			trstr = StringUtils.replaceString(trstr,"f("+j+"-"+max+")", StringUtils.getTopic(rs.getString(j),max));	
			        		} else {
			        			trstr = StringUtils.replaceString(trstr,"f("+j+")", rs.getString(j));	
			        		}
			        	}
			        	dbs.append(trstr);
			        }					
				} catch (SQLException e) {
					log.error("Sql Exception Error:", e);
				} finally {				
					// Closed in reverse order of opening, on success and on failure alike.
					DBUtils.closeResultSet(rs);
					DBUtils.closeStatement(stmt);					
					DBUtils.closeConnection(conn);
				}
				// Quoted so $ and \ in row data are copied literally into sb.
				m.appendReplacement(sb, Matcher.quoteReplacement(dbs.toString()));
			}
		}
		// Copies the text after the last replaced block. With no matching blocks, the input comes
		// back unchanged.
		m.appendTail(sb);
		return sb.toString();
	}
	
	/**
	* 功	能：替换所有标签
	* 参	数：content : 内容
	* 			categoryid : 子类ID
	* 返 回 值: 替换后内容
	*/	
	public static String replaceAllLabel(String content, int categoryid) {
		// Static placeholders and function blocks are expanded before labels, so text inserted by
		// a label is not scanned again for either kind of markup.
		String tempStr = content;
		tempStr = replaceStaticLabel(tempStr, categoryid);
		tempStr = replaceFunction(tempStr, categoryid);
		ArrayList list = DaoFactory.getLabelDAO().getLabelByCategory(categoryid);	
    	for(Iterator iter = list.iterator(); iter.hasNext();) {							
    		DataField df = (DataField) iter.next();
    		// The label's Title is the literal text searched for in the page. Labels whose title
    		// is absent are skipped without parsing their content.
    		if(tempStr.indexOf(df.getFieldValue("Title")) != -1) {
    			String labeltitle = df.getFieldValue("Title");
    			String labelcontent = df.getFieldValue("Content");
    			// These three replacements turn a call such as
    			// ImportUri(0,"utf-8","/inc/top.html") into ImportUri,0,utf-8,/inc/top.html for
    			// getLabelData. A comma or parenthesis inside an argument would shift the fields.
    			labelcontent = labelcontent.replaceAll("\\(", ",");
    			labelcontent = labelcontent.replaceAll("\\)", "");
    			labelcontent = labelcontent.replaceAll("\\\"", "");
    			String labeldata = getLabelData(labelcontent,categoryid);
    			// Swaps the title text for the generated markup, or for the error string if the
    			// label was malformed.
    			tempStr = StringUtils.replaceString(tempStr, labeltitle, labeldata);
    		}
        }
		return tempStr;
	}
	
	/**
	* 功	能：标签内容替换
	* 参	数：label : 标签内容
	* 			categoryid : 子类ID
	* 返 回 值: 返回替换内容
	*/
	public static String getLabelData(String label,int categoryid) {
		// The limit of -1 keeps trailing empty fields. So "GetSpecials,a,1,2," splits into 5
		// elements and still matches its count check.
		String[] temparr = label.split(",", -1);
		String returnStr = "";
		if (temparr != null && temparr.length>0){
			// Each branch needs an exact field count, with the label name at index 0. Numeric
			// fields go through Integer.parseInt, whose NumberFormatException is not caught here.
			if (temparr[0].equalsIgnoreCase("GetArticle") && temparr.length == 14){
				returnStr = DaoFactory.getArticleDAO().getArticles(Integer.parseInt(temparr[1]),temparr[2],temparr[3],Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),Integer.parseInt(temparr[6]),temparr[7],Integer.parseInt(temparr[8]),temparr[9],Integer.parseInt(temparr[10]),Integer.parseInt(temparr[11]),Integer.parseInt(temparr[12]),temparr[13]);
			} else if (temparr[0].equalsIgnoreCase("GetArticleDiv") && temparr.length == 10){
				returnStr = DaoFactory.getArticleDAO().getArticlesDiv(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),temparr[3],Integer.parseInt(temparr[4]),temparr[5],Integer.parseInt(temparr[6]),Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]),temparr[9]);
			} else if (temparr[0].equalsIgnoreCase("GetCategorysArticleDiv") && temparr.length == 10){
				// The category comes from the page's categoryid, so the nine fields after the name
				// fill the remaining arguments.
				returnStr = DaoFactory.getCategoryDAO().getCategoryArticlesDiv(categoryid,Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),temparr[3],Integer.parseInt(temparr[4]),temparr[5],Integer.parseInt(temparr[6]),Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]),temparr[9]);
			} else if (temparr[0].equalsIgnoreCase("GetSpecialArticle") && temparr.length == 13){
				returnStr = DaoFactory.getArticleDAO().getSpecialArticles(Integer.parseInt(temparr[1]),temparr[2],temparr[3],Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),Integer.parseInt(temparr[6]),temparr[7],Integer.parseInt(temparr[8]),temparr[9],Integer.parseInt(temparr[10]),Integer.parseInt(temparr[11]),temparr[12]);
			} else if (temparr[0].equalsIgnoreCase("GetDynamicArticle") && temparr.length == 14){
				// Same as GetArticle, but temparr[1] is ignored in favour of the page's
				// categoryid. Field 1 must still be present for the count of 14 to match.
				returnStr = DaoFactory.getArticleDAO().getArticles(categoryid,temparr[2],temparr[3],Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),Integer.parseInt(temparr[6]),temparr[7],Integer.parseInt(temparr[8]),temparr[9],Integer.parseInt(temparr[10]),Integer.parseInt(temparr[11]),Integer.parseInt(temparr[12]),temparr[13]);
			} else if (temparr[0].equalsIgnoreCase("GetImgs") && temparr.length == 14){
				returnStr = DaoFactory.getArticleDAO().getImgs(Integer.parseInt(temparr[1]),temparr[2],temparr[3],Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),temparr[6],Integer.parseInt(temparr[7]),temparr[8],Integer.parseInt(temparr[9]),Integer.parseInt(temparr[10]),Integer.parseInt(temparr[11]),Integer.parseInt(temparr[12]),temparr[13]);
			} else if (temparr[0].equalsIgnoreCase("GetImgsDiv") && temparr.length == 12){
				returnStr = DaoFactory.getArticleDAO().getImgsDiv(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),Integer.parseInt(temparr[3]),temparr[4],Integer.parseInt(temparr[5]),temparr[6],Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]),Integer.parseInt(temparr[9]),Integer.parseInt(temparr[10]),temparr[11]);
			} else if (temparr[0].equalsIgnoreCase("GetImgsDivDesc") && temparr.length == 12){
				returnStr = DaoFactory.getArticleDAO().getImgsDivDesc(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),Integer.parseInt(temparr[3]),temparr[4],Integer.parseInt(temparr[5]),temparr[6],Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]),Integer.parseInt(temparr[9]),Integer.parseInt(temparr[10]),temparr[11]);
			} else if (temparr[0].equalsIgnoreCase("GetDynamicImgs") && temparr.length == 14){
				// Same as GetImgs, with temparr[1] replaced by the page's categoryid.
				returnStr = DaoFactory.getArticleDAO().getImgs(categoryid,temparr[2],temparr[3],Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),temparr[6],Integer.parseInt(temparr[7]),temparr[8],Integer.parseInt(temparr[9]),Integer.parseInt(temparr[10]),Integer.parseInt(temparr[11]),Integer.parseInt(temparr[12]),temparr[13]);
			} else if (temparr[0].equalsIgnoreCase("GetCategory") && temparr.length == 6){
				returnStr = DaoFactory.getCategoryDAO().getCategory(Integer.parseInt(temparr[1]),temparr[2],Integer.parseInt(temparr[3]),Integer.parseInt(temparr[4]),temparr[5]);
			} else if (temparr[0].equalsIgnoreCase("GetEduCategory") && temparr.length == 6){
				returnStr = DaoFactory.getCategoryDAO().getEduCategory(Integer.parseInt(temparr[1]),temparr[2],Integer.parseInt(temparr[3]),Integer.parseInt(temparr[4]),temparr[5]);
			} else if (temparr[0].equalsIgnoreCase("GetSpecials") && temparr.length == 5){
				returnStr = DaoFactory.getSpecialDAO().getSpecials(temparr[1],Integer.parseInt(temparr[2]),Integer.parseInt(temparr[3]),temparr[4]);
			} else if (temparr[0].equalsIgnoreCase("GetDynamicCategory") && temparr.length == 6){
				// Same as GetCategory, but the category id comes from the page rather than
				// temparr[1].
				returnStr = DaoFactory.getCategoryDAO().getCategory(categoryid,temparr[2],Integer.parseInt(temparr[3]),Integer.parseInt(temparr[4]),temparr[5]);
			} else if (temparr[0].equalsIgnoreCase("Get1Title") && temparr.length == 6){
				returnStr = DaoFactory.getArticleDAO().get1Title(Integer.parseInt(temparr[1]),temparr[2],temparr[3],Integer.parseInt(temparr[4]),temparr[5]);
			} else if (temparr[0].equalsIgnoreCase("Get1Content") && temparr.length == 6){
				returnStr = DaoFactory.getArticleDAO().get1Content(Integer.parseInt(temparr[1]),temparr[2],temparr[3],Integer.parseInt(temparr[4]),temparr[5]);
			} else if (temparr[0].equalsIgnoreCase("GetFlinks") && temparr.length == 6){
				returnStr = DaoFactory.getFlinkDAO().getLinkList(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),Integer.parseInt(temparr[3]),temparr[4],temparr[5]);
			} else if (temparr[0].equalsIgnoreCase("GetEduDownDiv") && temparr.length == 14){
				returnStr = DaoFactory.getEduDownloadDAO().getLabelList(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),temparr[3],Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),Integer.parseInt(temparr[6]),Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]),Integer.parseInt(temparr[9]),Integer.parseInt(temparr[10]),Integer.parseInt(temparr[11]),Integer.parseInt(temparr[12]),Integer.parseInt(temparr[13]));
			} else if (temparr[0].equalsIgnoreCase("GetEduDownImgDiv") && temparr.length == 15){
				returnStr = DaoFactory.getEduDownloadDAO().getImgLabelList(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),Integer.parseInt(temparr[3]),Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),temparr[6],Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]),Integer.parseInt(temparr[9]),Integer.parseInt(temparr[10]),Integer.parseInt(temparr[11]),Integer.parseInt(temparr[12]),Integer.parseInt(temparr[13]),Integer.parseInt(temparr[14]));
			} else if (temparr[0].equalsIgnoreCase("GetEduDownImgDescDiv") && temparr.length == 15){
				returnStr = DaoFactory.getEduDownloadDAO().getImgLabelListDesc(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),Integer.parseInt(temparr[3]),Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),temparr[6],Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]),Integer.parseInt(temparr[9]),Integer.parseInt(temparr[10]),Integer.parseInt(temparr[11]),Integer.parseInt(temparr[12]),Integer.parseInt(temparr[13]),Integer.parseInt(temparr[14]));
			} else if (temparr[0].equalsIgnoreCase("GetCategorysEduDiv") && temparr.length == 5){
				returnStr = DaoFactory.getCategoryDAO().getCategoryEdusDiv(categoryid,Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),Integer.parseInt(temparr[3]),temparr[4]);
			} else if (temparr[0].equalsIgnoreCase("GetVideoTxtDiv") && temparr.length == 9){
				returnStr = DaoFactory.getVideoDAO().getLabelList(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),temparr[3],Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),Integer.parseInt(temparr[6]),Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]));
			} else if (temparr[0].equalsIgnoreCase("GetVideoImgsDiv") && temparr.length == 10){
				returnStr = DaoFactory.getVideoDAO().getImgLabelList(Integer.parseInt(temparr[1]),Integer.parseInt(temparr[2]),Integer.parseInt(temparr[3]),Integer.parseInt(temparr[4]),Integer.parseInt(temparr[5]),temparr[6],Integer.parseInt(temparr[7]),Integer.parseInt(temparr[8]),Integer.parseInt(temparr[9]));
			} else if (temparr[0].equalsIgnoreCase("ImportUri") && temparr.length == 4){
				// Fields 1 to 3 give ImportFile its mode (0 local, 1 URL), encoding and path.
				returnStr = LabelUtil.ImportFile(Integer.parseInt(temparr[1]),temparr[2],temparr[3]);				
			} else {
				// An unknown name or a wrong field count returns this message with the parsed
				// label text, and replaceAllLabel puts it into the page.
				return "error,Please check the label you have made:" + label;
			}			
		} else {		
			return "error,Please check the label you have made;";
		}
		return returnStr;		
	}
}
