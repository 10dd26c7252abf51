/*
 * Reads and writes rows of the t_article table and renders some of them as HTML fragments. Inserts
 * and updates bind their columns through a PreparedStatement and commit explicitly. Status changes
 * set the Checked or Recommend flag through the inherited bat and exe helpers. Paged lists and
 * counts are built as SQL text: DBUtils.getDatabaseType() picks the paging syntax, and an
 * AbstractDao helper runs the query. The HTML builders query through a plain Statement and link
 * each internal article to the site URL plus context path plus its SavePath, or to OutLinkUrl for
 * external ones. The Checked column holds the workflow state these methods share: 0 not passed, 1
 * passed, 2 in the recycle bin.
 */
package tot.dao.jdbc;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.dao.DaoFactory;
import tot.db.DBUtils;
import tot.exception.DatabaseException;
import tot.exception.ObjectNotFoundException;
import tot.global.Sysconfig;
import tot.search.SearchQueryNoSql;
import tot.util.DateUtil;
import tot.util.FileUtil;
import tot.util.StringUtils;

/**
 * Extends AbstractDao, whose query helpers (getFirstData, getData, getDataList_Limit_Normal,
 * getDataList_mysqlLimit, getDataCount, bat, exe) run the SQL strings assembled here. This class
 * supplies the article-specific SQL and the HTML shaping of the rows.
 */
public class ArticleDaoImplJDBC extends AbstractDao {
	
	private static Log log = LogFactory.getLog(ArticleDaoImplJDBC.class);
	
	/**
	 * Column names that sortColumn accepts, compared ignoring case; a caller's sort name reaches
	 * an ORDER BY clause only when it matches one of these entries.
	 */
	private static final String[] ARTICLE_COLUMNS = { "id", "Title", "SubHeading", "TitleColor",
			"KeyWords", "RelateKey", "RelateNum", "Content", "IsOutLink", "OutLinkUrl", "ParentId",
			"CategoryId", "TemplateId", "SpecialId", "Top1", "ToTop", "ToHot", "Recommend", "Images",
			"IsSlide", "Checked", "Author", "SourceFrom", "Editor", "UserName", "Photo", "Hits",
			"SavePath", "ModiTime", "Summary", "SortId", "ModDate" };
	
	/**
	 * Map a sort field name to a t_article column (defaults to id)
	 */
	private static String sortColumn(String sort) {
		// A null sort skips the scan and falls through to the id default.
		if (sort != null) {
			// Trimming lets padded input such as " hits " still match, and the spelling stored in
			// the array ("Hits") is returned rather than the caller's text.
			String name = sort.trim();
			for (int i = 0; i < ARTICLE_COLUMNS.length; i++) {
				if (ARTICLE_COLUMNS[i].equalsIgnoreCase(name)) {
					return ARTICLE_COLUMNS[i];
				}
			}
		}
		// Any unmatched name, for example "foo", sorts by id.
		return "id";
	}
	
	/**
	 * Get next article id (max id + 1)
	 *
	 */
	public int getLastId() {
		// Returns the highest id plus one, or 1 when t_article has no rows; addArticle stores this
		// value as SortId.
		int returnValue = 0;
		String sql = null;
		DataField df = null;
		// single-row query in the dialect of the configured database type
		if(DBUtils.getDatabaseType()==11){
			sql = "select top 1 id from t_article order by id desc";
		} else if(DBUtils.getDatabaseType()==15){
			sql = "select id from t_article order by id desc limit 0,1";
		} else if(DBUtils.getDatabaseType()==12){
			sql = "select id from t_article order by id desc fetch first 1 rows only";
		} else if(DBUtils.getDatabaseType()==10){
			sql = "select id from (select id from t_article order by id desc) where rownum=1";
		} else {
			// Types other than 10, 11, 12 and 15 get no row limit, so every id is returned in
			// descending order and only the row getFirstData yields is used.
			sql = "select id from t_article order by id desc";
		}
		df = getFirstData(sql, "id");
		// A null result counts as an empty table, so the first article gets 1; otherwise a highest
		// id of 41 yields 42.
		if (df != null) {
			returnValue = Integer.parseInt(df.getFieldValue("id")) + 1;
		} else {
			returnValue = 1;
		}
		return returnValue;
	}
	
	/**
	 * Same result as getLastId, but one query text serves every database type, because the row
	 * count is limited through getDataList_Limit_Normal with page size 1 and offset 0.
	 */
	public int getLastId2() {
		int returnValue = 0;
		String sql = null;
		DataField df = null;
		sql = "select id from t_article order by id desc";
		Collection lists = this.getDataList_Limit_Normal(sql, "id", 1, 0);
		Iterator iter = lists.iterator();	
		// An empty collection leaves df null, which gives 1.
		if (iter.hasNext()) {
			df = (DataField) iter.next();
		}
		if (df != null) {
			returnValue = Integer.parseInt(df.getFieldValue("id")) + 1;
		} else {
			returnValue = 1;
		}
		return returnValue;
	}
	

	/**
	 * Get article hits
	 *
	 * @param id  Article ID
	 */
	public int getHits(int id) {
		// Reads Hits for one id through a bound parameter; a missing row and a SQLException both
		// return 0.
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int returnValue = 0;
		String sql = null;
		sql = "select Hits from t_article where id=?";

		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			rs = ps.executeQuery();
			if (rs.next()) {
				returnValue = rs.getInt(1);
			} else {
				returnValue = 0;
			}

		} catch (SQLException e) {
			log.error("get hits error", e);
		} finally {
			// The result set, statement and connection are closed in reverse order of opening,
			// whether or not the query failed.
			DBUtils.closeResultSet(rs);
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}

		return returnValue;
	}

	/**
	 * Add Article
	 * @return True if exactly one row was inserted, else false.
	 */
	public boolean addArticle(String title, String subHeading, String titleColor,
			String keyWords, String relateKey, int relateNum, String content,
			int isOutLink, String outLinkUrl, int parentId, int categoryId,
			int templateId, int specialId, int top1, int toTop, int toHot,
			int recommend, int images, int checked, String author,
			String sourceFrom, String editor, String userName, String photo,
			int hits, String savePath, Timestamp moditime, int isslide,
			String summary) {

		// Inserts one row with 31 bound values in the column order of the insert text. ModiTime
		// comes from the caller, while SortId and ModDate are filled in here.
		Connection conn = null;
		PreparedStatement ps = null;

	    // Starts true and is cleared when the update count is not 1 or when a SQLException is
	    // thrown.
	    boolean returnValue = true;
		String sql = "insert into t_article(Title,SubHeading,TitleColor,KeyWords,"
			   + "RelateKey,RelateNum,Content,IsOutLink,OutLinkUrl,ParentId,"
			   + "CategoryId,TemplateId,SpecialId,Top1,ToTop,ToHot,Recommend,"
			   + "Images,Checked,Author,SourceFrom,Editor,"
			   + "UserName,Photo,Hits,SavePath,ModiTime,IsSlide,Summary,SortId,ModDate) values(?,?,?,?,?,"
			   + "?,?,?,?,?,"
			   + "?,?,?,?,?,?,?,"
			   + "?,?,?,?,?,"
			   + "?,?,?,?,?,?,?,?,?)";
		try {
			conn = DBUtils.getConnection();
			// Auto-commit is turned off so the insert is committed or rolled back explicitly, and
			// it is turned back on in both paths before the connection is closed.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setString(1,title);
			ps.setString(2,subHeading);
			ps.setString(3,titleColor);
			ps.setString(4,keyWords);
			ps.setString(5,relateKey);
			ps.setInt(6,relateNum);
			// For database type 10 the content is bound as a character stream of content.length()
			// characters, so content must be non-null on that branch; other types bind it as a
			// string.
			if(DBUtils.getDatabaseType()==10){
				ps.setCharacterStream(7, new StringReader(content), content.length());
			} else {
				ps.setString(7,content);
			}
			ps.setInt(8,isOutLink);
			ps.setString(9,outLinkUrl);
			ps.setInt(10,parentId);
			ps.setInt(11,categoryId);
			ps.setInt(12,templateId);
			ps.setInt(13,specialId);
			ps.setInt(14,top1);
			ps.setInt(15,toTop);
			ps.setInt(16,toHot);
			ps.setInt(17,recommend);
			ps.setInt(18,images);
			ps.setInt(19,checked);
			ps.setString(20,author);
			ps.setString(21,sourceFrom);
			ps.setString(22,editor);
			ps.setString(23,userName);
			ps.setString(24,photo);
			ps.setInt(25,hits);
			ps.setString(26,savePath);
			ps.setTimestamp(27,moditime);
			ps.setInt(28,isslide);
			ps.setString(29,summary);
			// SortId is taken from getLastId, which runs its own query before this insert: with a
			// highest id of 41 the new row gets SortId 42 and comes first in lists ordered by
			// SortId desc.
			ps.setInt(30,this.getLastId());
			// ModDate stores the string from DateUtil.getStringDate at insert time.
			ps.setString(31,DateUtil.getStringDate());
			// An update count other than 1 makes the result false, but the commit below still
			// runs.
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}
			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			returnValue = false;
			// Rollback and restoring auto-commit are tried only when a connection was obtained.
			// The original error is logged only after the rollback succeeds; a failure there is
			// printed to stderr, and false is still returned.
			if (conn != null) {
				try {
					conn.rollback();
					conn.setAutoCommit(true);
					log.error("add Article error", e);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	/**
	 * modify article
	 * @param id
	 * @param title
	 * @param subHeading
	 * @param titleColor
	 * @param keyWords
	 * @param relateKey
	 * @param relateNum
	 * @param content
	 * @param isOutLink
	 * @param outLinkUrl
	 * @param parentId
	 * @param categoryId
	 * @param templateId
	 * @param specialId
	 * @param top1
	 * @param toTop
	 * @param toHot
	 * @param recommend
	 * @param images
	 * @param checked
	 * @param author
	 * @param sourceFrom
	 * @param editor
	 * @param userName
	 * @param photo
	 * @param hits
	 * @param savePath
	 * @param moditime
	 * @param isslide
	 * @param summary
	 * @param sortid
	 * @param moddate
	 * @return True if exactly one row was updated, else false.
	 */
	public boolean modArticle(int id, String title, String subHeading, String titleColor,
			String keyWords, String relateKey, int relateNum, String content,
			int isOutLink, String outLinkUrl, int parentId, int categoryId,
			int templateId, int specialId, int top1, int toTop, int toHot, int recommend, int images,
			int checked, String author, String sourceFrom, String editor,
			String userName, String photo, int hits, String savePath, Timestamp moditime,
			int isslide, String summary, int sortid, String moddate) {
		
		// Updates one row by id. Unlike addArticle, it writes the SortId and ModDate values the
		// caller passes in.
		Connection conn = null;
		PreparedStatement ps = null;

	    boolean returnValue = true;
		String sql = "update t_article set Title=?,SubHeading=?,TitleColor=?,KeyWords=?,"
			   + "RelateKey=?,RelateNum=?,Content=?,IsOutLink=?,OutLinkUrl=?,ParentId=?,"
			   + "CategoryId=?,TemplateId=?,SpecialId=?,Top1=?,ToTop=?,ToHot=?,Recommend=?,"
			   + "Images=?,Checked=?,Author=?,SourceFrom=?,Editor=?,"
			   + "UserName=?,Photo=?,Hits=?,SavePath=?,IsSlide=?,Summary=?,SortId=?,ModDate=? where id=?";
		
		try {
			conn = DBUtils.getConnection();
			// Uses the same explicit commit and rollback pattern as addArticle.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setString(1,title);
			ps.setString(2,subHeading);
			ps.setString(3,titleColor);
			ps.setString(4,keyWords);
			ps.setString(5,relateKey);
			ps.setInt(6,relateNum);
			// Same type-10 stream binding as in addArticle, so content must be non-null there.
			if(DBUtils.getDatabaseType()==10){
				ps.setCharacterStream(7, new StringReader(content), content.length());
			} else {
				ps.setString(7,content);
			}
			ps.setInt(8,isOutLink);
			ps.setString(9,outLinkUrl);
			ps.setInt(10,parentId);
			ps.setInt(11,categoryId);
			ps.setInt(12,templateId);
			ps.setInt(13,specialId);
			ps.setInt(14,top1);
			ps.setInt(15,toTop);
			ps.setInt(16,toHot);
			ps.setInt(17,recommend);
			ps.setInt(18,images);
			ps.setInt(19,checked);
			ps.setString(20,author);
			ps.setString(21,sourceFrom);
			ps.setString(22,editor);
			ps.setString(23,userName);
			ps.setString(24,photo);
			ps.setInt(25,hits);
			ps.setString(26,savePath);
			ps.setInt(27,isslide);
			ps.setString(28,summary);
			ps.setInt(29,sortid);
			ps.setString(30,moddate);
			// The id is bound last because the where clause follows all 30 SET placeholders.
			ps.setInt(31,id);
			// A count other than 1, for example 0 for an unknown id, makes the result false, while
			// the commit still runs.
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}
			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			returnValue = false;
			if (conn != null) {
				try {
					conn.rollback();
					conn.setAutoCommit(true);
					log.error("add Article error", e);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	/**
	 * batch move articles to recycle
	 *
	 * @param s	Article id array
	 */
	public void sendToRecycle(String[] s) {

		// Checked=2 is the recycle state that getArticleDeleteList_Limit and getTotalCount_delete
		// read; bat receives the one-placeholder statement and the raw id strings.
		bat("update t_article set Checked=2 where id=?",s);
	}
	
	/**
	 * batch recover articles
	 *
	 * @param s Article id array
	 */
	public void resumes(String[] s) {

		// Sets Checked=1, the value the published lists require; this is the same statement as
		// batCheck.
		bat("update t_article set Checked=1 where id=?",s);
	}
	
	/**
	 * move article to recycle
	 *
	 * @param id  Article id
	 */
	public boolean moveToRecycle(int id)throws ObjectNotFoundException, DatabaseException{
		// Single-id form of sendToRecycle: the id is concatenated into the SQL, and the result of
		// exe is returned as is.
		boolean ret = true;
		ret = exe("update t_article set Checked=2 where id=" + id);
		return ret;
	}
	
	/**
	 * delete article
	 * 
	 * @param id Article id
	 * @param path base directory of the saved article files
	 * @return True if update result is ok, else return false.
	 */
	public boolean delArticle(int id,String path)throws ObjectNotFoundException, DatabaseException{
		// Removes the saved page file first and the row second. The row delete runs even when
		// getArticle finds nothing or the file delete fails.
		boolean ret = true;
		String filepath = null;
		DataField article = getArticle(id);
		if (article != null) {
			// Only articles with IsOutLink 0 have a saved page; for external links the file step
			// is skipped, and filepath is still null in the log line below.
			int outlink = Integer.parseInt(article.getFieldValue("IsOutLink"));
			if (outlink == 0) {
				filepath = article.getFieldValue("SavePath");
				String separator = FileUtil.getSeparator();
				
				// SavePath uses forward slashes and a leading separator. It is switched to the
				// separator from FileUtil.getSeparator and loses its first character before path
				// is prefixed: with a backslash separator, "/html/2/41.htm" becomes
				// "html\2\41.htm". So path must end with a separator.
				filepath = StringUtils.replaceString(filepath,"/", separator);
				// substring(1, length) needs a SavePath of at least one character.
				filepath = filepath.substring(1, filepath.length());
				filepath = path + filepath;
				try {
					FileUtil.deleteFile(filepath);
				} catch (IOException e) {
				   log.info("delete file " + filepath + " failed.");
				}
			}
			log.info("delete file " + filepath);
		}
		
		ret = exe("delete from t_article where id=" + id);
		return ret;
	}
	
	/**
	 * Search article,according to article ID
	 *
	 * @param id
	 * @return
	 */
	public DataField getArticle(int id) {

		// One comma-separated list serves as both the selected columns and the field names passed
		// to getFirstData, so a column added here reaches both places.
		String fieldArr = "id,Title,SubHeading,TitleColor,KeyWords,RelateKey,"
				+ "RelateNum,Content,IsOutLink,OutLinkUrl,ParentId,CategoryId,"
				+ "TemplateId,SpecialId,Top1,ToTop,ToHot,Recommend,Images,IsSlide,"
				+ "Checked,Author,SourceFrom,Editor,"
				+ "UserName,Photo,Hits,SavePath,ModiTime,Summary,SortId,ModDate";
		String sql = "select " + fieldArr + " from t_article where id=" + id;
		return getFirstData(sql, fieldArr);
	}
	
	/**
	 * Search article,according to article ID
	 *
	 * @param id
	 * @return
	 */
	public DataField getArticleSimple(int id) {

		// Lighter lookup with six columns, for callers that need only the link, category and hit
		// data.
		String fieldArr = "id,Title,CategoryId,Hits,SavePath,ModiTime";
		String sql = "select " + fieldArr + " from t_article where id=" + id;
		return getFirstData(sql, fieldArr);
	}

	/**
	 * batch pass audit article
	 *
	 * @param s Article id array
	 */
	public void batCheck(String[] s){

		// Checked=1 marks articles as passed; it also takes articles out of the recycle state 2,
		// the same way resumes does.
		bat("update t_article set Checked=1 where id=?",s);
	}
	
	/**
	 * batch unpass audit article
	 *
	 * @param s Article id array
	 */
	public void batUncheck(String[] s){
		
		// Checked=0 is the not-passed state that getNoCheckedTotalCount counts and that status 2
		// of getArticleAuditingList_Limit lists.
		bat("update t_article set Checked=0 where id=?",s);
	}
	
	/**
	 * batch set article recommended
	 *
	 * @param s Article id array
	 */
	public void batRecommend(String[] s){

		// Recommend=1 is the flag that ArticleAttr "Recommend" and the rem filter select.
		bat("update t_article set Recommend=1 where id=?",s);
	}
	
	/**
	 * batch set article unrecommended
	 *
	 * @param s Article id array
	 */
	public void batUnrecommend(String[] s){

		// Clears the Recommend flag so those filters no longer select the articles.
		bat("update t_article set Recommend=0 where id=?",s);
	}
	
	/**
	 * batch deletion article (moves them to recycle)
	 *
	 * @param s Article id array
	 */
	public void batDelete(String[] s){

		// Deletes no rows: it runs the same Checked=2 update as sendToRecycle. Only delArticle
		// removes rows.
		bat("update t_article set Checked=2 where id=?",s);
	}
	
	/**
	 * batch move articles to another channel catalog
	 *
	 * @param s Article id array
	 * @param tocategoryid target channel catalog
	 */
	public void removeArticle(String[] s,int tocategoryid){
		
		Connection conn = null;
		PreparedStatement ps = null;
		// The parent of the target category is looked up once, before the loop, and written to
		// every moved article, so ParentId-based matches such as getChilds and the slide lists
		// follow the move.
		int ParentId = DaoFactory.getCategoryDAO().getParentId(tocategoryid);
		try {
			conn = DBUtils.getConnection();
			// One prepared statement is reused for all ids. No commit or rollback is issued here,
			// so updates already made when a later one fails are not undone by this method.
			ps = conn.prepareStatement("update t_article set CategoryId=?,ParentId=? where id=?");
			for(int i=0;i<s.length;i++){
				// A non-numeric id throws NumberFormatException. Only SQLException is caught, so
				// that exception leaves the method after finally closes the resources.
				int id = Integer.parseInt(s[i]);
				ps.setInt(1,tocategoryid);
				ps.setInt(2,ParentId);
				ps.setInt(3,id);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			log.error("Sql Exception Error:", e);
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
	}
	
	/**
	 * Get article index page
	 * 
	 */
	public Collection getArticleIndex_Limit(int categoryid, int currentpage, int pagesize){
		
		// Lists articles with IsOutLink=0, highest id first; a categoryid of 0 or below means
		// every category. The offset is (currentpage - 1) * pagesize, so currentpage is 1-based:
		// page 3 at size 10 starts after 20 rows.
		String fieldArr = "id,Title,Content,SavePath,ModiTime,Hits,Checked,CategoryId";
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where IsOutLink=0");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			sql.append(" order by id desc");
			// For type 15 the page is cut by getDataList_mysqlLimit, using the page size and the
			// computed offset.
			return getDataList_mysqlLimit(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
		// Type 11 pages without an offset keyword. The inner query takes the first
		// ((currentpage-1)*pagesize)+1 ids in descending order, and its MIN is the id of the
		// page's first row; the outer TOP pagesize takes rows at or below that id. For page 3 at
		// size 10, the inner query takes TOP 21 and the outer query returns the 21st to 30th ids.
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" "+fieldArr+" FROM t_article WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" id  FROM t_article where IsOutLink=0");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			sql.append(" ORDER BY id DESC) AS t))");
			// The filters are repeated outside the subquery because the id bound alone would also
			// let in rows from other categories or external links.
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			sql.append(" and IsOutLink=0 ORDER BY id DESC");
			return getData(sql.toString(), fieldArr);
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where IsOutLink=0");
		if(categoryid>0){
			sql.append(" and CategoryId=");
			sql.append(categoryid);
		}
		sql.append(" order by id desc");
		// All other types get the plain query, and the helper applies page size and offset.
		return getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		
	}
	
	/**
	 * Get article list page filtered by the given attributes
	 * 
	 */
	public Collection getArticleList_Limit(int categoryid,int specialid,int slide,int checked,int top1,int totop,int hot,int images,int rem, int currentpage, int pagesize){
		// Each filter argument above 0 adds an equality on its column with that value, and 0 or
		// less leaves the column open. Because checked applies only when positive, Checked=0 rows
		// cannot be chosen on their own, and recycled rows appear when checked is 0.
		String fieldArr = "id,Title,Summary,IsOutLink,OutLinkUrl,CategoryId,Checked,Photo,SavePath,ModDate";
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where 1=1");
			if(categoryid>0){
				sql.append(" and CategoryId=").append(categoryid);
			}
			if(specialid>0){
				sql.append(" and SpecialId=").append(specialid);
			}
			if(slide>0){
				sql.append(" and IsSlide=").append(slide);
			}
			if(checked>0){
				sql.append(" and Checked=").append(checked);
			}
			if(top1>0){
				sql.append(" and Top1=").append(top1);
			}
			if(totop>0){
				sql.append(" and ToTop=").append(totop);
			}
			if(hot>0){
				sql.append(" and ToHot=").append(hot);
			}
			if(images>0){
				sql.append(" and Images=").append(images);
			}
			if(rem>0){
				sql.append(" and Recommend=").append(rem);
			}
			// Ordered by SortId desc; addArticle seeds SortId from the next id, so new articles
			// sort first.
			sql.append(" order by SortId desc");
			return getDataList_mysqlLimit(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
		// Type 11 writes the filter block twice, once in the paging subquery and once in the outer
		// query, so both count the same set of rows.
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" "+fieldArr+" FROM t_article WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" id  FROM t_article where 1=1");
			if(categoryid>0){
				sql.append(" and CategoryId=").append(categoryid);
			}
			if(specialid>0){
				sql.append(" and SpecialId=").append(specialid);
			}
			if(slide>0){
				sql.append(" and IsSlide=").append(slide);
			}
			if(checked>0){
				sql.append(" and Checked=").append(checked);
			}
			if(top1>0){
				sql.append(" and Top1=").append(top1);
			}
			if(totop>0){
				sql.append(" and ToTop=").append(totop);
			}
			if(hot>0){
				sql.append(" and ToHot=").append(hot);
			}
			if(images>0){
				sql.append(" and Images=").append(images);
			}
			if(rem>0){
				sql.append(" and Recommend=").append(rem);
			}
			// This branch pages and sorts on id first and SortId second, so its order can differ
			// from the SortId order of the other branches.
			sql.append(" ORDER BY id DESC,SortId DESC) AS t)) and 1=1");		
			if(categoryid>0){
				sql.append(" and CategoryId=").append(categoryid);
			}
			if(specialid>0){
				sql.append(" and SpecialId=").append(specialid);
			}
			if(slide>0){
				sql.append(" and IsSlide=").append(slide);
			}
			if(checked>0){
				sql.append(" and Checked=").append(checked);
			}
			if(top1>0){
				sql.append(" and Top1=").append(top1);
			}
			if(totop>0){
				sql.append(" and ToTop=").append(totop);
			}
			if(hot>0){
				sql.append(" and ToHot=").append(hot);
			}
			if(images>0){
				sql.append(" and Images=").append(images);
			}
			if(rem>0){
				sql.append(" and Recommend=").append(rem);
			}
			sql.append(" ORDER BY id DESC,SortId DESC");
			return getData(sql.toString(), fieldArr);
		}
		
		// Default branch: same filters, with paging left to getDataList_Limit_Normal.
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where 1=1");
		if(categoryid>0){
			sql.append(" and CategoryId=").append(categoryid);
		}
		if(specialid>0){
			sql.append(" and SpecialId=").append(specialid);
		}
		if(slide>0){
			sql.append(" and IsSlide=").append(slide);
		}
		if(checked>0){
			sql.append(" and Checked=").append(checked);
		}
		if(top1>0){
			sql.append(" and Top1=").append(top1);
		}
		if(totop>0){
			sql.append(" and ToTop=").append(totop);
		}
		if(hot>0){
			sql.append(" and ToHot=").append(hot);
		}
		if(images>0){
			sql.append(" and Images=").append(images);
		}
		if(rem>0){
			sql.append(" and Recommend=").append(rem);
		}
		sql.append(" order by SortId desc");
		return getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		
	}
	
	/**
	 * Get articles ordered by hits
	 * 
	 */
	public Collection getArticleHits_Limit(int dateset,int currentpage, int pagesize){
		// Orders internal articles by Hits descending. A positive dateset keeps articles whose
		// ModiTime is fewer than dateset days before today; for example, 7 keeps the last week.
		String fieldArr = "id,Title,Content,SavePath,ModiTime,Hits,Checked";
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where IsOutLink=0");
			if(dateset>0){
				// to_days subtracts day numbers, so the window counts whole calendar days.
				sql.append(" and to_days(now())-to_days(ModiTime)<");
				sql.append(dateset);
			}
			sql.append(" order by Hits desc");
			return getDataList_mysqlLimit(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			// Type 11 pages on Hits the way the other builders page on id: the MIN of the first
			// ((currentpage-1)*pagesize)+1 hit counts bounds the outer TOP query.
			sql.append(" "+fieldArr+" FROM t_article WHERE (Hits <=(SELECT MIN(Hits) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" Hits  FROM t_article where IsOutLink=0");
			if(dateset>0){
				sql.append(" and DATEDIFF(d,ModiTime,GETDATE())<");
				sql.append(dateset);
			}
			sql.append(" ORDER BY Hits DESC) AS t))");
			if(dateset>0){
				sql.append(" and DATEDIFF(d,ModiTime,GETDATE())<");
				sql.append(dateset);
			}
			sql.append(" and IsOutLink=0 ORDER BY Hits DESC");
			return getData(sql.toString(), fieldArr);
		}
		
		// For the remaining types dateset is not applied, matching the count in
		// getTotalCount_Date.
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where IsOutLink=0");
		sql.append(" order by Hits desc");
		return getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		
	}
	
	/**
	 * Get articles under channel catalogs
	 * 
	 */
	public Collection getArticleList_Limit(int categoryid,int currentpage, int pagesize){
		// Lists published articles (Checked=1) of one category, or of all categories when
		// categoryid is 0 or below, ordered by SortId desc.
		String fieldArr = "id,Title,Summary,IsOutLink,OutLinkUrl,CategoryId,Checked,Photo,SavePath,ModDate";
		// the page builders read the date of the list as ModiTime
		String names = "id,Title,Summary,IsOutLink,OutLinkUrl,CategoryId,Checked,Photo,SavePath,ModiTime";
		// Each branch passes names, not fieldArr, to the helper; the two differ only in their last
		// entry.
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where Checked=1");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			sql.append(" order by SortId desc");
			return getDataList_mysqlLimit(sql.toString(),names, pagesize, (currentpage - 1) * pagesize);
		}
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" "+fieldArr+" FROM t_article WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" id  FROM t_article where Checked=1");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			// Type 11 orders by id and then SortId, as in the filtered list.
			sql.append(" ORDER BY id DESC,SortId DESC) AS t)) and Checked=1");		
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			sql.append(" ORDER BY id DESC,SortId DESC");
			return getData(sql.toString(), names);
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where Checked=1");
		if(categoryid>0){
			sql.append(" and CategoryId=");
			sql.append(categoryid);
		}
		sql.append(" order by SortId desc");
		return this.getDataList_Limit_Normal(sql.toString(), names, pagesize, (currentpage - 1) * pagesize);
	}
	
	/**
	 * Get articles under special
	 *
	 */
	public Collection getArticleListBySpecial_Limit(int specialid,int currentpage, int pagesize){
		// Lists published articles of one special, or of all specials when specialid is 0 or
		// below, highest id first.
		String fieldArr = "id,Title,IsOutLink,OutLinkUrl,CategoryId,Checked,Photo,SavePath,ModiTime";
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where Checked=1");
			if(specialid>0){
				sql.append(" and SpecialId=");
				sql.append(specialid);
			}
			sql.append(" order by id desc");
			return getDataList_mysqlLimit(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" "+fieldArr+" FROM t_article WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" id  FROM t_article where Checked=1");
			if(specialid>0){
				sql.append(" and SpecialId=");
				sql.append(specialid);
			}
			sql.append(" ORDER BY id DESC) AS t)) and Checked=1");
			if(specialid>0){
				sql.append(" and SpecialId=");
				sql.append(specialid);
			}
			sql.append(" ORDER BY id DESC");
			return getData(sql.toString(), fieldArr);
		}
				
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where Checked=1");
		if(specialid>0){
			sql.append(" and SpecialId=");
			sql.append(specialid);
		}
		sql.append(" order by id desc");
		return this.getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
	}
	
	/**
	 * Get Slide articles
	 *
	 */
	public Collection getSlideArticleList_Limit(int categoryid,int currentpage, int pagesize){
		// Lists published slide articles. A positive categoryid matches the category itself or its
		// children through ParentId: categoryid 5 keeps rows with ParentId 5 or CategoryId 5.
		String fieldArr = "id,Title,IsOutLink,OutLinkUrl,CategoryId,Checked,Photo,SavePath,ModiTime";
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where Checked=1 and IsSlide=1");
			if(categoryid>0){
				// The parentheses keep the OR inside the category test, so Checked and IsSlide
				// still apply to both alternatives.
				sql.append(" and (ParentId=").append(categoryid).append(" or CategoryId=").append(categoryid).append(")");
			}
			sql.append(" order by SortId desc");
			return getDataList_mysqlLimit(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
		
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" "+fieldArr+" FROM t_article WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" id  FROM t_article where Checked=1 and IsSlide=1");
			if(categoryid>0){
				sql.append(" and (ParentId=").append(categoryid).append(" or CategoryId=").append(categoryid).append(")");
			}
			sql.append(" ORDER BY SortId desc,id DESC) AS t)) and Checked=1 and IsSlide=1");
			if(categoryid>0){
				sql.append(" and (ParentId=").append(categoryid).append(" or CategoryId=").append(categoryid).append(")");
			}
			sql.append(" ORDER BY SortId desc,id DESC");
			return getData(sql.toString(), fieldArr);
		}
				
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where Checked=1 and IsSlide=1");
		if(categoryid>0){
			sql.append(" and (ParentId=").append(categoryid).append(" or CategoryId=").append(categoryid).append(")");
		}
		sql.append(" order by SortId desc");
		return this.getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
	}
	
	/**
	 * Get articles under special
	 * 
	 */
	public Collection getArticleSpecialList_Limit(int specialid,int currentpage, int pagesize){
		// Builds the same queries as getArticleListBySpecial_Limit in every branch.
		String fieldArr = "id,Title,IsOutLink,OutLinkUrl,CategoryId,Checked,Photo,SavePath,ModiTime";
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where Checked=1");
			if(specialid>0){
				sql.append(" and SpecialId=");
				sql.append(specialid);
			}
			sql.append(" order by id desc");
			return getDataList_mysqlLimit(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" "+fieldArr+" FROM t_article WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" id  FROM t_article where Checked=1");
			if(specialid>0){
				sql.append(" and SpecialId=");
				sql.append(specialid);
			}
			sql.append(" ORDER BY id DESC) AS t)) and Checked=1");
			if(specialid>0){
				sql.append(" and SpecialId=");
				sql.append(specialid);
			}
			sql.append(" ORDER BY id DESC");
			return getData(sql.toString(), fieldArr);
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where Checked=1");
		if(specialid>0){
			sql.append(" and SpecialId=");
			sql.append(specialid);
		}
		sql.append(" order by id desc");
		return this.getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
	}
	
	/**
	 * Get articles recycle
	 *
	 */
	public Collection getArticleDeleteList_Limit(int categoryid,int currentpage, int pagesize){
		// The recycle bin: rows with Checked=2, as set by sendToRecycle, batDelete and
		// moveToRecycle.
		String fieldArr = "id,Title,IsOutLink,OutLinkUrl,CategoryId,Checked,Photo,SavePath,ModiTime";
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where Checked=2");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			sql.append(" order by id desc");
			return getDataList_mysqlLimit(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" "+fieldArr+" FROM t_article WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" id  FROM t_article where Checked=2");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			sql.append(" ORDER BY id DESC) AS t)) and Checked=2");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			sql.append(" ORDER BY id DESC");
			return getData(sql.toString(), fieldArr);
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where Checked=2");
		if(categoryid>0){
			sql.append(" and CategoryId=");
			sql.append(categoryid);
		}
		sql.append(" order by id desc");
		return this.getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
	}
	
	/**
	 * Get articles under auditing
	 * 
	 */
	public Collection getArticleAuditingList_Limit(int status,int categoryid,int currentpage, int pagesize){
		// Leaves out recycled rows. Status 1 narrows the list to Checked=1 and status 2 to
		// Checked=0; any other status lists both.
		String fieldArr = "id,Title,IsOutLink,OutLinkUrl,CategoryId,Checked,Photo,SavePath,ModiTime";
		if(DBUtils.getDatabaseType()==15){
			StringBuffer sql = new StringBuffer();
			sql.append("select " + fieldArr + " from t_article where Checked<>2");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			if(status==1){
				sql.append(" and Checked=1");
			} else if(status==2){
				sql.append(" and Checked=0");
			}
			sql.append(" order by id desc");
			return getDataList_mysqlLimit(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
		if(DBUtils.getDatabaseType()==11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" "+fieldArr+" FROM t_article WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append(((currentpage-1)*pagesize)+1);
			sql.append(" id  FROM t_article where Checked<>2");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			if(status==1){
				sql.append(" and Checked=1");
			} else if(status==2){
				sql.append(" and Checked=0");
			}
			sql.append(" ORDER BY id DESC) AS t)) and Checked<>2");
			if(categoryid>0){
				sql.append(" and CategoryId=");
				sql.append(categoryid);
			}
			if(status==1){
				sql.append(" and Checked=1");
			} else if(status==2){
				sql.append(" and Checked=0");
			}
			sql.append(" ORDER BY id DESC");
			return getData(sql.toString(), fieldArr);
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select " + fieldArr + " from t_article where Checked<>2");
		if(categoryid>0){
			sql.append(" and CategoryId=");
			sql.append(categoryid);
		}
		if(status==1){
			sql.append(" and Checked=1");
		} else if(status==2){
			sql.append(" and Checked=0");
		}
		sql.append(" order by id desc");
		return this.getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
	}
	
	/**
	 * Get article total count
	 * 
	 */
	public int getTotalCount(int categoryid,int specialid,int slide,int checked,int top1,int totop,int hot,int images,int rem){
		// Builds the same filter clauses as the filtered getArticleList_Limit, so for the same
		// arguments the count equals the number of rows that list pages through.
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from t_article where 1=1");
		if(categoryid>0){
			sql.append(" and CategoryId=").append(categoryid);
		}
		if(specialid>0){
			sql.append(" and SpecialId=").append(specialid);
		}
		if(slide>0){
			sql.append(" and IsSlide=").append(slide);
		}
		if(checked>0){
			sql.append(" and Checked=").append(checked);
		}
		if(top1>0){
			sql.append(" and Top1=").append(top1);
		}
		if(totop>0){
			sql.append(" and ToTop=").append(totop);
		}
		if(hot>0){
			sql.append(" and ToHot=").append(hot);
		}
		if(images>0){
			sql.append(" and Images=").append(images);
		}
		if(rem>0){
			sql.append(" and Recommend=").append(rem);
		}
		return getDataCount(sql.toString());
	}
	
	/**
	 * Get under channel catalogs article total count
	 *
	 * @param categoryid  Channel categoryid id
	 */
	public int getTotalCount(int categoryid){

		// Counts rows in every Checked state, including recycled and not-passed ones, unlike
		// getCheckedTotalCount.
		String sql = "select count(*) from t_article";
		if(categoryid>0){
			sql = sql + " where CategoryId=" + categoryid;
		}
		return getDataCount(sql);
	}
	
	/**
	 * Get under channel catalogs Checked article total count
	 *
	 * @param categoryid  Channel catalogs id
	 */
	public int getCheckedTotalCount(int categoryid){

		// Counts only Checked=1 rows, the state the published list of
		// getArticleList_Limit(categoryid, ...) requires.
		String sql = "select count(*) from t_article where Checked=1";
		if(categoryid>0){
			sql = sql + " and CategoryId=" + categoryid;
		}
		return getDataCount(sql);
	}
	
	/**
	 * Get under channel catalogs No Checked article total count
	 *
	 * @param categoryid  Channel catalogs id
	 */
	public int getNoCheckedTotalCount(int categoryid){

		// Counts not-passed rows (Checked=0), optionally within one category.
		String sql = "select count(*) from t_article where Checked=0";
		if(categoryid>0){
			sql = sql + " and CategoryId=" + categoryid;
		}
		return getDataCount(sql);
	}
	
	/**
	 * Get under special article total count
	 *
	 * @param specialid  Special page id
	 */
	public int getTotalCount_Special(int specialid){

		// Counts articles of one special in every Checked state; a specialid of 0 or below counts
		// the whole table.
		String sql = "select count(*) from t_article";
		if(specialid>0){
			sql = sql + " where SpecialId=" + specialid;
		}
		return getDataCount(sql);
	}
	
	/**
	 * Get Slide article total count
	 *
	 * @param categoryid  Channel catalogs id
	 */
	public int getTotalCount_Slide(int categoryid){

		// Counts slide rows of any Checked state, matching on CategoryId only.
		String sql = "select count(*) from t_article where IsSlide=1";
		if(categoryid>0){
			sql = sql + " and CategoryId=" + categoryid;
		}
		return getDataCount(sql);
	}
	
	/**
	 * Get article recycle total count
	 *
	 * @param categoryid Channel catalogs id
	 */
	public int getTotalCount_delete(int categoryid){

		// Counts the recycle bin, the total behind getArticleDeleteList_Limit.
		String sql = "select count(*) from t_article where Checked=2";
		if(categoryid>0){
			sql = sql + " and CategoryId=" + categoryid;
		}
		return getDataCount(sql);
	}
	
	/**
	 * Get article hits total count
	 *
	 * @param dateset number of days back from today
	 */
	public int getTotalCount_Date(int dateset){
		// The day window uses type 15 or type 11 syntax; for other types a positive dateset adds
		// no condition.
		String sql = "select count(*) from t_article where IsOutLink=0";
		if(dateset>0){
			if(DBUtils.getDatabaseType()==15){
				sql = sql + " and to_days(now())-to_days(ModiTime)<" + dateset;
			} else if(DBUtils.getDatabaseType()==11){
				sql = sql + " and DATEDIFF(d,ModiTime,GETDATE())<" + dateset;
			}
		}
		return getDataCount(sql);		
	}
	
	/**
	 * Get new article headline
	 * 
	 * @return Article headline
	 *
	 */
	public String get1Title(int categoryId,String sort,String ArticleAttr,int charMax,String linkStyle){
		// Returns one anchor for the first published article in the chosen order, or "" when no
		// row matches.
		sort = sortColumn(sort);

		String ret = "";

		StringBuffer sql = new StringBuffer(512);

		DataField df = null;

		sql.append("select id,Title,SavePath,IsOutLink,OutLinkUrl from t_article where Checked=1");
		
		// ArticleAttr selects at most one flag filter, compared ignoring case; any other value
		// adds none, and a null ArticleAttr throws NullPointerException.
		if(ArticleAttr.equalsIgnoreCase("Images")){
			sql.append(" and Images=1");
		} else if(ArticleAttr.equalsIgnoreCase("Top1")){
			sql.append(" and Top1=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToHot")){
			sql.append(" and ToHot=1");
		} else if(ArticleAttr.equalsIgnoreCase("Recommend")){
			sql.append(" and Recommend=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToTop")){
			sql.append(" and ToTop=1");
		}
		
		if(categoryId>0){
			sql.append(" and CategoryId=" + categoryId);
		}
		
		// sortColumn has already reduced sort to a listed column name, so only those names reach
		// the ORDER BY.
		sql.append(" order by " + sort + " desc");
		
		// The site URL and context path are read once per call and prefixed to the internal
		// SavePath.
		String contextPath = Sysconfig.getContextPath();
		
		String url = Sysconfig.getSiteUrl();
		
		// Page size 1 at offset 0 keeps only the top row, whatever the database type.
		Collection lists = getDataList_Limit_Normal(sql.toString(), "id,Title,SavePath,IsOutLink,OutLinkUrl",1,0);		
		Iterator iter = lists.iterator();	
		if (iter.hasNext()) {
			df = (DataField) iter.next();
		}

		if (df != null) {
			String tlinkurl = "";

			// Internal articles (IsOutLink 0) link to site URL + context path + SavePath; external
			// ones link to OutLinkUrl as stored.
			if (Integer.parseInt(df.getFieldValue("IsOutLink")) == 0) {
				tlinkurl = url + contextPath + df.getFieldValue("SavePath");

			} else {
				tlinkurl = df.getFieldValue("OutLinkUrl");
			}
			// The title and charMax go through StringUtils.getTopic for the link text, and
			// linkStyle becomes the anchor's class.
			ret = "<a href=\"" + tlinkurl +"\" class=\"" + linkStyle + "\" target=\"_blank\">" + StringUtils.getTopic(df.getFieldValue("Title"),charMax) +
					"</a>";

		}

		return ret;
	}
	
	/**
	 * Get new article
	 * 
	 * @return Article summary link
	 *
	 */
	public String get1Content(int categoryId,String sort,String ArticleAttr,int charMax,String linkStyle){
		// Same selection and link rules as get1Title, but Summary supplies the link text.
		sort = sortColumn(sort);

		String ret = "";

		StringBuffer sql = new StringBuffer(512);

		DataField df = null;

		sql.append("select id,Summary,SavePath,IsOutLink,OutLinkUrl from t_article where Checked=1");
		
		if(ArticleAttr.equalsIgnoreCase("Images")){
			sql.append(" and Images=1");
		} else if(ArticleAttr.equalsIgnoreCase("Top1")){
			sql.append(" and Top1=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToHot")){
			sql.append(" and ToHot=1");
		} else if(ArticleAttr.equalsIgnoreCase("Recommend")){
			sql.append(" and Recommend=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToTop")){
			sql.append(" and ToTop=1");
		}
		
		if(categoryId>0){
			sql.append(" and CategoryId=" + categoryId);
		}
		
		sql.append(" order by " + sort + " desc");
		
		String contextPath = Sysconfig.getContextPath();
		
		String url = Sysconfig.getSiteUrl();
		
		Collection lists = getDataList_Limit_Normal(sql.toString(), "id,Summary,SavePath,IsOutLink,OutLinkUrl",1,0);		
		Iterator iter = lists.iterator();	
		if (iter.hasNext()) {
			df = (DataField) iter.next();
			if (df != null) {
				String tlinkurl = "";

				if (Integer.parseInt(df.getFieldValue("IsOutLink")) == 0) {
					tlinkurl = url + contextPath + df.getFieldValue("SavePath");
				} else {
					tlinkurl = df.getFieldValue("OutLinkUrl");
				}
				ret = "<a href=\"" + tlinkurl +"\" class=\"" + linkStyle + "\" target=\"_blank\">" + StringUtils.getTopic(df.getFieldValue("Summary"),charMax) +
						"</a>";
			}
		}
		return ret;
	}
	
	/**
	 * Get common article list
	 * 
	 * @return article list
	 *
	 */
	public String getArticles(int categoryId,String tableWidth,String tableStyle,int lineHeight,int rowsNum,int colsNum,String sort,int charMax,String titlePrefix,int showTime,int getChilds,int showCatalog,String ArticleAttr){
		// Renders a table of published article links for up to rowsNum × colsNum rows; 3 rows of 2
		// columns ask the database for 6 rows.
		sort = sortColumn(sort);
		int retNum = rowsNum * colsNum;
		StringBuffer sb = new StringBuffer(512);

		StringBuffer sql = new StringBuffer();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		int databaseType = DBUtils.getDatabaseType();

		// The row limit is written per dialect: a prefix (top for 11, FIRST for 14), an outer
		// ROWNUM wrapper for 10, or a suffix (limit for 15 and 16, fetch first for 12). Other
		// types get no limit, and the loops below still stop at retNum rows.
		sql.append("select");
		if(databaseType==11){
			sql.append(" top "+retNum);
		} else if(databaseType==14){
			sql.append(" FIRST "+retNum);
		}
		// The loop reads columns by position: 1 article title, 2 IsOutLink, 3 OutLinkUrl, 4
		// article SavePath, 5 ModiTime, 6 TitleColor, 7 category title, 8 category SavePath, 9
		// IsChannel.
		sql.append(" a.Title AS atitle,a.IsOutLink,OutLinkUrl,a.SavePath AS asavepath,a.ModiTime,a.TitleColor,c.Title AS ctitle,c.SavePath AS csavepath,c.IsChannel from t_article a,t_category c where a.Checked=1 and a.CategoryId=c.id");
		
		if(ArticleAttr.equalsIgnoreCase("Images")){
			sql.append(" and a.Images=1");
		} else if(ArticleAttr.equalsIgnoreCase("Top1")){
			sql.append(" and a.Top1=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToHot")){
			sql.append(" and a.ToHot=1");
		} else if(ArticleAttr.equalsIgnoreCase("Recommend")){
			sql.append(" and a.Recommend=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToTop")){
			sql.append(" and a.ToTop=1");
		}
		
		if(categoryId>0){

			sql.append(" and (a.CategoryId=" + categoryId);
			
			// getChilds 1 also matches articles whose ParentId is the category, inside the
			// parentheses so the OR does not escape the other conditions.
			if (getChilds == 1) {

			   sql.append(" or a.ParentId=" + categoryId);

		    }
			sql.append(")");

		}
		sql.append(" order by a."+sort+" desc");
		// The wrapper is added after ORDER BY, so ROWNUM counts the sorted rows.
		if(databaseType==10){
			sql.insert(0, "select * from (").append(") where ROWNUM<="+retNum);
		}

		if(databaseType==15){
			sql.append(" limit 0,"+retNum);
		} else if(databaseType==16){
			sql.append(" limit "+retNum);
		} else if(databaseType==12){
			sql.append(" fetch first "+retNum+" rows only ");
		}
		
		sb.append("<table width=\"");
		sb.append(tableWidth);
		sb.append("\" class=\""+tableStyle+"\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n");
		
		String contextPath = Sysconfig.getContextPath();
		
		String url = Sysconfig.getSiteUrl();
		
		try {
			conn = DBUtils.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			log.debug("get article:"+sql.toString());
			// Each of the rowsNum rows gets a <tr>, even after the results run out, so a short
			// result leaves empty rows.
			for(int rows=0;rows<rowsNum;rows++){
				sb.append("<tr>\n");
				// cols<colsNum is tested before rs.next(), so a full row does not advance the
				// cursor; swapping the operands would skip one article at every row break.
				for(int cols=0;cols<colsNum && rs.next();cols++){
					sb.append("<td height=\""+lineHeight+"\">\n");
					sb.append("<div align=\"left\">");
					
					if(showCatalog==1){
						// IsChannel 0 sends the category link to its index_1.htm page; any other
						// value links to the category SavePath itself.
						int isChannel = rs.getInt(9);
						
						sb.append("<a href=\"");
						sb.append(url+contextPath+rs.getString(8));
						if(isChannel==0){
							sb.append("/index_1.htm");
						}

						sb.append("\" target=\"_blank\">[");
						sb.append(rs.getString(7));
						sb.append("]</a>\n");
					}
					sb.append(titlePrefix);

					sb.append("<a href=\"");
					if(rs.getInt(2)==0){
						sb.append(url+contextPath+rs.getString(4));
					} else {
						sb.append(rs.getString(3));
					}
					sb.append("\" target=\"_blank\">");
					// A non-empty TitleColor wraps the title in a font tag of that colour; null or
					// empty leaves the title plain.
					if(rs.getString(6)!=null&&!rs.getString(6).equals("")){
						sb.append("<font color=\"");
						sb.append(rs.getString(6));
						sb.append("\">");	
					}
					sb.append(StringUtils.getTopic(rs.getString(1),charMax));
					if(rs.getString(6)!=null&&!rs.getString(6).equals("")){
						sb.append("</font>");							
					}		
					sb.append("</a></div></td>\n");
					if(showTime==1){
						sb.append("<td width=\"10%\"><div align=\"center\">");
						// Characters 5 to 9 of the ModiTime string are shown, which is MM-dd for a
						// yyyy-MM-dd value. A string shorter than 10 characters throws
						// StringIndexOutOfBoundsException, which the SQLException handler does not
						// catch.
						sb.append(rs.getString(5).substring(5, 10));
						sb.append("</div></td>");
					}
				}
				sb.append("</tr>\n");
			}
		} catch (SQLException e) {
			// On a query error the SQL is logged, and the table built so far is still closed and
			// returned.
			log.error("Sql Exception Error:"+sql.toString(), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
		sb.append("</table>");
		return sb.toString();
	}
	
	/**
	 * Get common article list (div style)
	 * 
	 * @return article list
	 *
	 */
	public String getArticlesDiv(int categoryId,int rowsNum,String sort,int charMax,String titlePrefix,int showTime,int getChilds,int showCatalog,String ArticleAttr){
		// List-item form of getArticles: one <li> per article up to rowsNum, with no table wrapper
		// and the date span placed before the links.
		sort = sortColumn(sort);
		int retNum = rowsNum;
		StringBuffer sb = new StringBuffer(512);

		StringBuffer sql = new StringBuffer();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		int databaseType = DBUtils.getDatabaseType();

		sql.append("select");
		if(databaseType==11){
			sql.append(" top "+retNum);
		} else if(databaseType==14){
			sql.append(" FIRST "+retNum);
		}
		sql.append(" a.Title AS atitle,a.IsOutLink,OutLinkUrl,a.SavePath AS asavepath,a.ModiTime,a.TitleColor,c.Title AS ctitle,c.SavePath AS csavepath,c.IsChannel from t_article a,t_category c where a.Checked=1 and a.CategoryId=c.id");
		
		if(ArticleAttr.equalsIgnoreCase("Images")){
			sql.append(" and a.Images=1");
		} else if(ArticleAttr.equalsIgnoreCase("Top1")){
			sql.append(" and a.Top1=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToHot")){
			sql.append(" and a.ToHot=1");
		} else if(ArticleAttr.equalsIgnoreCase("Recommend")){
			sql.append(" and a.Recommend=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToTop")){
			sql.append(" and a.ToTop=1");
		}
		
		if(categoryId>0){

			sql.append(" and (a.CategoryId=" + categoryId);
			
			if (getChilds == 1) {

			   sql.append(" or a.ParentId=" + categoryId);

		    }
			sql.append(")");

		}
		sql.append(" order by a."+sort+" desc");
		if(databaseType==10){
			sql.insert(0, "select * from (").append(") where ROWNUM<="+retNum);
		}

		if(databaseType==15){
			sql.append(" limit 0,"+retNum);
		} else if(databaseType==16){
			sql.append(" limit "+retNum);
		} else if(databaseType==12){
			sql.append(" fetch first "+retNum+" rows only ");
		}
				
		String contextPath = Sysconfig.getContextPath();
		
		String url = Sysconfig.getSiteUrl();
		
		try {
			conn = DBUtils.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			log.debug("get articlediv:"+sql.toString());
			// Unlike the table form, the loop stops as soon as the results run out, so no empty
			// items are produced.
			for(int rows=0;rows<rowsNum && rs.next();rows++){
				sb.append("<li>\n");
				
				if(showTime==1){
					sb.append("<span class=\"col_right\">");
					sb.append(rs.getString(5).substring(5, 10));
					sb.append("</span>");
				}
				
				if(showCatalog==1){
					int isChannel = rs.getInt(9);
					
					sb.append("<a href=\"");
					sb.append(url+contextPath+rs.getString(8));
					if(isChannel==0){
						sb.append("/index_1.htm");
					}

					sb.append("\"  target=\"_blank\">[");
					sb.append(rs.getString(7));
					sb.append("]</a>\n");
				}
				sb.append(titlePrefix);
				sb.append("<a href=\"");
				if(rs.getInt(2)==0){
					sb.append(url+contextPath+rs.getString(4));
				} else {
					sb.append(rs.getString(3));
				}

				// The full title goes into the title attribute, while the visible text is the
				// getTopic result.
				sb.append("\" title=\""+rs.getString(1)+"\" target=\"_blank\">");
				if(rs.getString(6)!=null&&!rs.getString(6).equals("")){
					sb.append("<font color=\"");
					sb.append(rs.getString(6));
					sb.append("\">");	
				}
				sb.append(StringUtils.getTopic(rs.getString(1),charMax));
				if(rs.getString(6)!=null&&!rs.getString(6).equals("")){
					sb.append("</font>");							
				}
				sb.append("</a></li>\n");
			}
		} catch (SQLException e) {
			log.error("Sql Exception Error:"+sql.toString(), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}

		return sb.toString();
	}
	
	/**
	 * Get special article list
	 * 
	 * @return article list
	 *
	 */
	public String getSpecialArticles(int specialId,String tableWidth,String tableStyle,int lineHeight,int rowsNum,int colsNum,String sort,int charMax,String titlePrefix,int showTime,int showSpecial,String ArticleAttr){
		// Same table layout as getArticles, but joined to t_special on SpecialId; a specialId of 0
		// or below lists articles of every special present in t_special.
		sort = sortColumn(sort);
		int retNum = rowsNum * colsNum;
		StringBuffer sb = new StringBuffer(512);

		StringBuffer sql = new StringBuffer();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		int databaseType = DBUtils.getDatabaseType();

		sql.append("select");
		if(databaseType==11){
			sql.append(" top "+retNum);
		} else if(databaseType==14){
			sql.append(" FIRST "+retNum);
		}
		// The column positions match getArticles for 1 to 8; there is no IsChannel column.
		sql.append(" a.Title AS atitle,a.IsOutLink,OutLinkUrl,a.SavePath AS asavepath,a.ModiTime,a.TitleColor,c.Title AS ctitle,c.SavePath AS csavepath from t_article a,t_special c where a.Checked=1 and a.SpecialId=c.id");
		
		if(ArticleAttr.equalsIgnoreCase("Images")){
			sql.append(" and a.Images=1");
		} else if(ArticleAttr.equalsIgnoreCase("Top1")){
			sql.append(" and a.Top1=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToHot")){
			sql.append(" and a.ToHot=1");
		} else if(ArticleAttr.equalsIgnoreCase("Recommend")){
			sql.append(" and a.Recommend=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToTop")){
			sql.append(" and a.ToTop=1");
		}
		
		if(specialId>0){
			sql.append(" and a.SpecialId=" + specialId);

		}
		sql.append(" order by a."+sort+" desc");
		if(databaseType==10){
			sql.insert(0, "select * from (").append(") where ROWNUM<="+retNum);
		}

		if(databaseType==15){
			sql.append(" limit 0,"+retNum);
		} else if(databaseType==16){
			sql.append(" limit "+retNum);
		} else if(databaseType==12){
			sql.append(" fetch first "+retNum+" rows only ");
		}
		
		sb.append("<table width=\"");
		sb.append(tableWidth);
		sb.append("\" class=\""+tableStyle+"\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n");
		
		String contextPath = Sysconfig.getContextPath();
		
		String url = Sysconfig.getSiteUrl();
		
		try {
			conn = DBUtils.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			log.debug("get special article:"+sql.toString());
			for(int rows=0;rows<rowsNum;rows++){
				sb.append("<tr>\n");
				for(int cols=0;cols<colsNum && rs.next();cols++){
					sb.append("<td height=\""+lineHeight+"\">\n");
					sb.append("<div align=\"left\">");
					
					if(showSpecial==1){
						sb.append("<a href=\"");
						sb.append(url+contextPath+rs.getString(8));
						// Special links always point at index_1.htm, because no channel flag is
						// read for specials.
						sb.append("/index_1.htm");

						sb.append("\" target=\"_blank\">[");
						sb.append(rs.getString(7));
						sb.append("]</a>\n");
					}
					sb.append(titlePrefix);

					sb.append("<a href=\"");
					if(rs.getInt(2)==0){
						sb.append(url+contextPath+rs.getString(4));
					} else {
						sb.append(rs.getString(3));
					}
					sb.append("\" target=\"_blank\">");
					if(rs.getString(6)!=null&&!rs.getString(6).equals("")){
						sb.append("<font color=\"");
						sb.append(rs.getString(6));
						sb.append("\">");	
					}
					sb.append(StringUtils.getTopic(rs.getString(1),charMax));
					if(rs.getString(6)!=null&&!rs.getString(6).equals("")){
						sb.append("</font>");							
					}
					sb.append("</a></div></td>\n");
					if(showTime==1){
						sb.append("<td width=\"10%\"><div align=\"center\">");
						sb.append(rs.getString(5).substring(5, 10));
						sb.append("</div></td>");
					}
				}
				sb.append("</tr>\n");
			}
		} catch (SQLException e) {
			log.error("Sql Exception Error:"+sql.toString(), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
		sb.append("</table>");
		return sb.toString();
	}
	
	/**
	 * Get common image list
	 * 
	 * @return image list
	 *
	 */
	public String getImgs(int categoryId,String tableWidth,String tableStyle,int rowsNum,int colsNum,String sort,int charMax,String titlePrefix,int ImgW,int ImgH,int getChilds,int showBorder,String ArticleAttr){
		// Image grid: each cell shows the Photo value as the img source at ImgW × ImgH, with the
		// title link below it.
		sort = sortColumn(sort);
		int retNum = rowsNum * colsNum;
		StringBuffer sb = new StringBuffer(512);

		StringBuffer sql = new StringBuffer();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		int databaseType = DBUtils.getDatabaseType();

		sql.append("select");
		if(databaseType==11){
			sql.append(" top "+retNum);
		} else if(databaseType==14){
			sql.append(" FIRST "+retNum);
		}
		// The loop reads columns by position: 1 Title, 2 IsOutLink, 3 OutLinkUrl, 4 SavePath, 5
		// TitleColor, 6 Photo.
		sql.append(" Title,IsOutLink,OutLinkUrl,SavePath,TitleColor,Photo from t_article where Checked=1");
		
		if(ArticleAttr.equalsIgnoreCase("Images")){
			sql.append(" and Images=1");
		} else if(ArticleAttr.equalsIgnoreCase("Top1")){
			sql.append(" and Top1=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToHot")){
			sql.append(" and ToHot=1");
		} else if(ArticleAttr.equalsIgnoreCase("Recommend")){
			sql.append(" and Recommend=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToTop")){
			sql.append(" and ToTop=1");
		}
		
		if(categoryId>0){

			sql.append(" and (CategoryId=" + categoryId);
			
			if (getChilds == 1) {

			   sql.append(" or ParentId=" + categoryId);

		    }
			sql.append(")");

		}
		sql.append(" order by "+sort+" desc");
		if(databaseType==10){
			sql.insert(0, "select * from (").append(") where ROWNUM<="+retNum);
		}

		if(databaseType==15){
			sql.append(" limit 0,"+retNum);
		} else if(databaseType==16){
			sql.append(" limit "+retNum);
		} else if(databaseType==12){
			sql.append(" fetch first "+retNum+" rows only ");
		}
		
		sb.append("<table width=\"");
		sb.append(tableWidth);
		sb.append("\" class=\""+tableStyle+"\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n");
		
		String contextPath = Sysconfig.getContextPath();
		
		String url = Sysconfig.getSiteUrl();

		try {
			conn = DBUtils.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			log.debug("get article:"+sql.toString());
			for(int rows=0;rows<rowsNum;rows++){
				sb.append("<tr>\n");
				for(int cols=0;cols<colsNum && rs.next();cols++){

					// The link is worked out once per cell and reused for both the image anchor
					// and the title anchor.
					String linkurl = "";
					if(rs.getInt(2)==0){
						linkurl = url+contextPath+rs.getString(4);
					} else {
						linkurl = rs.getString(3);
					}
					sb.append("<td>\n");
					sb.append("<div align=\"center\">");

					sb.append("<a href=\"");
					sb.append(linkurl);				
					sb.append("\" target=\"_blank\">");
		
					sb.append("<img src=\"");
					sb.append(rs.getString(6));				
					sb.append("\" border=\"0\"");
					// showBorder 1 adds a 1px black border style to the image.
					if(showBorder==1){
						sb.append(" style=\"border:1px solid #000000;\"");
					}
					
					sb.append(" width=\""+ImgW+"\"");
					sb.append(" height=\""+ImgH+"\"");
					sb.append(" /></a>");
				
					sb.append("<p style=\"margin:2px 0 2px 0;\"></p>");

										
					sb.append(titlePrefix);

					sb.append("<a href=\"");
					sb.append(linkurl);				
					sb.append("\" target=\"_blank\">");
					
					if(rs.getString(5)!=null&&!rs.getString(5).equals("")){
						sb.append("<font color=\"");
						sb.append(rs.getString(5));
						sb.append("\">");	
					}
					sb.append(StringUtils.getTopic(rs.getString(1),charMax));
					if(rs.getString(5)!=null&&!rs.getString(5).equals("")){
						sb.append("</font>");							
					}		
					sb.append("</a></div></td>\n");

				}
				
				sb.append("</tr>\n");
			}
		} catch (SQLException e) {
			log.error("Sql Exception Error:"+sql.toString(), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
		sb.append("</table>");
		return sb.toString();
	}
	
	/**
	 * Get common image list (div style)
	 * 
	 * @return image list
	 *
	 */
	public String getImgsDiv(int categoryId,int rowsNum,int showTitle,String sort,int charMax,String titlePrefix,int ImgW,int ImgH,int getChilds,int showBorder,String ArticleAttr){
		// List-item form of getImgs. The full title is always placed in alt, and showTitle 1 adds
		// an h6 title link.
		sort = sortColumn(sort);
		int retNum = rowsNum;
		StringBuffer sb = new StringBuffer(512);

		StringBuffer sql = new StringBuffer();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		int databaseType = DBUtils.getDatabaseType();

		sql.append("select");
		if(databaseType==11){
			sql.append(" top "+retNum);
		} else if(databaseType==14){
			sql.append(" FIRST "+retNum);
		}
		
		sql.append(" Title,IsOutLink,OutLinkUrl,SavePath,TitleColor,Photo from t_article where Checked=1");
		
		if(ArticleAttr.equalsIgnoreCase("Images")){
			sql.append(" and Images=1");
		} else if(ArticleAttr.equalsIgnoreCase("Top1")){
			sql.append(" and Top1=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToHot")){
			sql.append(" and ToHot=1");
		} else if(ArticleAttr.equalsIgnoreCase("Recommend")){
			sql.append(" and Recommend=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToTop")){
			sql.append(" and ToTop=1");
		}
		
		if(categoryId>0){

			sql.append(" and (CategoryId=" + categoryId);
			
			if (getChilds == 1) {

			   sql.append(" or ParentId=" + categoryId);

		    }
			sql.append(")");

		}
		sql.append(" order by "+sort+" desc");
		if(databaseType==10){
			sql.insert(0, "select * from (").append(") where ROWNUM<="+retNum);
		}

		if(databaseType==15){
			sql.append(" limit 0,"+retNum);
		} else if(databaseType==16){
			sql.append(" limit "+retNum);
		} else if(databaseType==12){
			sql.append(" fetch first "+retNum+" rows only ");
		}
		
		
		
		String contextPath = Sysconfig.getContextPath();
		
		String url = Sysconfig.getSiteUrl();
		
		try {
			conn = DBUtils.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			log.debug("get imgs div:"+sql.toString());
			// Stops at rowsNum items or when the results run out, whichever comes first.
			for(int rows=0;rows<rowsNum && rs.next();rows++){
				String linkurl = "";
				if(rs.getInt(2)==0){
					linkurl = url+contextPath+rs.getString(4);
				} else {
					linkurl = rs.getString(3);
				}
				sb.append("<li>\n");

				sb.append("<a href=\"");
				sb.append(linkurl);				
				sb.append("\" target=\"_blank\">");
	
				sb.append("<img src=\"");
				sb.append(rs.getString(6));				
				sb.append("\" border=\"0\"");
				if(showBorder==1){
					sb.append(" style=\"border:1px solid #000000;\"");
				}
				
				sb.append(" width=\""+ImgW+"\"");
				sb.append(" height=\""+ImgH+"\"");
				sb.append(" alt=\""+rs.getString(1)+"\"");
				sb.append(" /></a>");

				if(showTitle==1){
					sb.append("<h6>");
					
					sb.append(titlePrefix);

					sb.append("<a href=\"");
					sb.append(linkurl);				
					sb.append("\" title=\""+rs.getString(1)+"\" target=\"_blank\">");
					
					if(rs.getString(5)!=null&&!rs.getString(5).equals("")){
						sb.append("<font color=\"");
						sb.append(rs.getString(5));
						sb.append("\">");	
					}
					sb.append(StringUtils.getTopic(rs.getString(1),charMax));
					if(rs.getString(5)!=null&&!rs.getString(5).equals("")){
						sb.append("</font>");							
					}		
					sb.append("</a></h6>");
				}
				sb.append("</li>\n");
			}
		} catch (SQLException e) {
			log.error("Sql Exception Error:"+sql.toString(), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}

		return sb.toString();
	}
	
	/**
	 * Get common image list (div style)(有描述字段)
	 * 
	 * @return image list
	 *
	 */
	public String getImgsDivDesc(int categoryId,int rowsNum,int showTitle,String sort,int charMax,String titlePrefix,int ImgW,int ImgH,int getChilds,int showBorder,String ArticleAttr){
		// Adds Summary (column 7) to each item: charMax shortens the summary text, while the h2
		// title is written in full.
		sort = sortColumn(sort);
		int retNum = rowsNum;
		StringBuffer sb = new StringBuffer(512);

		StringBuffer sql = new StringBuffer();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		int databaseType = DBUtils.getDatabaseType();

		sql.append("select");
		if(databaseType==11){
			sql.append(" top "+retNum);
		} else if(databaseType==14){
			sql.append(" FIRST "+retNum);
		}
		
		sql.append(" Title,IsOutLink,OutLinkUrl,SavePath,TitleColor,Photo,Summary from t_article where Checked=1");
		
		if(ArticleAttr.equalsIgnoreCase("Images")){
			sql.append(" and Images=1");
		} else if(ArticleAttr.equalsIgnoreCase("Top1")){
			sql.append(" and Top1=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToHot")){
			sql.append(" and ToHot=1");
		} else if(ArticleAttr.equalsIgnoreCase("Recommend")){
			sql.append(" and Recommend=1");
		} else if(ArticleAttr.equalsIgnoreCase("ToTop")){
			sql.append(" and ToTop=1");
		}
		
		if(categoryId>0){

			sql.append(" and (CategoryId=" + categoryId);
			
			if (getChilds == 1) {

			   sql.append(" or ParentId=" + categoryId);

		    }
			sql.append(")");

		}
		sql.append(" order by "+sort+" desc");
		if(databaseType==10){
			sql.insert(0, "select * from (").append(") where ROWNUM<="+retNum);
		}

		if(databaseType==15){
			sql.append(" limit 0,"+retNum);
		} else if(databaseType==16){
			sql.append(" limit "+retNum);
		} else if(databaseType==12){
			sql.append(" fetch first "+retNum+" rows only ");
		}
		
		
		
		String contextPath = Sysconfig.getContextPath();
		
		String url = Sysconfig.getSiteUrl();
		
		try {
			conn = DBUtils.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			log.debug("get imgs div:"+sql.toString());
			for(int rows=0;rows<rowsNum && rs.next();rows++){
				String linkurl = "";
				if(rs.getInt(2)==0){
					linkurl = url+contextPath+rs.getString(4);
				} else {
					linkurl = rs.getString(3);
				}
				sb.append("<dl>\n");
				sb.append("<dt>");
				sb.append("<a href=\"");
				sb.append(linkurl);				
				sb.append("\" target=\"_blank\">");
	
				sb.append("<img src=\"");
				sb.append(rs.getString(6));				
				sb.append("\" border=\"0\"");
				if(showBorder==1){
					sb.append(" style=\"border:1px solid #000000;\"");
				}
				
				sb.append(" width=\""+ImgW+"\"");
				sb.append(" height=\""+ImgH+"\"");
				sb.append(" alt=\""+rs.getString(1)+"\"");
				sb.append(" /></a>");
				sb.append("</dt>");

				sb.append("<dd>");
				if(showTitle==1){
					sb.append("<h2>");
					
					sb.append(titlePrefix);
					sb.append("<a href=\"");
					sb.append(linkurl);				
					sb.append("\" target=\"_blank\">");
					
					if(rs.getString(5)!=null&&!rs.getString(5).equals("")){
						sb.append("<span style=\"color:");
						sb.append(rs.getString(5));
						sb.append("\">");
					}
					sb.append(rs.getString(1));
					if(rs.getString(5)!=null&&!rs.getString(5).equals("")){
						sb.append("</span>");							
					}		
					sb.append("</a></h2>");
				}
				// The summary paragraph is written whatever showTitle is, and it ends with a fixed
				// link to the same article page.
				sb.append("<p>");
				sb.append(StringUtils.getTopic(rs.getString(7),charMax));
				sb.append("<a href=\"");
				sb.append(linkurl);				
				sb.append("\" target=\"_blank\">");
				sb.append("详细&gt;&gt;</a></p>");
				sb.append("</dd>");
				sb.append("</dl>\n");				
			}
		} catch (SQLException e) {
			log.error("Sql Exception Error:"+sql.toString(), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}

		return sb.toString();
	}
	
	/**
	 * Get  relate article
	 * 
	 * @return article 
	 *
	 */
	public String getRelate(String keyword,int rowsNum,boolean isShowDate){
		// Builds related-article list items from a SearchQueryNoSql search on keyword instead of
		// from SQL.
		StringBuffer sb = new StringBuffer(512);
		String contextPath = Sysconfig.getContextPath();		
		String url = Sysconfig.getSiteUrl();

		// A null or empty keyword returns "" before any search is run.
		if((keyword==null)||(keyword.equals(""))){
			return "";
		}
		
		try {
			SearchQueryNoSql query = new SearchQueryNoSql();
			if(keyword!=null && keyword.length()>0){
				query.setSearchString(keyword);
				query.setScopeInArticle(3);
			}
			// Results are sorted newest first, and searchDocuments(0, rowsNum) asks for rowsNum
			// hits starting at the first.
			query.setSortType(SearchQueryNoSql.SEARCH_SORT_TIME_DESC);
			query.searchDocuments(0, rowsNum);
			Collection result = query.getArticleResult();
			log.debug("get relate article:"+keyword);
			Iterator iter = result.iterator(); 
			while (iter.hasNext()) {

				DataField df = (DataField) iter.next();
				int IsOutLink = 0;
				
				sb.append("<li>\n");
				
				if(isShowDate){
					sb.append("<span class=\"col_right\">");
					// Shows characters 5 to 9 of ModiTime, the same MM-dd cut the other builders
					// use.
					sb.append(df.getFieldValue("ModiTime").substring(5, 10));
					sb.append("</span>");
				}
				
				sb.append("<a href=\"");
				if(IsOutLink==1){
					sb.append(df.getFieldValue("OutLinkUrl"));
				} else {		
					sb.append(url+contextPath+df.getFieldValue("SavePath"));
				}
				sb.append("\" target=\"_blank\" title=\"");
				sb.append(df.getFieldValue("Title"));
				sb.append("\">");
				sb.append(df.getFieldValue("Title"));
				sb.append("</a>");
				sb.append("</li>\n");
			}
			
		} catch (Exception e){
			// Any exception, not only SQL ones, is logged, and the items built so far are
			// returned.
			log.error("Sql Exception Error:", e);
		}
		return sb.toString();	
	}
	
}
