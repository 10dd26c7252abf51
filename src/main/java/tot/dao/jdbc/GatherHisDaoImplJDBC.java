/*
 * Keeps the history of gathered urls in t_gatherhis: isGathered looks a url up and addGatherHis
 * inserts one row. Each uses a parameterised statement on its own connection, closed in finally.
 */
package tot.dao.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.dao.AbstractDao;
import tot.db.DBUtils;

/**
 * 采集历史: the urls already gathered (t_gatherhis).
 */
public class GatherHisDaoImplJDBC extends AbstractDao {
	private static Log log = LogFactory.getLog(GatherHisDaoImplJDBC.class);

	/**
	 * 该网址是否已采集
	 */
	public boolean isGathered(String url) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean returnValue = false;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select id from t_gatherhis where Url=?");
			ps.setString(1, url);
			rs = ps.executeQuery();
			// True when at least one row holds the url; on an SQL error the value stays false, so
			// the url reads as not yet gathered.
			returnValue = rs.next();
		} catch (SQLException e) {
			log.error("Sql Exception Error:", e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}

	/**
	 * 记录采集历史
	 */
	public boolean addGatherHis(String title, String url, Timestamp time) {
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("insert into t_gatherhis(Title,Url,GatherTime) values(?,?,?)");
			ps.setString(1, title);
			ps.setString(2, url);
			ps.setTimestamp(3, time);
			// Success needs exactly one inserted row; any other count returns false.
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}
		} catch (SQLException e) {
			// Errors are logged and reported as false, never thrown to the caller.
			log.error("add gather history error", e);
			returnValue = false;
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
}
