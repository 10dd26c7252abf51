/*
 * Manages rows of t_teacher. Insert and update bind every column through prepared statements,
 * while deletes, hit and credit changes, lookups, filtered counts and paged lists build SQL text
 * for the AbstractDao helpers. getList_Limit and getTotalCount share the same optional filters, so
 * the count can drive paging of the list. Paging depends on DBUtils.getDatabaseType(), with
 * separate handling for types 11 and 15. The batch methods run one statement for each id given in
 * an array.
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

public class TeacherDaoImplJDBC extends AbstractDao {
	private static Log log = LogFactory.getLog(TeacherDaoImplJDBC.class);

	// escapes a value placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Doubles backslashes and single quotes so the value stays one literal; for example a'b
		// becomes a''b. Null input would throw, and each caller tests for null before calling.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Takes the first row of ids in descending order and returns that id plus one: a highest id of
	 * 7 gives 8. With no rows the result is 1.
	 */
	public int getLastId() {
		DataField df = null;
		int returnValue = 0;
		String sql = null;
		sql = "select id from t_teacher order by id desc";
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
	 * Binds the seventeen parameters to placeholders 1 to 17 in order. Photo and Fdesc are not
	 * parameters and are stored as empty strings; mod can set them later. Returns true only when
	 * one row is inserted; a SQLException is logged and gives false.
	 */
	public boolean add(String userid ,int teachtype ,int gradeid, int subjectid, String province, String city, String area, String foreinlan, String nationlan, String tutortype, String experience, String subject, String demons, String salary, String realname, String works, Timestamp moditime){
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		String sql=null;
		sql="insert into t_teacher(UserId,TeacherType,GradeId,SubjectId,Province,City,Area,ForLang,NationLang,TutorType,Experience,Subject,Demons,Salary,RealName,Works,PubDate,Photo,Fdesc)"
			+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";			
		
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			
			ps.setString(1, userid);
			ps.setInt(2, teachtype);
			ps.setInt(3, gradeid);
			ps.setInt(4, subjectid);
			ps.setString(5, province);	
			ps.setString(6, city);
			ps.setString(7, area);
			ps.setString(8, foreinlan);	
			ps.setString(9, nationlan);
			ps.setString(10, tutortype);
			ps.setString(11, experience);
			ps.setString(12, subject);	
			ps.setString(13, demons);
			ps.setString(14, salary);
			ps.setString(15, realname);
			ps.setString(16, works);	
			ps.setTimestamp(17, moditime);
			ps.setString(18, "");	
			ps.setString(19, "");
			
			if (ps.executeUpdate() != 1)
				returnValue = false;
		} catch (SQLException e) {
			log.error("add edu download error", e);
			returnValue = false;
		}finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	/**
	 * Unlike add, this also sets Photo and Fdesc from its arguments. The id is placeholder 20, so
	 * an id with no row gives zero updates and therefore false.
	 */
	public boolean mod(int id,String userid ,int teachtype ,int gradeid, int subjectid, String province, String city, String area, String foreinlan, String nationlan, String tutortype, String experience, String subject, String demons, String salary, String realname, String works, Timestamp moditime,String photo,String fdesc){
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		String sql=null;
		sql="update t_teacher set UserId=?,TeacherType=?,GradeId=?,SubjectId=?,Province=?,City=?,Area=?,ForLang=?,NationLang=?,TutorType=?,Experience=?,Subject=?,Demons=?,Salary=?,RealName=?,Works=?,PubDate=?,Photo=?,Fdesc=?"
			+" where id=?";				
		
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, userid);
			ps.setInt(2, teachtype);
			ps.setInt(3, gradeid);
			ps.setInt(4, subjectid);
			ps.setString(5, province);	
			ps.setString(6, city);
			ps.setString(7, area);
			ps.setString(8, foreinlan);	
			ps.setString(9, nationlan);
			ps.setString(10, tutortype);
			ps.setString(11, experience);
			ps.setString(12, subject);	
			ps.setString(13, demons);
			ps.setString(14, salary);
			ps.setString(15, realname);
			ps.setString(16, works);	
			ps.setTimestamp(17, moditime);
			ps.setString(18, photo);
			ps.setString(19, fdesc);
			ps.setInt(20, id);			
			
			if (ps.executeUpdate() != 1)
				returnValue = false;
		} catch (SQLException e) {
			log.error("add edu download error", e);
			returnValue = false;
		}finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	public boolean del(int id) throws ObjectNotFoundException, DatabaseException {
		return exe("delete from t_teacher where id=" + id);
	}
	
	public void upHits(int id) throws ObjectNotFoundException, DatabaseException {
		// The increment happens in the database, so the count is never read into Java and written
		// back.
		exe("update t_teacher set Hits=Hits+1 where id=" + id);
	}
	
	public void upCredit(int id,int val) throws ObjectNotFoundException, DatabaseException {
		// Credit is replaced by val, not added to.
		exe("update t_teacher set Credit="+val+" where id=" + id);
	}
	
	public Collection getList_Limit(int teachtype, int gradeid,int subjectid,String province,String city,int ischecked,int isrecommend,String key,int orderby, int currentpage, int pagesize) {
		// An orderby of 1 sorts by Hits, 2 sorts by Credit, and any other value sorts by id. The
		// sort is always descending.
		String ord="id";
		if(orderby==1)
			ord="Hits";
		if(orderby==2)
			ord="Credit";
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT ");
		// 11: SQL Server, paged with TOP: it takes the rows up to the end of the page, and the rows
		// before the page are skipped
		if (DBUtils.getDatabaseType() == 11) {
			// For page 3 of size 10 this is TOP 30, and getDataList_Limit_Normal then skips the
			// first 20.
			sql.append("TOP " + (currentpage * pagesize) + " ");
		}
		sql.append("id,UserId,RealName,TeacherType,Works,PubDate,Subject,Area,IsChecked,Credit from t_teacher where 1=1 ");	
		
		// Each filter is off at its "any" value: a negative teachtype, ischecked or isrecommend; a
		// zero or negative gradeid or subjectid; or a null province, city or key.
		if (teachtype>=0)
			sql.append(" and TeacherType="+teachtype );
		if (gradeid>0)
			sql.append(" and GradeId=" + gradeid);
		if (subjectid>0)
			sql.append(" and SubjectId=" + subjectid);
		if (province!=null)
			sql.append(" and Province='" + escapeSql(province)+"'");
		if (city!=null)
			sql.append(" and City='" + escapeSql(city)+"'");
		if (ischecked>=0)
			sql.append(" and IsChecked=" + ischecked);
		if (isrecommend>=0)
			sql.append(" and IsRecommend=" + isrecommend);
		// key matches any part of RealName.
		if (key!=null)
			sql.append(" and RealName like '%"+escapeSql(key)+"%'");
		
		sql.append(" order by " + ord +" desc");			
		
		// 15: MySQL, paged with LIMIT
		if (DBUtils.getDatabaseType() == 15) {
			// MySQL gets offset (currentpage-1)*pagesize and count pagesize, so page 3 of size 10
			// skips 20 rows and reads 10.
			return getDataList_mysqlLimit(sql.toString(), "id,UserId,RealName,TeacherType,Works,PubDate,Subject,Area,IsChecked,Credit", pagesize, (currentpage - 1) * pagesize);
		}
		// This line handles SQL Server, whose TOP already caps the rows, and every database type
		// other than 15.
		return getDataList_Limit_Normal(sql.toString(), "id,UserId,RealName,TeacherType,Works,PubDate,Subject,Area,IsChecked,Credit", pagesize, (currentpage - 1)*pagesize);
	}
	
	public DataField get(int id) {
		String sql = null, fields = null;
		// The same string is the select list and the set of field names handed to getFirstData.
		fields = "UserId,TeacherType,GradeId,SubjectId,Province,City,Area,ForLang,NationLang,TutorType,Experience,Subject,Demons,Salary,RealName,Works,Hits,IsChecked,IsRecommend,PubDate,Hits,IsChecked,IsRecommend,Credit,Photo,Fdesc";
		sql = "select " + fields + " from t_teacher where id=" + id;
		
		return getFirstData(sql, fields);
	}
	
	/**
	 * Must add exactly the filters of getList_Limit so that the total agrees with the paged rows.
	 * No ordering is added, since a count does not need one.
	 */
	public int getTotalCount(int teachtype, int gradeid,int subjectid,String province,String city,int ischecked,int isrecommend,String key) {
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT  count(*) FROM t_teacher where 1=1 ");	
			
		if (teachtype>=0)
			sql.append(" and TeacherType="+teachtype );
		if (gradeid>0)
			sql.append(" and GradeId=" + gradeid);
		if (subjectid>0)
			sql.append(" and SubjectId=" + subjectid);
		if (province!=null)
			sql.append(" and Province='" + escapeSql(province)+"'");
		if (city!=null)
			sql.append(" and City='" + escapeSql(city)+"'");
		if (ischecked>=0)
			sql.append(" and IsChecked=" + ischecked);
		if (isrecommend>=0)
			sql.append(" and IsRecommend=" + isrecommend);
		if (key!=null)
			sql.append(" and RealName like '%"+escapeSql(key)+"%'");
		
		return getDataCount(sql.toString());
	}
	
	public void batDel(String[] s) {
		bat("delete from t_teacher where id=?", s);
	}
	
	/**
	 * val goes into the statement text and each id in s fills the placeholder, so every listed
	 * teacher gets the same IsRecommend value.
	 */
	public void batRecommend(String[] s, int val) {
		bat("update t_teacher set IsRecommend=" + val + " where id=?", s);
	}

	public void batCheck(String[] s, int val) {
		// Follows the same pattern as batRecommend, applied to IsChecked.
		bat("update t_teacher set IsChecked=" + val + " where id=?", s);
	}
}
