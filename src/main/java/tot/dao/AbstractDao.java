package tot.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.db.DBUtils;
import tot.exception.DatabaseException;

/**
 * Base of every DAO: runs a query and hands the rows out as DataField, one per row. The values of
 * a row are stored by position under the comma-separated names given in fields, so the select
 * list and the names need not match; a null value is stored as an empty string.
 */
public abstract class AbstractDao {
    private static Log log = LogFactory.getLog(AbstractDao.class);

    /**
     * 排序字段: the entry of columns that equals sort (ignoring case and outer spaces), as written in
     * columns; "id" when sort is null or equals none of them
     */
    protected static String sortColumn(String sort, String[] columns) {
        // The result is always an entry of columns or "id", never the caller's text, so only
        // listed names reach an order by clause.
        if (sort != null) {
            String name = sort.trim();
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equalsIgnoreCase(name)) {
                    return columns[i];
                }
            }
        }
        // A null sort, or one that equals no entry, falls back to the id column.
        return "id";
    }

    /**
     * 查询全部记录
     */
    public ArrayList getData(String sql, String fields) {
        // Rows capped at Integer.MAX_VALUE and offset 0 means every row the query returns is read.
        return getDataList_Limit_Normal(sql, fields, Integer.MAX_VALUE, 0);
    }

    /**
     * 查询第一条记录, 没有时返回 null
     */
    public DataField getFirstData(String sql, String fields) {
        // Asking for one row stops reading after the first, whatever the query would return.
        ArrayList list = getDataList_Limit_Normal(sql, fields, 1, 0);
        if (list.isEmpty()) {
            return null;
        }
        return (DataField) list.get(0);
    }

    /**
     * 第一条记录的第一列, 作为整数 (统计记录数)
     */
    public int getDataCount(String sql) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Stays 0 when there is no row, when the first column is SQL NULL (getInt gives 0), and on
        // a SQL error.
        int returnValue = 0;
        try {
            conn = DBUtils.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                returnValue = rs.getInt(1);
            }
        } catch (SQLException e) {
            // Errors are logged, not thrown, so callers cannot tell a failure from a count of 0.
            log.error("Sql Exception Error:" + sql, e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
        return returnValue;
    }

    /**
     * MySQL 分页: 在查询后加 limit offset,rows
     */
    public ArrayList getDataList_mysqlLimit(String sql, String fields, int rows, int offset) {
        // MySQL reads limit as offset first, then count. With offset 20 and rows 10 this is "limit
        // 20,10", which returns rows 21 to 30.
        return getData(sql + " limit " + offset + "," + rows, fields);
    }

    /**
     * 通用分页: 跳过前 offset 条记录, 最多取 rows 条, 适用于任何数据库
     */
    public ArrayList getDataList_Limit_Normal(String sql, String fields, int rows, int offset) {
        ArrayList list = new ArrayList();
        // Name i is stored from column i + 1. A name with no column makes getString throw; the
        // rows already read are still returned.
        String[] names = fields.split(",");
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBUtils.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // If the result has fewer than offset rows, skipping ends early and the loop below
            // adds nothing.
            for (int i = 0; i < offset && rs.next(); i++) {
                // skip the rows before the page
            }
            // The size test comes first so no extra row is fetched once the page is full. Rows of
            // 0 or less give an empty list.
            while (list.size() < rows && rs.next()) {
                DataField df = new DataField();
                for (int i = 0; i < names.length; i++) {
                    String value = rs.getString(i + 1);
                    // Mapping NULL to "" lets callers call length() on any listed field without a
                    // null check.
                    df.setField(names[i].trim(), value == null ? "" : value, 0);
                }
                list.add(df);
            }
        } catch (SQLException e) {
            // The error is logged, not thrown; the caller gets the rows read before the failure.
            log.error("Sql Exception Error:" + sql, e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
        return list;
    }

    /**
     * 执行一条更新语句, 成功时返回 true
     */
    public boolean exe(String sql) throws DatabaseException {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = DBUtils.getConnection();
            stmt = conn.createStatement();
            // Any SQLException becomes a DatabaseException, so this method returns true or throws
            // and never returns false.
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            log.error("Sql Exception Error:" + sql, e);
            throw new DatabaseException("Error executing sql: " + e.getMessage());
        } finally {
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
        return true;
    }

    /**
     * 批量执行: 对每个 id 执行一次只有一个参数的语句
     */
    public void bat(String sql, String[] ids) {
        // A null array does nothing. An empty one still opens a connection but runs no update.
        if (ids == null) {
            return;
        }
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = DBUtils.getConnection();
            ps = conn.prepareStatement(sql);
            // One prepared statement serves every id. A failure skips the ids after it, and the
            // updates already run are not undone here.
            for (int i = 0; i < ids.length; i++) {
                ps.setString(1, ids[i]);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            log.error("Sql Exception Error:" + sql, e);
        } finally {
            DBUtils.closePrepareStatement(ps);
            DBUtils.closeConnection(conn);
        }
    }
}
