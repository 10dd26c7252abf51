package tot.dao.jdbc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.IntFunction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.dao.DaoFactory;
import tot.global.Sysconfig;
import tot.util.StringUtils;

/**
 * 栏目 (t_category): the category of a page, its position, children and brothers, and the
 * category labels of LabelUtil.
 */
public class CategoryDaoImplJDBC extends AbstractDao {

	private static Log log = LogFactory.getLog(CategoryDaoImplJDBC.class);

	/**
	 * The only names the sort argument of the lists can pick. Anything else falls back to id in
	 * sortColumn.
	 */
	private static final String[] CATEGORY_COLUMNS = { "id", "Title", "ParentId", "SavePath",
			"IsChannel", "Desrb", "Keywords", "SortId" };

	/**
	 * Link of a category page: its folder, and /index_1.htm after it when it is not a channel
	 */
	static String linkUrl(String savePath, String isChannel) {
		// With savePath /news and IsChannel "0" the link ends /news/index_1.htm. Any other value,
		// including "" for NULL, links the bare folder.
		String link = Sysconfig.getSiteUrl() + Sysconfig.getContextPath() + savePath;
		if ("0".equals(isChannel)) {
			link = link + "/index_1.htm";
		}
		return link;
	}

	/**
	 * Get category, with its page link as LinkUrl; null when there is none
	 *
	 * @param id  Category id
	 */
	public DataField getCategory(int id) {
		String fieldArr = "id,Title,ParentId,SavePath,IsChannel,Desrb,Keywords,SortId";
		// The id is an int, so only digits are joined into the statement.
		DataField df = getFirstData("select " + fieldArr + " from t_category where id=" + id, fieldArr);
		if (df != null) {
			// LinkUrl is added after the read; it is not a column and cannot be named in fieldArr.
			df.setField("LinkUrl", linkUrl(df.getFieldValue("SavePath"), df.getFieldValue("IsChannel")), 0);
		}
		return df;
	}

	/**
	 * Get the parent id of a category (0 for a top category or none)
	 */
	public int getParentId(int id) {
		// getDataCount gives 0 for a missing id and for a NULL ParentId, so both read like a top
		// category.
		return getDataCount("select ParentId from t_category where id=" + id);
	}

	/**
	 * Get the links from the top category down to this one, joined by separator
	 */
	public String getPosition(int id, String separator) {
		String ret = "";
		Set visited = new HashSet();
		DataField df = getCategory(id);
		// a parent seen before ends the walk, so a loop in ParentId cannot hang it
		while (df != null && visited.add(df.getFieldValue("id"))) {
			String link = "<a href=\"" + df.getFieldValue("LinkUrl") + "\">" + df.getFieldValue("Title") + "</a>";
			// Each parent is put in front, so the text reads from the top down. For C under B
			// under A it is A, separator, B, separator, C.
			ret = ret.length() == 0 ? link : link + separator + ret;
			// ParentId must hold a number, because a NULL reads as "" and parseInt throws. A
			// ParentId with no matching row ends the walk.
			df = getCategory(Integer.parseInt(df.getFieldValue("ParentId")));
		}
		return ret;
	}

	/**
	 * Get links to the child categories (the top categories for id 0)
	 */
	public String getChilds(int id) {
		// Rows and charMax at Integer.MAX_VALUE put no limit on the count. excludeId 0 drops no
		// category.
		return categoryList(id, 0, "SortId", Integer.MAX_VALUE, Integer.MAX_VALUE, "", false);
	}

	/**
	 * Get links to the other categories of the same parent; empty when there is no such category
	 */
	public String getBrothers(int id) {
		DataField df = getCategory(id);
		if (df == null) {
			return "";
		}
		// The category's own id is excluded, so it does not appear among its brothers.
		return categoryList(Integer.parseInt(df.getFieldValue("ParentId")), id, "SortId",
				Integer.MAX_VALUE, Integer.MAX_VALUE, "", false);
	}

	/**
	 * Get category list (label GetCategory): the categories under parentId (0 the top ones)
	 */
	public String getCategory(int parentId, String sort, int rowsNum, int charMax, String titlePrefix) {
		return categoryList(parentId, 0, sort, rowsNum, charMax, titlePrefix, false);
	}

	/**
	 * Get edu category list (label GetEduCategory): the categories under parentId that hold
	 * checked edu downloads (in them or their children), each with that count
	 */
	public String getEduCategory(int parentId, String sort, int rowsNum, int charMax, String titlePrefix) {
		return categoryList(parentId, 0, sort, rowsNum, charMax, titlePrefix, true);
	}

	/**
	 * The categories under parentId, but excludeId, as li links; with edu, only those holding
	 * edu downloads, and their count after the link
	 */
	private String categoryList(int parentId, int excludeId, String sort, int rowsNum, int charMax,
			String titlePrefix, boolean edu) {
		StringBuffer sql = new StringBuffer(256);
		sql.append("select c.Title,c.SavePath,c.IsChannel");
		if (edu) {
			// Counts checked downloads filed directly in the category or under it through
			// ParentId.
			sql.append(",(select count(*) from t_edu_download d where d.Checked=1 and (d.CategoryId=c.id or d.ParentId=c.id)) AS n");
		}
		sql.append(" from t_category AS c where c.ParentId=").append(parentId);
		sql.append(" and c.id<>").append(excludeId);
		if (edu) {
			// MySQL lets having name the select alias n, which where cannot. Categories without
			// checked downloads are dropped.
			sql.append(" having n>0");
		}
		// id desc breaks ties on the chosen column, so equal sort values come out in a fixed
		// order.
		sql.append(" order by c.").append(sortColumn(sort, CATEGORY_COLUMNS)).append(" desc,c.id desc");
		// Names match the select list by position; a column added to the select needs its name at
		// the same place here.
		ArrayList list = getDataList_mysqlLimit(sql.toString(), edu ? "Title,SavePath,IsChannel,n" : "Title,SavePath,IsChannel", rowsNum, 0);
		log.debug("get category:" + sql.toString());

		StringBuffer sb = new StringBuffer(512);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DataField df = (DataField) iter.next();
			sb.append("<li>").append(titlePrefix);
			sb.append("<a href=\"").append(linkUrl(df.getFieldValue("SavePath"), df.getFieldValue("IsChannel")));
			sb.append("\" title=\"").append(df.getFieldValue("Title")).append("\" target=\"_blank\">");
			sb.append(StringUtils.getTopic(df.getFieldValue("Title"), charMax)).append("</a>");
			if (edu) {
				sb.append("(").append(df.getFieldValue("n")).append(")");
			}
			sb.append("</li>\n");
		}
		return sb.toString();
	}

	/**
	 * Get, for each child category, its title and its article list (label
	 * GetCategorysArticleDiv); the other arguments are those of getArticlesDiv
	 *
	 * @param categoryid  the page's category
	 * @param parentId  the category whose children are shown; 0 or less: the page's category
	 */
	public String getCategoryArticlesDiv(int categoryid, int parentId, int rowsNum, String sort,
			int charMax, String titlePrefix, int showTime, int getChilds, int showCatalog,
			String ArticleAttr) {
		// parentId above 0 wins. The lambda is called once per child id, so each child costs one
		// more query.
		return childBlocks(parentId > 0 ? parentId : categoryid, id -> DaoFactory.getArticleDAO().getArticlesDiv(
				id, rowsNum, sort, charMax, titlePrefix, showTime, getChilds, showCatalog, ArticleAttr));
	}

	/**
	 * Get, for each child category, its title and its edu downloads, those of its own children
	 * too (label GetCategorysEduDiv)
	 *
	 * @param categoryid  the page's category
	 * @param parentId  the category whose children are shown; 0 or less: the page's category
	 */
	public String getCategoryEdusDiv(int categoryid, int parentId, int rowsNum, int charMax, String sort) {
		// Passes showTime 0, getChilds 1 and 0 for every other flag: children's downloads are
		// included, with no recommend, grade or subject filter.
		return childBlocks(parentId > 0 ? parentId : categoryid, id -> DaoFactory.getEduDownloadDAO().getLabelList(
				id, rowsNum, sort, charMax, 0, 1, 0, 0, 0, 0, 0, 0, 0));
	}

	/**
	 * One div a child category: its linked title, then the list made for its id
	 */
	private String childBlocks(int categoryid, IntFunction<String> items) {
		String fieldArr = "id,Title,SavePath,IsChannel";
		// Fixed SortId desc, id desc order; no sort argument reaches this query.
		ArrayList list = getData("select " + fieldArr + " from t_category where ParentId=" + categoryid
				+ " order by SortId desc,id desc", fieldArr);
		StringBuffer sb = new StringBuffer(1024);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DataField df = (DataField) iter.next();
			sb.append("<div class=\"category_box\">\n<h3><a href=\"");
			sb.append(linkUrl(df.getFieldValue("SavePath"), df.getFieldValue("IsChannel")));
			sb.append("\" target=\"_blank\">").append(df.getFieldValue("Title")).append("</a></h3>\n<ul>\n");
			// The id column is always selected, so parseInt gets the stored number of each child.
			sb.append(items.apply(Integer.parseInt(df.getFieldValue("id"))));
			sb.append("</ul>\n</div>\n");
		}
		return sb.toString();
	}
}
