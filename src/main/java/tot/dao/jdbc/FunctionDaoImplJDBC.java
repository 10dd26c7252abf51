package tot.dao.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.dao.AbstractDao;
import tot.db.DBUtils;

/**
 * 函数 (t_function): the SQL of the $Sub[name]$ template functions.
 */
public class FunctionDaoImplJDBC extends AbstractDao {

	private static Log log = LogFactory.getLog(FunctionDaoImplJDBC.class);

	/**
	 * Get the SQL stored for a function; null when there is none
	 *
	 * @param name  Function name
	 */
	public String getContent(String name) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String returnValue = null;
		try {
			conn = DBUtils.getConnection();
			// The name is bound as a parameter rather than joined into the statement text.
			ps = conn.prepareStatement("select Content from t_function where Name=?");
			ps.setString(1, name);
			rs = ps.executeQuery();
			if (rs.next()) {
				// A NULL Content stays null here. Unlike AbstractDao, it is not turned into "".
				returnValue = rs.getString(1);
			}
		} catch (SQLException e) {
			log.error("get function error:" + name, e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		// null when no row matches, when Content is NULL, or after a logged SQL error.
		return returnValue;
	}
}
