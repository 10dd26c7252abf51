/*
 * Stores and reads rows of the t_netoffice table through JDBC: insert, update, delete, lookup by
 * id, counting and paged listing. Insert and update bind every column through a prepared statement
 * on a connection from DBUtils, and close both in finally. The other methods build SQL text and
 * hand it to query helpers inherited from AbstractDao. The paged list picks its SQL from
 * DBUtils.getDatabaseType(). getTotalCount and getNetOfficeList apply the same category filter, so
 * the count and the rows can be paired to build page links.
 */
package tot.dao.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.db.DBUtils;
import tot.exception.DatabaseException;
import tot.exception.ObjectNotFoundException;

public class NetOfficeDaoImplJDBC extends AbstractDao {
	private static Log log = LogFactory.getLog(NetOfficeDaoImplJDBC.class);
	/**
	 * Returns true only when the insert reports exactly one row. A SQLException is logged and
	 * turned into false rather than thrown, so callers learn of failure only through the result.
	 * The sixteen parameters map in order to placeholders 1 to 16, matching the column list.
	 */
	public boolean addNetOffice(int categoryid,String title,String f_blyj,String f_bltj,String f_sbcl,String f_bslc,String f_Numlimit,
			String f_blqx,String f_sfbz,String f_slbm,String f_sldz,String f_slsj,String f_contact,String f_man,String f_jdts,String f_url){
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		String sql=null;
		sql="insert into t_netoffice(CategoryId,Title,F_Blyj,F_Bltj,F_Sbcl,F_Bslc,F_NumLimit,F_Blqx,F_Sfbz,F_Slbm,F_Sldz,F_Slsj,F_Contact,F_Man,F_Jdts,F_Url)" +
			" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, categoryid);
			ps.setString(2, title);
			ps.setString(3, f_blyj);
			ps.setString(4, f_bltj);
			ps.setString(5, f_sbcl);
			ps.setString(6, f_bslc);
			ps.setString(7, f_Numlimit);
			ps.setString(8, f_blqx);
			ps.setString(9, f_sfbz);
			ps.setString(10, f_slbm);
			ps.setString(11, f_sldz);
			ps.setString(12, f_slsj);
			ps.setString(13, f_contact);
			ps.setString(14, f_man);
			ps.setString(15, f_jdts);
			ps.setString(16, f_url);
			
			// Any other count, such as zero, is treated as failure.
			if (ps.executeUpdate() != 1)
				returnValue = false;
		} catch (SQLException e) {
			log.error("add net office error", e);			
			returnValue = false;
		}finally {
			// The statement is closed before its connection, and in finally so that a failed
			// execute leaks neither.
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);			
		}
		return returnValue;
	}
	
	/**
	 * Binds the columns the same way as addNetOffice, with the id bound last as placeholder 17. An
	 * id that matches no row updates zero rows and so returns false.
	 */
	public boolean modNetOffice(int id,int categoryid,String title,String f_blyj,String f_bltj,String f_sbcl,String f_bslc,String f_Numlimit,
						String f_blqx,String f_sfbz,String f_slbm,String f_sldz,String f_slsj,String f_contact,String f_man,String f_jdts,String f_url)
	{
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		String sql=null;
		sql="update t_netoffice set CategoryId=?,Title=?,F_Blyj=?,F_Bltj=?,F_Sbcl=?,F_Bslc=?," +
			"F_NumLimit=?,F_Blqx=?,F_Sfbz=?,F_Slbm=?,F_Sldz=?,F_Slsj=?,F_Contact=?,F_Man=?,F_Jdts=?,F_Url=? where id=?";
		
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, categoryid);
			ps.setString(2, title);
			ps.setString(3, f_blyj);
			ps.setString(4, f_bltj);
			ps.setString(5, f_sbcl);
			ps.setString(6, f_bslc);
			ps.setString(7, f_Numlimit);
			ps.setString(8, f_blqx);
			ps.setString(9, f_sfbz);
			ps.setString(10, f_slbm);
			ps.setString(11, f_sldz);
			ps.setString(12, f_slsj);
			ps.setString(13, f_contact);
			ps.setString(14, f_man);
			ps.setString(15, f_jdts);
			ps.setString(16, f_url);
			ps.setInt(17, id);
			
			if (ps.executeUpdate() != 1)
				returnValue = false;
		} catch (SQLException e) {
			log.error("mod net office error", e);
			returnValue = false;
		}finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	/**
	 * The id is an int, so the concatenated text is always a plain number.
	 */
	public boolean delNetOffice(int id) throws ObjectNotFoundException, DatabaseException {
		return exe("delete from t_netoffice where id=" + id);
	}

	public DataField getNetOffice(int id) {
		String sql = null, fields = null;
		// One string serves both as the select list and as the field names given to getFirstData,
		// so the two cannot drift apart.
		fields = "CategoryId,Title,F_Blyj,F_Bltj,F_Sbcl,F_Bslc,F_NumLimit,F_Blqx,F_Sfbz,F_Slbm,F_Sldz,F_Slsj,F_Contact,F_Man,F_Jdts,F_Url";
		sql = "select " + fields + " from t_netoffice where id=" + id;
		
		return getFirstData(sql, fields);
	}
		
	/**
	 * A cid of zero or below counts every row; a positive cid counts only that category.
	 */
	public int getTotalCount(int cid) {
		String sql = "select count(*) from t_netoffice";
			
		if(cid > 0)
			sql += " where CategoryId=" + cid;
		
		return getDataCount(sql);
	}
	public Collection getNetOfficeList(int cid,int currentpage, int pagesize) {
		StringBuffer sql = new StringBuffer(512);
		String fieldArr = "id,Title,F_Url,CategoryTitle";
		// 11: SQL Server, paged with TOP
		if (DBUtils.getDatabaseType() == 11) {
			sql.append("select top ");
			sql.append(pagesize);
			// The inner query takes the newest (currentpage-1)*pagesize+1 ids, and their MIN is
			// the first id on the requested page. The outer TOP pagesize then reads downward from
			// that id. For page 3 of size 10 the inner TOP is 21, so the 21st newest id starts the
			// page and rows 21 to 30 come back.
			sql.append(" t_netoffice.id as nid,t_netoffice.Title as ntitle,t_netoffice.F_Url,t_category.Title from t_netoffice,t_category WHERE (t_netoffice.id <=(SELECT MIN(id) FROM (SELECT TOP "+ ((currentpage - 1) * pagesize + 1)+ " id  FROM t_netoffice");
			if (cid > 0)
				sql.append(" where t_netoffice.CategoryId=").append(cid);
		    sql.append(" ORDER BY id DESC) AS t))");
		    // The category filter is applied to both the inner id subquery and the outer select;
		    // otherwise the page start would be computed over other categories.
		    if (cid > 0)
				sql.append(" and t_netoffice.CategoryId=").append(cid);
			// The join ties each office to its category so that the category title can be
			// selected.
			sql.append(" and t_netoffice.CategoryId=t_category.id ORDER BY t_netoffice.id DESC");
			return getData(sql.toString(), fieldArr);
		// 15: MySQL, paged with LIMIT
		}else if (DBUtils.getDatabaseType() == 15) {			
			sql.append("select t_netoffice.id as nid,t_netoffice.Title as ntitle,t_netoffice.F_Url,t_category.Title from t_netoffice,t_category where t_netoffice.CategoryId=t_category.id ");
			if (cid > 0)
			{
				sql.append(" and t_netoffice.CategoryId=").append(cid);
			}
			sql.append(" order by t_netoffice.id desc");
			sql.append(" limit ");
			// LIMIT takes offset,count: page 3 of size 10 gives limit 20,10.
			sql.append((currentpage - 1) * pagesize);
			sql.append(",");
			sql.append(pagesize);
			return getData(sql.toString(), fieldArr);
		}else {
			sql.append("select t_netoffice.id as nid,t_netoffice.Title as ntitle,t_netoffice.F_Url,t_category.Title from t_netoffice,t_category where t_netoffice.CategoryId=t_category.id ");
			if (cid > 0)
				sql.append(" and t_netoffice.CategoryId=").append(cid);
			sql.append(" order by t_netoffice.id desc");
			// Other databases get the full ordered query. Paging is left to
			// getDataList_Limit_Normal, with count pagesize and offset (currentpage-1)*pagesize.
			return getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1)*pagesize);
		}
	}
	/**
	 * Each element of s is an id for the single placeholder, and the delete is run through bat.
	 */
	public void batDel(String[] s) {
		bat("delete from t_netoffice where id=?", s);
	}

}
