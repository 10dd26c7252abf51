/*
 * Reads and writes news rows in t_tutornews through the data helpers inherited from AbstractDao,
 * while add and mod open their own prepared statements on connections from DBUtils. getList_Limit
 * and getTotalCount build the same optional category and title filters, so a page of rows and its
 * total count describe the same set. getLastId derives the next id from the highest stored one.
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

public class TutorNewsDaoImplJDBC extends AbstractDao {
	
	private static Log log = LogFactory.getLog(TutorNewsDaoImplJDBC.class);

	public TutorNewsDaoImplJDBC()
	{}
	/**
	 * Computes the next id as the highest stored id plus one, or 1 for an empty table: with ids 3,
	 * 7 and 41 stored, the descending query puts 41 first and the method returns 42. The arguments
	 * 1 and 0 sit where the paging calls pass page size and offset, so only the top row is asked
	 * for.
	 */
	public int getLastId()
	{
		DataField df=null;
		int returnValue=0;
		String sql=null;
		sql="select id from t_tutornews order by id desc";
		Collection lists=getDataList_Limit_Normal(sql,"id",1,0);
		Iterator iter=lists.iterator();
		if(iter.hasNext())
		{
			df=(DataField)iter.next();
		}
		if(df!=null)
			returnValue=Integer.parseInt(df.getFieldValue("id"))+1;
		else
			returnValue=1;
		return returnValue;
	}

	/**
	 * Returns false when the insert touches a row count other than one or the database refuses it.
	 */
	public boolean add(int cid,String title,String f_from,String f_editor,String f_img,Timestamp f_date,int f_hits,String f_content)
	{
		Connection conn=null;
		PreparedStatement ps=null;
		boolean returnValue=true;
		String sql="insert into t_tutornews(Cid,Title,F_from,F_editor,F_img,F_date,F_hits,F_content) values(?,?,?,?,?,?,?,?)";
		try
		{
			// The statement and connection are closed in finally whether the insert succeeds,
			// touches the wrong row count or throws.
			conn=DBUtils.getConnection();
			ps=conn.prepareStatement(sql);
			ps.setInt(1, cid);
			ps.setString(2, title);
			ps.setString(3, f_from);
			ps.setString(4, f_editor);
			ps.setString(5, f_img);
			ps.setTimestamp(6, f_date);
			ps.setInt(7, f_hits);
			ps.setString(8, f_content);
			if(ps.executeUpdate()!=1)
				returnValue=false;
		}
		catch(SQLException e)
		{
			log.error("add starteacher error",e);
			returnValue=false;
		}
		finally
		{
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}

	/**
	 * Same result rules as add: false when the update matches zero or several rows or is refused.
	 */
	public boolean mod(int id,int cid,String title,String f_from,String f_editor,String f_img,Timestamp f_date,int f_hits,String f_content)
	{
		Connection conn=null;
		PreparedStatement ps=null;
		boolean returnValue=true;
		String sql="update t_tutornews set Cid=?,Title=?,F_from=?,F_editor=?,F_img=?,F_date=?,F_hits=?,F_content=? where id=?";
		try
		{
			conn=DBUtils.getConnection();
			ps=conn.prepareStatement(sql);
			ps.setInt(1, cid);
			ps.setString(2, title);
			ps.setString(3, f_from);
			ps.setString(4, f_editor);
			ps.setString(5, f_img);
			ps.setTimestamp(6,f_date);
			ps.setInt(7, f_hits);
			ps.setString(8, f_content);
			// The id is bound last because its placeholder is the one in the where clause, after
			// the eight column values.
			ps.setInt(9,id);
			if(ps.executeUpdate()!=1)
				returnValue=false;
		}
		catch(SQLException e)
		{
			log.error("mod starteacher error",e);
			returnValue=false;
		}
		finally
		{
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	public boolean del(int id) throws ObjectNotFoundException,DatabaseException
	{
		return exe("delete from t_tutornews where id="+id);
	}
	public DataField get(int id)
	{
		String fields="Cid,Title,F_from,F_editor,F_img,F_date,F_hits,F_content";
		String sql="select "+fields+" from t_tutornews where id="+id;
		return getFirstData(sql,fields);
	}
	/**
	 * Each filter is optional: a cid of zero or less skips the category test and a null title
	 * skips the title test, while an empty title yields like '%%' and matches every non-null
	 * title. The offset comes from the page number: page 3 with pagesize 10 skips 20 rows.
	 */
	public Collection getList_Limit(int cid,String title,int currentpage,int pagesize)
	{
		String fields="id,Title,F_from,F_editor,F_img,F_date,F_hits";
		// The always-true where 1=1 lets each filter be appended with a leading and, whichever of
		// them are present.
		String sql="select "+fields+" from t_tutornews where 1=1";
		if(cid>0)
		{
			sql+=" and Cid="+cid;
		}
		if(title!=null)
		{
			// A quote in the title, as in it's, becomes it''s and stays inside the pattern
			// literal; percent and underscore signs are not escaped and still act as wildcards.
			sql+=" and Title like '%"+escapeSql(title)+"%'";
		}
		return getDataList_mysqlLimit(sql,fields,pagesize, (currentpage - 1) * pagesize);
	}
	/**
	 * Applies exactly the same filters as getList_Limit, so the count matches the rows its pages
	 * are drawn from.
	 */
	public int getTotalCount(int cid,String title)
	{
		String sql="select count(*) from t_tutornews where 1=1";
		if(cid>0)
		{
			sql+=" and Cid="+cid;
		}
		if(title!=null)
		{
			sql+=" and Title like '%"+escapeSql(title)+"%'";
		}
		return getDataCount(sql);
	}
	/**
	 * Each string in s is an id for the one-placeholder delete statement.
	 */
	public void batDel(String[] s)
	{
		bat("delete from t_tutornews where id=?",s);
	}
	// escapes backslashes and quotes for use inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value.replace("\\","\\\\").replace("'","''");
	}
}
