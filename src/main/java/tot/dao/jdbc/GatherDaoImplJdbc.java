/*
 * Stores and reads rows of the t_gather table, where each row holds a title, a URL, an encoding,
 * three ids and pairs of start and end markers for lists, pages, titles, content, author and
 * source. addGather writes only the first six values and fills the rest with empty strings and
 * zeros, which modGather2 and modGather3 later set. Reads and deletes pass through helpers of
 * AbstractDao, while the insert and updates open their own connection through DBUtils and close it
 * in a finally block. Every write method reports failure as false rather than throwing.
 */
package tot.dao.jdbc;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.db.DBUtils;
import tot.exception.DatabaseException;
import tot.exception.ObjectNotFoundException;

public class GatherDaoImplJdbc extends AbstractDao {
	private static Log log = LogFactory.getLog(GatherDaoImplJdbc.class);

	
	/**
	 * Predicts the next id as the highest stored id plus one by asking for one row from offset 0
	 * of a descending id list; an empty table gives 1. For example, a highest id of 41 yields 42.
	 */
	public int getLastId(){
		DataField df=null;
		int returnValue = 0;
		String sql=null;
		sql="select id from t_gather order by id desc";
		Collection lists=this.getDataList_Limit_Normal(sql,"id",1,0);
		Iterator iter=lists.iterator();
		if(iter.hasNext()){
			df=(DataField)iter.next();
		}
		if (df != null) {
			returnValue = Integer.parseInt(df.getFieldValue("id"))+1;
		}else{
			returnValue=1;
		}
		return returnValue;
	}

	/**
	 * The same comma list serves as the select columns and as the field names read into the
	 * DataField, so both must stay in step when a column is added.
	 */
	public DataField getGather(int id) {
		String fieldArr = "id,Title,Url,Encode,ParentId,CategoryId,TemplateId,ListLabelStart,ListLabelEnd,ReplaceUrl,UrlFrom,UrlTo,ReplaceStr,PageSplitSet,PageStart,PageEnd,TitleStart,TitleEnd,ContentStart,ContentEnd,AuthorStart,AuthorEnd,FromStart,FromEnd";
		return getFirstData("select "+fieldArr+" from t_gather where id="+id,fieldArr);
	}
	
	public int getTotalCount() {
		String sql = "select count(*) from t_gather";
		return this.getDataCount(sql);
	}

	
	/**
	 * Returns true only when exactly one row was inserted; a SQLException is logged and turns into
	 * false.
	 */
	public boolean addGather(String title, String url, String encode,int parentid,int categoryid,int templateid) {
		Connection conn = null;
		PreparedStatement ps = null;			
		boolean returnValue = true;	
		String sql="insert into t_gather(Title,Url,Encode,ParentId,CategoryId,TemplateId,ListLabelStart,ListLabelEnd,ReplaceUrl,UrlFrom,UrlTo,ReplaceStr,PageSplitSet,PageStart,PageEnd,TitleStart,TitleEnd,ContentStart,ContentEnd ,AuthorStart,AuthorEnd,FromStart,FromEnd) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			conn = DBUtils.getConnection();			
			ps = conn.prepareStatement(sql);
			ps.setString(1, title);
			ps.setString(2, url);
			ps.setString(3, encode);
			ps.setInt(4,parentid);
			ps.setInt(5,categoryid);
			ps.setInt(6,templateid);
			// Columns 7 to 23 start blank: ReplaceUrl, PageStart and PageEnd get 0 and every other
			// marker column gets an empty string.
			ps.setString(7,"");
			ps.setString(8,"");
			ps.setInt(9,0);
			ps.setString(10,"");
			ps.setString(11,"");
			ps.setString(12,"");
			ps.setString(13,"");
			ps.setInt(14,0);
			ps.setInt(15,0);
			ps.setString(16,"");
			ps.setString(17,"");
			ps.setString(18,"");
			ps.setString(19,"");
			ps.setString(20,"");
			ps.setString(21,"");
			ps.setString(22,"");
			ps.setString(23,"");
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}
			
		} catch (SQLException e) {
			log.error("add gather error", e);
			returnValue = false;
		} finally {
			// Runs whether or not the insert failed, so the statement and connection are released
			// on every path.
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;	
	}
		
	/**
	 * Updates only the six basic columns; an id that matches no row updates 0 rows and returns
	 * false.
	 */
	public boolean modGather1(int id,String title, String url, String encode,int parentid,int categoryid,int templateid) {
		Connection conn = null;
		PreparedStatement ps = null;			
		boolean returnValue = true;	
		String sql="update t_gather set Title=?,Url=?,Encode=?,ParentId=?,CategoryId=?,TemplateId=? where id=?";		
		try {
			conn = DBUtils.getConnection();			
			ps = conn.prepareStatement(sql);
			ps.setString(1, title);
			ps.setString(2, url);
			ps.setString(3, encode);
			ps.setInt(4,parentid);
			ps.setInt(5,categoryid);
			ps.setInt(6,templateid);
			ps.setInt(7,id);
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}		
		} catch (SQLException e) {
			log.error("mod gather error", e);
			returnValue = false;
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}	
		return returnValue;
	}

	/**
	 * Sets the list, URL-replacement and paging columns of one row and returns false unless
	 * exactly one row changed.
	 */
	public boolean modGather2(int id,String listlabelstart,String listlabelend,int replaceurl,String urlfrom,String urlto,String replacestr,
		String pagesplitset,int pagestart,int pageend) {
		Connection conn = null;
		PreparedStatement ps = null;			
		boolean returnValue = true;	
		String sql="update t_gather set ListLabelStart=?,ListLabelEnd=?,ReplaceUrl=?,UrlFrom=?,UrlTo=?,ReplaceStr=?,"
				+"PageSplitSet=?,PageStart=?,PageEnd=? where id=?";		
		try {
			conn = DBUtils.getConnection();			
			ps = conn.prepareStatement(sql);
			// With database type code 10 the long text values are bound as character streams sized
			// by length(), so these strings must be non-null in that case or length() throws a
			// NullPointerException that the SQLException handler does not catch.
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(1,new StringReader(listlabelstart),listlabelstart.length());
			}else{
				ps.setString(1,listlabelstart);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(2,new StringReader(listlabelend),listlabelend.length());
			}else{
				ps.setString(2,listlabelend);
			}
			// Integer columns and the two URL strings are bound directly whatever the database
			// type.
			ps.setInt(3,replaceurl);
			ps.setString(4,urlfrom);
			ps.setString(5,urlto);
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(6,new StringReader(replacestr),replacestr.length());
			}else{
				ps.setString(6,replacestr);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(7,new StringReader(pagesplitset),pagesplitset.length());
			}else{
				ps.setString(7,pagesplitset);
			}
			ps.setInt(8,pagestart);
			ps.setInt(9,pageend);
			ps.setInt(10,id);
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}		
		} catch (SQLException e) {
			log.error("mod gather error", e);
			returnValue = false;
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}	
		return returnValue;
	}
	
	/**
	 * Sets the title, content, author and source marker columns, binding every string as a
	 * character stream under database type code 10 and as a plain string otherwise.
	 */
	public boolean modGather3(int id,String titlestart,String titleend,String contentstart,String contentend,String authorstart,String authorend
			,String fromstart,String fromend) {
		Connection conn = null;
		PreparedStatement ps = null;			
		boolean returnValue = true;	
		String sql="update t_gather set TitleStart=?,TitleEnd=?,ContentStart=?,ContentEnd=?,"
				+"AuthorStart=?,AuthorEnd=?,FromStart=?,FromEnd=? where id=?";		
		try {
			conn = DBUtils.getConnection();			
			ps = conn.prepareStatement(sql);
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(1,new StringReader(titlestart),titlestart.length());
			}else{
				ps.setString(1,titlestart);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(2,new StringReader(titleend),titleend.length());
			}else{
				ps.setString(2,titleend);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(3,new StringReader(contentstart),contentstart.length());
			}else{
				ps.setString(3,contentstart);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(4,new StringReader(contentend),contentend.length());
			}else{
				ps.setString(4,contentend);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(5,new StringReader(authorstart),authorstart.length());
			}else{
				ps.setString(5,authorstart);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(6,new StringReader(authorend),authorend.length());
			}else{
				ps.setString(6,authorend);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(7,new StringReader(fromstart),fromstart.length());
			}else{
				ps.setString(7,fromstart);
			}
			if (DBUtils.getDatabaseType() == 10){
				ps.setCharacterStream(8,new StringReader(fromend),fromend.length());
			}else{
				ps.setString(8,fromend);
			}
			ps.setInt(9,id);
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}		
		} catch (SQLException e) {
			log.error("mod gather error", e);
			returnValue = false;
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}	
		return returnValue;
	}

	/**
	 * Deletion goes through the inherited exe helper, so its result and exceptions are those of
	 * AbstractDao.
	 */
	public boolean delGather(int id) throws ObjectNotFoundException, DatabaseException {
			return this.exe("delete from t_gather where id="+id);
	}
	
	/**
	 * Returns one page of id, Title and Url, where currentpage counts from 1 and the row offset is
	 * (currentpage - 1) * pagesize; page 3 with a size of 10 skips 20 rows.
	 */
	public Collection getGatherList_Limit(int currentpage, int pagesize){
		// Database type code 15 pages through getDataList_mysqlLimit with a size and offset.
		if (DBUtils.getDatabaseType() == 15){
			StringBuffer sql = new StringBuffer();
			sql.append("select id,Title,Url from t_gather");
			return this.getDataList_mysqlLimit(sql.toString(), "id,Title,Url", pagesize,
					(currentpage - 1) * pagesize);
		}else if (DBUtils.getDatabaseType() == 11){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT TOP ");
			sql.append(pagesize);
			sql.append(" id,Title,Url FROM t_gather WHERE (id <=");
			sql.append("(SELECT MIN(id) FROM (SELECT TOP ");
			sql.append((currentpage - 1) * pagesize + 1);
			sql.append(" id  FROM t_gather");
			sql.append(" ORDER BY id DESC) AS t))");
			sql.append(" ORDER BY id DESC");
			return this.getData(sql.toString(), "id,Title,Url");
		}else{
			StringBuffer sql = new StringBuffer();
			sql.append("select id,Title,Url from t_gather");
			return this.getDataList_Limit_Normal(sql.toString(), "id,Title,Url", pagesize,
					(currentpage - 1) * pagesize);
		}
	}

}
