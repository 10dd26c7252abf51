package tot.dao.jdbc;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.dao.AbstractDao;

/**
 * 视频 (t_video): the lists of the GetVideoTxtDiv and GetVideoImgsDiv labels, made as the edu
 * download lists are.
 */
public class VideoDaoImplJDBC extends AbstractDao {

	private static Log log = LogFactory.getLog(VideoDaoImplJDBC.class);

	/**
	 * The column list handed to sortColumn together with the sort argument; its result is put
	 * after "v." in the order clause.
	 */
	private static final String[] VIDEO_COLUMNS = { "id", "Title", "UserId", "CategoryId", "ParentId",
			"Photo", "SavePath", "Hits", "Checked", "IsRecommend", "ModiTime" };

	/**
	 * Get video title list (div style)
	 *
	 * @param getChilds  1: those of the child categories too
	 * @param recommend  1: only the recommended ones
	 * @return list items
	 */
	public String getLabelList(int categoryId, int rowsNum, String sort, int charMax, int showTime,
			int getChilds, int showCategory, int recommend) {
		// Both label lists share this one query; only the rendering in EduDownloadDaoImplJDBC
		// differs.
		ArrayList list = query(categoryId, getChilds, recommend, sort, rowsNum);
		return EduDownloadDaoImplJDBC.listItems(list, charMax, showTime, showCategory, 0, 0, 0);
	}

	/**
	 * Get video image list (div style); arguments as in getLabelList
	 *
	 * @return image items
	 */
	public String getImgLabelList(int categoryId, int rowsNum, int ImgW, int ImgH, int charMax,
			String sort, int showTitle, int getChilds, int recommend) {
		ArrayList list = query(categoryId, getChilds, recommend, sort, rowsNum);
		return EduDownloadDaoImplJDBC.imgItems(list, ImgW, ImgH, charMax, showTitle, 0, 0, 0);
	}

	/**
	 * Checked videos of the category (0 all), newest or sort first, with their category
	 */
	private ArrayList query(int categoryId, int getChilds, int recommend, String sort, int rowsNum) {
		StringBuffer sql = new StringBuffer(512);
		sql.append("select v.Title,v.SavePath,v.Photo,v.ModiTime,c.Title,c.SavePath,c.IsChannel");
		sql.append(" from t_video AS v left join t_category AS c on v.CategoryId=c.id where v.Checked=1");
		if (categoryId > 0) {
			// The parentheses keep the OR inside the category test, so unchecked videos stay out
			// even when getChilds is 1.
			sql.append(" and (v.CategoryId=").append(categoryId);
			if (getChilds == 1) {
				// With getChilds 1, category 5 gives (v.CategoryId=5 or v.ParentId=5).
				sql.append(" or v.ParentId=").append(categoryId);
			}
			sql.append(")");
		}
		if (recommend == 1) {
			sql.append(" and v.IsRecommend=1");
		}
		// v.id desc orders rows whose sort column is equal, highest id first.
		sql.append(" order by v.").append(sortColumn(sort, VIDEO_COLUMNS)).append(" desc,v.id desc");
		log.debug("get videos:" + sql.toString());
		// Names are given in select order; both tables have Title and SavePath, so the category's
		// become CTitle and CSavePath.
		return getDataList_mysqlLimit(sql.toString(), "Title,SavePath,Photo,ModiTime,CTitle,CSavePath,IsChannel", rowsNum, 0);
	}
}
