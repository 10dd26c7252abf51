/*
 * Stores, edits, lists, counts and updates question records in t_ask through AbstractDao helpers
 * and direct JDBC. add and mod bind values with prepared statements and report success only when
 * exactly one row changes. The list and count queries are built by string concatenation. Numeric
 * filters are appended directly, and the search key goes through escapeSql. Paging takes a 1-based
 * page number, and its form depends on the database type reported by DBUtils. Batch and single-row
 * updates change Status, IsRecommend, IsPerfect, Hits and reply fields in place.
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

public class AskDaoImplJDBC extends AbstractDao{

    private static Log log = LogFactory.getLog(AskDaoImplJDBC.class);

    /**
     * Doubles single quotes, plus backslashes on MySQL, for values placed in quoted literals. For
     * example, it's becomes it''s. Null stays null.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        boolean mysql = DBUtils.getDatabaseType() == 15;
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            } else if (c == '\\' && mysql) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Reads only the first row of ids sorted descending and returns that id plus one. If the
     * highest id is 41, the result is 42. An empty table yields 1.
     */
    public int getLastId() {
        DataField df = null;
        int returnValue =0;
        String sql =null;
        sql = "select id from t_ask order by id desc";
            
        Collection lists = this.getDataList_Limit_Normal(sql,"id",1,0);
        Iterator iter = lists.iterator();
        if(iter.hasNext()){
            df = (DataField)iter.next();
        }
		if (df != null) {
        	returnValue = (Integer.parseInt(df
        			.getFieldValue("id")))+1;
        } else {
            returnValue =1;
        }
        return returnValue;
    }
    
    /**
     * New questions always start with IsRecommend and IsPerfect set to 0, and ReplyUser set to an
     * empty string. The caller supplies hits and status.
     */
    public boolean add(int categoryid,int gradeid,int subjectid,String userid,String title,String content,String attach,
                            Timestamp moditime,int hits,int paynum,int status){
        Connection conn = null;
        PreparedStatement ps = null;
        boolean returnValue = true;
        String sql =
                "insert into t_ask(CategoryId,GradeId,SubjectId,UserId,Title,Content,Attach,"+
                "PubDate,Hits,ReplyUser,PayNum,Status,IsRecommend,IsPerfect) values(?,?,?,?,?,?,?,?,?,?,?,?,0,0)";
        try {
            conn = DBUtils.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1,categoryid);
            ps.setInt(2,gradeid);
            ps.setInt(3,subjectid);
            ps.setString(4,userid);
            ps.setString(5,title);
            ps.setString(6,content);
            ps.setString(7,attach);
            ps.setTimestamp(8,moditime);
            ps.setInt(9,hits);
            ps.setString(10,"");
            ps.setInt(11,paynum);
            ps.setInt(12,status);
            // Any affected-row count other than one is reported as failure.
            if (ps.executeUpdate() != 1){
                returnValue = false;
            }
        } catch (SQLException e) {
            log.error("add ask error",e);
            returnValue = false;
            // Returning here still runs the finally block, so the statement and connection are
            // closed on both the success and error paths.
            return returnValue;
        } finally {
            DBUtils.closePrepareStatement(ps);
            DBUtils.closeConnection(conn);
        }
        return returnValue;
    }
    
    
    /**
     * Overwrites every editable column of the row with the given id, including ReplyUser, which is
     * written as an empty string. It returns false when no row has that id, because executeUpdate
     * then reports zero rows.
     */
    public boolean mod(int id,int categoryid,int gradeid,int subjectid,
                            String userid,String title,String content
                            ,String attach,Timestamp moditime,int hits,int paynum,int status){
        Connection conn = null;
        PreparedStatement ps = null;
        boolean returnValue = true;
        
        String sql =
                "update t_ask set CategoryId=?,GradeId=?,SubjectId=?,UserId=?,Title=?,Content=?,Attach=?,"+
        			"PubDate=?,Hits=?,ReplyUser=?,PayNum=?,Status=? where id=?";
        try {
            conn = DBUtils.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1,categoryid);
            ps.setInt(2,gradeid);
            ps.setInt(3,subjectid);
            ps.setString(4,userid);
            ps.setString(5,title);
            ps.setString(6,content);
            ps.setString(7,attach);
            ps.setTimestamp(8,moditime);
            ps.setInt(9,hits);
            ps.setString(10,"");
            ps.setInt(11,paynum);
            ps.setInt(12,status);
            // The id is bound last because it fills the WHERE placeholder after the twelve SET
            // values.
            ps.setInt(13,id);
            if (ps.executeUpdate() != 1){
                returnValue = false;
            }
        } catch (SQLException e) {
            log.error("mod ask error",e);
            returnValue = false;
            return returnValue;
        } finally {
            DBUtils.closePrepareStatement(ps);
            DBUtils.closeConnection(conn);
        }
        return returnValue;
    }
    
	public Collection getList(int categoryid,int gradeid,int subjectid, int status, String key,
			int orderby,int isrecommend,int isperfect, int currentpage, int pagesize) {
        String ord = "id";
        // Order code 1 sorts by Hits, 2 sorts by JoinNum, and any other value sorts by id. Every
        // sort is descending.
        if(orderby==1){
            ord = "Hits";
        }
        if(orderby==2){
            ord = "JoinNum";
        }
        
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT ");
        // 11: SQL Server. TOP takes the rows up to the end of the page; the rows before it are skipped
        if (DBUtils.getDatabaseType() == 11) {
            sql.append("TOP " + (currentpage * pagesize) + " ");
        }
        sql.append("t_ask.id as eid,t_ask.Title as etitle,t_ask.UserId as tuid,t_ask.Attach,"+
        					"t_ask.PubDate,t_ask.Hits,ReplyUser,ReplyNum,PayNum,Status,t_category.Title as ctitle,t_edu_grade.Title as gtitle,t_edu_subject.Title as stitle "+
        					"FROM t_ask,t_category,t_edu_grade,t_edu_subject where t_ask.CategoryId=t_category.id " +
        						" and t_ask.GradeId=t_edu_grade.id and t_ask.SubjectId=t_edu_subject.id");
        // A zero or negative category, grade or subject id means no filter on that column.
        if(categoryid>0){
        	sql.append(" and t_ask.CategoryId="+ categoryid);
        }
        if(gradeid>0){
        	sql.append(" and t_ask.GradeId="+ gradeid);
        }
        if(subjectid>0){
        	sql.append(" and t_ask.SubjectId="+ subjectid);
        }
        // Status, IsRecommend and IsPerfect are filtered whenever the value is zero or more, so 0
        // is a real filter value and a negative value such as -1 disables the filter.
        if(status>=0){
        	sql.append(" and t_ask.Status="+ status);
        }
        if(isrecommend>=0){
        	sql.append(" and t_ask.IsRecommend="+ isrecommend);
        }
        if(isperfect>=0){
        	sql.append(" and t_ask.IsPerfect="+ isperfect);
        }
        // A null key skips the title search, while an empty key still adds like '%%'.
        if (key != null) {
            sql.append(" and t_ask.Title like '%" + escapeSql(key) + "%'");
        }
        sql.append(" order by t_ask."+ ord+" desc");
        // 15: MySQL
        if (DBUtils.getDatabaseType() == 15){
            // The offset is the number of rows before the requested page. For page 3 with 10 rows
            // per page, it is (3-1)*10 = 20.
            return this.getDataList_mysqlLimit(sql.toString(),
                    "id,Title,UserId,Attach,PubDate,Hits,ReplyUser,ReplyNum,PayNum,Status,Category,Grade,Subject", pagesize,
                    ((currentpage - 1) * pagesize));
        }
        // Non-MySQL databases use the same page size and offset through the general limit helper.
        return getDataList_Limit_Normal(sql.toString(),
                "id,Title,UserId,Attach,PubDate,Hits,ReplyUser,ReplyNum,PayNum,Status,Category,Grade,Subject", pagesize,((currentpage -
                1) * pagesize));
	}
	
	/**
	 * Returns the raw stored columns, including the three ids, for the row with the given id.
	 */
	public DataField get(int id){
        String fields = "CategoryId,GradeId,SubjectId,UserId,Title,Content,Attach,PubDate,Hits,ReplyUser,PayNum,Status";
        return getFirstData("select " + fields + " from t_ask where id=" + id, fields);
    }
    
    /**
     * Joins the category, grade and subject tables to select their titles. A question whose
     * category, grade or subject row does not exist returns no data.
     */
    public DataField getShow(int id) {
        String fields =
        "UserId,Title,Content,Attach,PubDate,Hits,ReplyUser,PayNum,Status,CategoryId,GradeId,SubjectId";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT t_ask.UserId,t_ask.Title,t_ask.Content,t_ask.Attach,t_ask.PubDate,Hits,ReplyUser,PayNum,Status,"+
        				"t_category.Title as ctitle,t_edu_grade.Title as gtitle,t_edu_subject.Title as stitle "+
					    " FROM t_ask,t_category,t_edu_grade,t_edu_subject where t_ask.CategoryId=t_category.id " +
					    " and t_ask.GradeId=t_edu_grade.id and t_ask.SubjectId=t_edu_subject.id and t_ask.id="+ id);
        return getFirstData(sql.toString(), fields);
    }
    
    /**
     * Uses the same filter rules as getList: ids above 0, flags at 0 or more, and a non-null key.
     * Unlike getList, it joins only t_category.
     */
    public int getTotalCount(int categoryid,int gradeid,int subjectid, int status,String key,
														int isrecommend,int isperfect) {
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT  count(*) FROM t_ask,t_category where t_ask.CategoryId=t_category.id");
		
		if(categoryid>0){
        	sql.append(" and t_ask.CategoryId="+ categoryid);
        }
        if(gradeid>0){
        	sql.append(" and t_ask.GradeId="+ gradeid);
        }
        if(subjectid>0){
        	sql.append(" and t_ask.SubjectId="+ subjectid);
        }
        if(status>=0){
        	sql.append(" and t_ask.Status="+ status);
        }
        if(isrecommend>=0){
        	sql.append(" and t_ask.IsRecommend="+ isrecommend);
        }
        if(isperfect>=0){
        	sql.append(" and t_ask.IsPerfect="+ isperfect);
        }
		if (key != null) {
		    sql.append(" and t_ask.Title like '%" + escapeSql(key) + "%'");
		}
		return getDataCount(sql.toString());
	}

    /**
     * Each statement has one id placeholder, and bat is given the array of id strings.
     */
    public void batDel(String [] s){
        bat("delete from t_ask where id=?",s);
    }
    
    /**
     * val is an int, so appending it to the statement text adds only digits.
     */
    public void batStatus(String [] s,int val){
        bat("update t_ask set Status="+val+" where id=?",s);
    }
    
    public void batRecommend(String [] s,int val){
        bat("update t_ask set IsRecommend="+val+" where id=?",s);
    }
    
    public void batPerfect(String [] s,int val){
        bat("update t_ask set IsPerfect="+val+" where id=?",s);
    }
    
    public boolean del(int id) throws ObjectNotFoundException, DatabaseException {
        return exe("delete from t_ask where id=" + id);
    }

    /**
     * The increment happens inside the UPDATE itself, so no read of the current value is needed
     * first.
     */
    public void upHits(int id) throws ObjectNotFoundException, DatabaseException {
        exe("update t_ask set Hits=Hits+1 where id=" + id);
    }
    public void upStatus(int id,int val) throws ObjectNotFoundException, DatabaseException {
        exe("update t_ask set Status="+val+" where id=" + id);
    }
    /**
     * userid is escaped because it is placed inside a quoted literal, while id is an int appended
     * directly.
     */
    public void upReplyUser(int id,String userid) throws ObjectNotFoundException, DatabaseException {
        exe("update t_ask set ReplyUser='"+escapeSql(userid) +"' where id=" + id);
    }
    public void upReplyNum(int id) throws ObjectNotFoundException, DatabaseException {
        exe("update t_ask set ReplyNum=ReplyNum+1 where id=" + id);
    }
}
