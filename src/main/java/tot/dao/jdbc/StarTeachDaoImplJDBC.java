/*
 * Keeps teacher profile rows in t_starteacher. Insert and update bind all columns through prepared
 * statements, while delete, lookup, filtered counting and paged listing build SQL text for the
 * AbstractDao helpers. getList_Limit and getTotalCount add the same optional filters in the same
 * way, so a page of rows agrees with the total used for paging. String filters pass through
 * escapeSql before they are quoted. The batch methods apply one statement to each id in an array.
 */
package tot.dao.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.db.DBUtils;
import tot.exception.DatabaseException;
import tot.exception.ObjectNotFoundException;

public class StarTeachDaoImplJDBC extends AbstractDao {
	private static Log log = LogFactory.getLog(StarTeachDaoImplJDBC.class);

	// escapes a value placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Single quotes are doubled, so a value like O'Neil becomes O''Neil and stays inside the
		// literal. A null value would throw, so each caller tests for null first.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Reads only the first row of ids sorted in descending order and returns one more than that
	 * id. With a highest id of 41 the result is 42; an empty table gives 1.
	 */
	public int getLastId() {
		DataField df = null;
		int returnValue = 0;
		String sql = null;
		sql = "select id from t_starteacher order by id desc";
		Collection lists = getDataList_Limit_Normal(sql, "id", 1, 0);
		for (Iterator iter = lists.iterator(); iter.hasNext();) {
			df = (DataField) iter.next();
			break;
		}
		if (df != null) {
			returnValue = Integer.parseInt(df.getFieldValue("id")) + 1;
		} else
			returnValue = 1;
		return returnValue;
	}
	
	/**
	 * Parameters bind in order to placeholders 1 to 11. Returns true only when one row is
	 * inserted; a SQLException is logged and gives false.
	 */
	public boolean add(String title ,String subject ,String photo ,String company ,String begoodat ,String honour ,String resume ,String qq, int ischeck,
						Timestamp moddate, String area){
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		String sql=null;
		sql="insert into t_starteacher(Title,Subject,Photo,Company,BeGoodAt,Honour,Resume,QQ,IsCheck,ModDate,Area)"
			+" values(?,?,?,?,?,?,?,?,?,?,?)";	
		
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			
			ps.setString(1, title);
			ps.setString(2, subject);
			ps.setString(3, photo);
			ps.setString(4, company);
			ps.setString(5, begoodat);
			ps.setString(6, honour);
			ps.setString(7, resume);
			ps.setString(8, qq);
			ps.setInt(9, ischeck);	
			ps.setTimestamp(10, moddate);
			ps.setString(11, area);
			
			if (ps.executeUpdate() != 1)
				returnValue = false;
		} catch (SQLException e) {
			log.error("add starteacher error", e);
			returnValue = false;
		}finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	/**
	 * The id is bound last as placeholder 12, so an unknown id updates nothing and returns false.
	 */
	public boolean mod(int id,String title ,String subject ,String photo ,String company ,String begoodat ,String honour ,String resume ,String qq,int ischeck,Timestamp moddate,String area){
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		String sql=null;
		sql="update t_starteacher set Title=?,Subject=?,Photo=?,Company=?,BeGoodAt=?,Honour=?,Resume=?,QQ=?,IsCheck=?,ModDate=?,Area=?" +
			" where id=?";				
		
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			
			ps.setString(1, title);
			ps.setString(2, subject);
			ps.setString(3, photo);
			ps.setString(4, company);
			ps.setString(5, begoodat);
			ps.setString(6, honour);
			ps.setString(7, resume);
			ps.setString(8, qq);
			ps.setInt(9, ischeck);	
			ps.setTimestamp(10, moddate);
			ps.setString(11, area);
			ps.setInt(12, id);
			
			if (ps.executeUpdate() != 1)
				returnValue = false;
		} catch (SQLException e) {
			log.error("mod starteacher error", e);
			returnValue = false;
		}finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	public boolean del(int id) throws ObjectNotFoundException, DatabaseException {
		return exe("delete from t_starteacher where id=" + id);
	}

	public DataField get(int id) {
		String sql = null, fields = null;

		fields = "Title,Subject,Photo,Company,BeGoodAt,Honour,Resume,QQ,IsCheck,ModDate,Area";
		sql = "select " + fields + " from t_starteacher where id=" + id;
		
		return getFirstData(sql, fields);
	}
	
	public Collection getList_Limit(int ischeck, String title, String subject, int currentpage, int pagesize) {
		String sql=null;
		String fields="id,Title,Subject,Photo,Company,QQ,IsCheck,ModDate,Area";
		
		// "where 1=1" lets each optional filter be appended as " and ..." whether or not an
		// earlier one was added.
		sql="select "+fields+" from t_starteacher where 1=1";
		// A negative ischeck turns this filter off, and a null title or subject turns its own
		// filter off. Title matches any substring, while subject must match exactly.
		if(ischeck>=0)
			sql=sql+" and IsCheck="+ischeck;
		if(title !=null)
			sql=sql+" and Title like '%"+escapeSql(title)+"%'";
		if(subject !=null)
			sql=sql+" and Subject ='"+escapeSql(subject)+"'";
		
		// The offset is counted in rows: page 2 of size 20 starts after 20 rows.
		return getDataList_mysqlLimit(sql, fields, pagesize, (currentpage - 1) * pagesize);
	}

	/**
	 * Must keep the same filters as getList_Limit so that the total matches the listed rows.
	 */
	public int getTotalCount(int ischeck,String title,String subject) {
		String sql = "select count(*) from t_starteacher where 1=1";
		
		if(ischeck>=0)
			sql=sql+" and IsCheck="+ischeck;
		if(title !=null)
			sql=sql+" and Title like '%"+escapeSql(title)+"%'";
		if(subject !=null)
			sql=sql+" and Subject ='"+escapeSql(subject)+"'";
		
		return getDataCount(sql);
	}
	
	/**
	 * val is written into the statement text and each id in s is bound to the placeholder, so
	 * every listed row gets the same IsCheck value.
	 */
	public void batCheck(String[] s, int val) {
		bat("update t_starteacher set IsCheck=" + val + " where id=?", s);
	}
	
	public void batDel(String[] s) {
		bat("delete from t_starteacher where id=?", s);
	}
}
