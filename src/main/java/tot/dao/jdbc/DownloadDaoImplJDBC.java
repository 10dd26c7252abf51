/*
 * Stores, edits, lists, counts and updates download entries in t_download, joining t_category to
 * show category titles. add and mod use prepared statements and succeed only when exactly one row
 * changes, logging and returning false on an SQLException. Listing and counting build SQL text
 * from filters, and the search key is escaped by escapeSql. Paging takes a 1-based page number,
 * and its form depends on the database type from DBUtils. Single and batch calls adjust Hits and
 * IsRecommend, or delete rows.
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

public class DownloadDaoImplJDBC extends AbstractDao{

    private static Log log = LogFactory.getLog(DownloadDaoImplJDBC.class);

    /**
     * Doubles single quotes, and also backslashes when the database type is MySQL. Null returns
     * null.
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
     * Returns the highest id plus one, taken from the first row of a descending sort, or 1 when
     * the table is empty. For a highest id of 7, it returns 8.
     */
    public int getLastId() {
        DataField df = null;
        int returnValue =0;
        String sql =null;
        sql = "select id from t_download order by id desc";
            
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
     * Hits is fixed at 1 for each new row. The other thirteen columns come from the arguments in
     * placeholder order.
     */
    public boolean add(String title,String viewimg,int categoryid,String fdesc,String content,
						                String vtype,String softlan,int stars,String vurl,Timestamp moditime,
						                String author,String filelen,int isrecommen){
        Connection conn = null;
        PreparedStatement ps = null;
        boolean returnValue = true;
        String sql =
                "insert into t_download(Title,ViewImg,CategoryId,Fdesc,Content,"+
                						"Vtype,SoftLan,Stars,Vurl,ModiTime,Author,"+
                						"FileLen,IsRecommend,Hits) values(?,?,?,?,?,?,?,?,?,?,?,?,?,1)";
        try {
            conn = DBUtils.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1,title);
            ps.setString(2,viewimg);
            ps.setInt(3,categoryid);
            ps.setString(4,fdesc);
            ps.setString(5,content);
            ps.setString(6,vtype);
            ps.setString(7,softlan);
            ps.setInt(8,stars);
            ps.setString(9,vurl);
            ps.setTimestamp(10,moditime);
            ps.setString(11,author);
            ps.setString(12,filelen);
            ps.setInt(13,isrecommen);
            // Zero or several affected rows both count as failure. An SQLException also yields
            // false after being logged, and the finally block still closes the statement and
            // connection.
            if (ps.executeUpdate() != 1){
                returnValue = false;
            }
        } catch (SQLException e) {
            log.error("add  download error",e);
            returnValue = false;
            return returnValue;
        } finally {
            DBUtils.closePrepareStatement(ps);
            DBUtils.closeConnection(conn);
        }
        return returnValue;
    }
    
    
    /**
     * Rewrites thirteen columns but leaves Hits unchanged. It returns false when no row has the
     * given id.
     */
    public boolean mod(int id,String title,String viewimg,int categoryid,
                            String fdesc,String content,String vtype
                            ,String softlan,int stars,String vurl,
                            Timestamp moditime,String author,String filelen,int isrecommen){
        Connection conn = null;
        PreparedStatement ps = null;
        boolean returnValue = true;
        
        String sql =
                "update t_download set Title=?,ViewImg=?,CategoryId=?,Fdesc=?,Content=?,"+
        			"Vtype=?,SoftLan=?,Stars=?,Vurl=?,ModiTime=?,"+
        			"Author=?,FileLen=?,IsRecommend=? where id=?";
        try {
            conn = DBUtils.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1,title);
            ps.setString(2,viewimg);
            ps.setInt(3,categoryid);
            ps.setString(4,fdesc);
            ps.setString(5,content);
            ps.setString(6,vtype);
            ps.setString(7,softlan);
            ps.setInt(8,stars);
            ps.setString(9,vurl);
            ps.setTimestamp(10,moditime);
            ps.setString(11,author);
            ps.setString(12,filelen);
            ps.setInt(13,isrecommen);
            // The id fills the fourteenth placeholder, the one in the WHERE clause.
            ps.setInt(14,id);
            if (ps.executeUpdate() != 1){
                returnValue = false;
            }
        } catch (SQLException e) {
            log.error("mod  download error",e);
            returnValue = false;
            return returnValue;
        } finally {
            DBUtils.closePrepareStatement(ps);
            DBUtils.closeConnection(conn);
        }
        return returnValue;
    }
    
    public boolean del(int id) throws ObjectNotFoundException, DatabaseException {
        return exe("delete from t_download where id=" + id);
    }

    public void upHits(int id) throws ObjectNotFoundException, DatabaseException {
        exe("update t_download set Hits=Hits+1 where id=" + id);
    }
 
    
	/**
	 * Order code 1 sorts by Hits, 2 sorts by JoinNum, and anything else sorts by id, always
	 * descending.
	 */
	public Collection getList_Limit(int categoryid, int isrecommend,String key,
			int orderby, int currentpage, int pagesize) {
        String ord = "id";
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
        sql.append("t_download.id as eid,t_download.Title as etitle,t_download.Hits,"+
        					"t_download.ViewImg,Fdesc,Author,FileLen,IsRecommend,Stars,SoftLan,t_category.Title as ctitle FROM t_download," +
        					"t_category where t_download.CategoryId=t_category.id ");
        if(categoryid>0){
        	sql.append(" and t_download.CategoryId="+ categoryid);
        }
        // Unlike the question list, isrecommend filters only when it is above 0, so 0 and negative
        // values both mean no filter.
        if(isrecommend>0){
        	sql.append(" and t_download.IsRecommend="+ isrecommend);
        }
        if (key != null) {
            sql.append(" and t_download.Title like '%" + escapeSql(key) + "%'");
        }
        sql.append(" order by t_download."+ ord+" desc");
        // 15: MySQL
        if (DBUtils.getDatabaseType() == 15){
            // The offset skips the earlier pages. Page 2 with 15 rows per page gives (2-1)*15 =
            // 15.
            return this.getDataList_mysqlLimit(sql.toString(),
                    "id,Title,Hits,ViewImg,Fdesc,Author,FileLen,IsRecommend,Stars,SoftLan,CategoryTitle", pagesize,
                    ((currentpage - 1) * pagesize));
        }
        // The same page size and offset go to the general limit helper when the database is not
        // MySQL.
        return getDataList_Limit_Normal(sql.toString(),
                "id,Title,Hits,ViewImg,Fdesc,Author,FileLen,IsRecommend,Stars,SoftLan,CategoryTitle", pagesize,((currentpage -
                1) * pagesize));
	}
	
	/**
	 * Returns the stored columns for editing, with the category as its id rather than its title.
	 */
	public DataField get(int id){
        String fields = "Title,ViewImg,CategoryId,Fdesc,Content,Vtype,SoftLan,Stars,Vurl,ModiTime,Author,"+
        		"FileLen,IsRecommend,Hits";
        return getFirstData("select " + fields + " from t_download where id=" + id, fields);
    }
    
    /**
     * Title is aliased because t_category also has a Title column, which this query selects as
     * ctitle. The query returns no row when the download's category row is missing.
     */
    public DataField getShow(int id) {
        String fields ="Title,ViewImg,Fdesc,Content,Vtype,SoftLan,Stars,Vurl,ModiTime,Author,"+
							        		"FileLen,IsRecommend,Hits,CategoryId";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT t_download.Title as etitle,t_download.ViewImg,Fdesc,Content,Vtype,SoftLan,Stars,"+
    									"Vurl,t_download.ModiTime as emoditime,"+
							        		"t_download.Author,FileLen,IsRecommend,Hits,t_category.Title as ctitle "+
					    					 "FROM t_download,t_category where t_download.CategoryId=t_category.id " +
					    					 " and t_download.id="+ id);
        return getFirstData(sql.toString(), fields);
    }
    
    /**
     * Uses the same filters as getList_Limit, with category and recommend values applied only
     * above 0, so the count matches the listed rows.
     */
    public int getTotalCount(int categoryid,int isrecommend,String key) {
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT  count(*) FROM t_download,t_category where t_download.CategoryId=t_category.id");
		
		if(categoryid>0){
        	sql.append(" and t_download.CategoryId="+ categoryid);
        }
        if(isrecommend>0){
        	sql.append(" and t_download.IsRecommend="+ isrecommend);
        }
		if (key != null) {
		    sql.append(" and t_download.Title like '%" + escapeSql(key) + "%'");
		}
		return getDataCount(sql.toString());
	}

    /**
     * Each statement holds a single id placeholder and is handed to bat together with the array of
     * id strings.
     */
    public void batDel(String [] s){
        bat("delete from t_download where id=?",s);
    }
    
    
    /**
     * val is an int appended to the statement text, and the ids are supplied to the placeholder
     * through bat.
     */
    public void batRecommend(String [] s,int val){
        bat("update t_download set IsRecommend="+val+" where id=?",s);
    }
    
}
