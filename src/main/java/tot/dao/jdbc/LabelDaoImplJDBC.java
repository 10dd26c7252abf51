package tot.dao.jdbc;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.dao.AbstractDao;

/**
 * 标签 (t_label): the stored labels of the templates.
 */
public class LabelDaoImplJDBC extends AbstractDao {

	private static Log log = LogFactory.getLog(LabelDaoImplJDBC.class);

	/**
	 * Get the labels (Title, Content) that apply on a category's pages: those of the category
	 * and those of every page (CategoryId=0). The category's own come first, so they win over a
	 * site label of the same title.
	 *
	 * @param categoryid  Category id
	 */
	public ArrayList getLabelByCategory(int categoryid) {
		// For categoryid 0 both conditions match the same rows, so only site labels come back.
		// Within each group the rows keep id order.
		String sql = "select Title,Content from t_label where CategoryId=0 or CategoryId=" + categoryid
				+ " order by CategoryId desc,id";
		log.debug("get labels:" + sql);
		return getData(sql, "Title,Content");
	}
}
