/*
 * Builds the friendly-link table from checked t_flink rows. One query is capped at rowsNum times
 * colsNum rows, and a nested loop then fills the table row by row, each cell a link showing the
 * logo or the shortened title.
 */
package tot.dao.jdbc;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.util.StringUtils;

/**
 * 友情链接 (t_flink): the link table of the GetFlinks label.
 */
public class FlinkDaoImplJDBC extends AbstractDao {

	private static Log log = LogFactory.getLog(FlinkDaoImplJDBC.class);

	private static final String[] FLINK_COLUMNS = { "id", "Title", "Url", "Logo", "SortId", "Checked", "ModiTime" };

	/**
	 * Get friendly links: a table of rowsNum rows by colsNum columns of checked links, each its
	 * logo when it has one, else its title
	 *
	 * @return link table
	 */
	public String getLinkList(int rowsNum, int colsNum, int charMax, String sort, String titlePrefix) {
		// sortColumn only lets a listed column into the order clause, falling back to id; id desc
		// breaks ties.
		String sql = "select Title,Url,Logo from t_flink where Checked=1 order by " + sortColumn(sort, FLINK_COLUMNS) + " desc,id desc";
		// Fetches just enough links to fill the grid: 3 rows by 4 columns asks for at most 12.
		ArrayList list = getDataList_mysqlLimit(sql, "Title,Url,Logo", rowsNum * colsNum, 0);
		log.debug("get flinks:" + sql);

		StringBuffer sb = new StringBuffer(512);
		sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n");
		Iterator iter = list.iterator();
		// Both loops stop when the links run out, so 10 links in a 3 by 4 grid give rows of 4, 4
		// and 2 cells, and no links give an empty table.
		for (int rows = 0; rows < rowsNum && iter.hasNext(); rows++) {
			sb.append("<tr>\n");
			for (int cols = 0; cols < colsNum && iter.hasNext(); cols++) {
				DataField df = (DataField) iter.next();
				sb.append("<td>").append(titlePrefix);
				sb.append("<a href=\"").append(df.getFieldValue("Url")).append("\" title=\"");
				sb.append(df.getFieldValue("Title")).append("\" target=\"_blank\">");
				// A null Logo was stored as an empty string, so links without one show their
				// title.
				if (df.getFieldValue("Logo").length() > 0) {
					sb.append("<img src=\"").append(df.getFieldValue("Logo")).append("\" alt=\"");
					sb.append(df.getFieldValue("Title")).append("\" border=\"0\" />");
				} else {
					sb.append(StringUtils.getTopic(df.getFieldValue("Title"), charMax));
				}
				sb.append("</a></td>\n");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>");
		return sb.toString();
	}
}
