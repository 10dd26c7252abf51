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
 * 教育资源下载 (t_edu_download): the lists of the GetEduDownDiv, GetEduDownImgDiv and
 * GetEduDownImgDescDiv labels. Its item renderers also serve the video lists.
 */
public class EduDownloadDaoImplJDBC extends AbstractDao {

	private static Log log = LogFactory.getLog(EduDownloadDaoImplJDBC.class);

	/**
	 * The only names sortColumn accepts for the sort argument here; anything else orders by id.
	 */
	private static final String[] EDU_COLUMNS = { "id", "Title", "CategoryId", "ParentId", "GradeId",
			"SubjectId", "Photo", "SavePath", "Summary", "Hits", "Checked", "IsRecommend", "ModiTime" };

	/**
	 * Get edu download list (div style)
	 *
	 * @param getChilds  1: those of the child categories too
	 * @param recommend  1: only the recommended ones
	 * @param gradeId  only this grade when above 0 (subjectId likewise)
	 * @return list items
	 */
	public String getLabelList(int categoryId, int rowsNum, String sort, int charMax, int showTime,
			int getChilds, int showCategory, int recommend, int gradeId, int subjectId,
			int showGrade, int showSubject, int showHits) {
		// All three label lists share query, so filters and order are the same; only the markup
		// differs.
		ArrayList list = query(categoryId, getChilds, recommend, gradeId, subjectId, sort, rowsNum);
		return listItems(list, charMax, showTime, showCategory, showGrade, showSubject, showHits);
	}

	/**
	 * Get edu download image list (div style); arguments as in getLabelList
	 *
	 * @return image items
	 */
	public String getImgLabelList(int categoryId, int rowsNum, int ImgW, int ImgH, int charMax,
			String sort, int showTitle, int getChilds, int recommend, int gradeId, int subjectId,
			int showGrade, int showSubject, int showHits) {
		ArrayList list = query(categoryId, getChilds, recommend, gradeId, subjectId, sort, rowsNum);
		return imgItems(list, ImgW, ImgH, charMax, showTitle, showGrade, showSubject, showHits);
	}

	/**
	 * Get edu download image list (div style) with the summary cut to charMax
	 *
	 * @return image items
	 */
	public String getImgLabelListDesc(int categoryId, int rowsNum, int ImgW, int ImgH, int charMax,
			String sort, int showTitle, int getChilds, int recommend, int gradeId, int subjectId,
			int showGrade, int showSubject, int showHits) {
		ArrayList list = query(categoryId, getChilds, recommend, gradeId, subjectId, sort, rowsNum);
		String url = Sysconfig.getSiteUrl() + Sysconfig.getContextPath();
		StringBuffer sb = new StringBuffer(512);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DataField df = (DataField) iter.next();
			// Downloads link to their bare SavePath under the site and context, never to an
			// index_1.htm page.
			String linkurl = url + df.getFieldValue("SavePath");
			sb.append("<dl>\n<dt>").append(img(linkurl, df, ImgW, ImgH)).append("</dt>");
			sb.append("<dd>");
			if (showTitle == 1) {
				// charMax is spent on the summary below, so the title here is passed
				// Integer.MAX_VALUE.
				sb.append("<h2>").append(titleLink(linkurl, df, Integer.MAX_VALUE, showGrade, showSubject, showHits)).append("</h2>");
			}
			sb.append("<p>").append(StringUtils.getTopic(df.getFieldValue("Summary"), charMax));
			sb.append("<a href=\"").append(linkurl).append("\" target=\"_blank\">详细&gt;&gt;</a></p>");
			sb.append("</dd>\n</dl>\n");
		}
		return sb.toString();
	}

	/**
	 * Checked downloads of the category (0 all), newest or sort first, with the names of their
	 * category, grade and subject
	 */
	private ArrayList query(int categoryId, int getChilds, int recommend, int gradeId, int subjectId,
			String sort, int rowsNum) {
		StringBuffer sql = new StringBuffer(512);
		// Title and SavePath appear twice. Rows are read by position, so the category's copies are
		// kept under CTitle and CSavePath without clashing.
		sql.append("select d.Title,d.SavePath,d.Photo,d.Summary,d.Hits,d.ModiTime,c.Title,c.SavePath,c.IsChannel,g.Title,s.Title");
		// Left joins keep a download whose category, grade or subject row is missing. Those fields
		// come back NULL and are stored as "".
		sql.append(" from t_edu_download AS d left join t_category AS c on d.CategoryId=c.id");
		sql.append(" left join t_edu_grade AS g on d.GradeId=g.id left join t_edu_subject AS s on d.SubjectId=s.id");
		sql.append(" where d.Checked=1");
		// A categoryId of 0 or less applies no category filter.
		if (categoryId > 0) {
			sql.append(" and (d.CategoryId=").append(categoryId);
			// The parentheses keep the or inside the Checked=1 condition. Without them, unchecked
			// downloads of child categories would match.
			if (getChilds == 1) {
				sql.append(" or d.ParentId=").append(categoryId);
			}
			sql.append(")");
		}
		if (recommend == 1) {
			sql.append(" and d.IsRecommend=1");
		}
		if (gradeId > 0) {
			sql.append(" and d.GradeId=").append(gradeId);
		}
		if (subjectId > 0) {
			sql.append(" and d.SubjectId=").append(subjectId);
		}
		// d.id desc breaks ties, so downloads with equal sort values keep a fixed order.
		sql.append(" order by d.").append(sortColumn(sort, EDU_COLUMNS)).append(" desc,d.id desc");
		log.debug("get edu downloads:" + sql.toString());
		// Names follow the select list by position; CTitle and CSavePath are the c.Title and
		// c.SavePath columns.
		return getDataList_mysqlLimit(sql.toString(),
				"Title,SavePath,Photo,Summary,Hits,ModiTime,CTitle,CSavePath,IsChannel,Grade,Subject", rowsNum, 0);
	}

	/**
	 * li items as getArticlesDiv makes them: date, [category], then the title link. Rows need
	 * Title, SavePath, ModiTime, CTitle, CSavePath, IsChannel (Grade, Subject, Hits as flagged).
	 */
	static String listItems(ArrayList list, int charMax, int showTime, int showCategory,
			int showGrade, int showSubject, int showHits) {
		String url = Sysconfig.getSiteUrl() + Sysconfig.getContextPath();
		StringBuffer sb = new StringBuffer(512);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DataField df = (DataField) iter.next();
			sb.append("<li>\n");
			if (showTime == 1) {
				String time = df.getFieldValue("ModiTime");
				// For text in yyyy-MM-dd form, substring(5, 10) keeps MM-dd. Shorter text, such as
				// "" from a NULL, is shown whole.
				sb.append("<span class=\"col_right\">").append(time.length() >= 10 ? time.substring(5, 10) : time).append("</span>");
			}
			// CTitle is "" when the download has no joined category, and then the category link is
			// left out.
			if (showCategory == 1 && df.getFieldValue("CTitle").length() > 0) {
				sb.append("<a href=\"").append(CategoryDaoImplJDBC.linkUrl(df.getFieldValue("CSavePath"), df.getFieldValue("IsChannel")));
				sb.append("\" target=\"_blank\">[").append(df.getFieldValue("CTitle")).append("]</a>\n");
			}
			sb.append(titleLink(url + df.getFieldValue("SavePath"), df, charMax, showGrade, showSubject, showHits));
			sb.append("</li>\n");
		}
		return sb.toString();
	}

	/**
	 * li items as getImgsDiv makes them: the linked Photo, then the title link in h6
	 */
	static String imgItems(ArrayList list, int ImgW, int ImgH, int charMax, int showTitle,
			int showGrade, int showSubject, int showHits) {
		String url = Sysconfig.getSiteUrl() + Sysconfig.getContextPath();
		StringBuffer sb = new StringBuffer(512);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DataField df = (DataField) iter.next();
			String linkurl = url + df.getFieldValue("SavePath");
			sb.append("<li>\n").append(img(linkurl, df, ImgW, ImgH));
			if (showTitle == 1) {
				sb.append("<h6>").append(titleLink(linkurl, df, charMax, showGrade, showSubject, showHits)).append("</h6>");
			}
			sb.append("</li>\n");
		}
		return sb.toString();
	}

	private static String img(String linkurl, DataField df, int ImgW, int ImgH) {
		return "<a href=\"" + linkurl + "\" target=\"_blank\"><img src=\"" + df.getFieldValue("Photo")
				+ "\" border=\"0\" width=\"" + ImgW + "\" height=\"" + ImgH + "\" alt=\""
				+ df.getFieldValue("Title") + "\" /></a>";
	}

	/**
	 * [grade][subject], the title link cut to charMax, then (hits)
	 */
	private static String titleLink(String linkurl, DataField df, int charMax, int showGrade,
			int showSubject, int showHits) {
		StringBuffer sb = new StringBuffer(256);
		// Grade and Subject are "" when no joined row exists, so their brackets are left out.
		if (showGrade == 1 && df.getFieldValue("Grade").length() > 0) {
			sb.append("[").append(df.getFieldValue("Grade")).append("]");
		}
		if (showSubject == 1 && df.getFieldValue("Subject").length() > 0) {
			sb.append("[").append(df.getFieldValue("Subject")).append("]");
		}
		sb.append("<a href=\"").append(linkurl).append("\" title=\"").append(df.getFieldValue("Title"));
		sb.append("\" target=\"_blank\">").append(StringUtils.getTopic(df.getFieldValue("Title"), charMax)).append("</a>");
		if (showHits == 1) {
			sb.append("(").append(df.getFieldValue("Hits")).append(")");
		}
		return sb.toString();
	}
}
