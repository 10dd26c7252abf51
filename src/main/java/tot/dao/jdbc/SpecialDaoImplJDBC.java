/*
 * Renders checked t_special rows as li links for the GetSpecials label. One query is ordered by a
 * checked sort column, and a loop then links each special to its index_1.htm.
 */
package tot.dao.jdbc;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.global.Sysconfig;
import tot.util.StringUtils;

/**
 * 专题 (t_special): the special list of the GetSpecials label.
 */
public class SpecialDaoImplJDBC extends AbstractDao {

	private static Log log = LogFactory.getLog(SpecialDaoImplJDBC.class);

	private static final String[] SPECIAL_COLUMNS = { "id", "Title", "SavePath", "SortId", "Checked", "ModiTime" };

	/**
	 * Get special list (div style): checked specials, linked to their index_1.htm
	 *
	 * @return special list
	 */
	public String getSpecials(String sort, int rowsNum, int charMax, String titlePrefix) {
		// sortColumn keeps the order column to the listed names, using id when sort matches none;
		// id desc orders ties.
		String sql = "select Title,SavePath from t_special where Checked=1 order by " + sortColumn(sort, SPECIAL_COLUMNS) + " desc,id desc";
		// The query gets limit 0,rowsNum appended, so at most rowsNum specials are shown.
		ArrayList list = getDataList_mysqlLimit(sql, "Title,SavePath", rowsNum, 0);
		log.debug("get specials:" + sql);

		String url = Sysconfig.getSiteUrl() + Sysconfig.getContextPath();
		StringBuffer sb = new StringBuffer(512);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DataField df = (DataField) iter.next();
			sb.append("<li>").append(titlePrefix);
			// Unlike category links, every special points at index_1.htm below its SavePath.
			sb.append("<a href=\"").append(url).append(df.getFieldValue("SavePath")).append("/index_1.htm");
			sb.append("\" title=\"").append(df.getFieldValue("Title")).append("\" target=\"_blank\">");
			sb.append(StringUtils.getTopic(df.getFieldValue("Title"), charMax));
			sb.append("</a></li>\n");
		}
		return sb.toString();
	}
}
