/*
 * Opens JDBC connections with the url, user and password from Sysconfig, maps the url's scheme to
 * a numeric database type, and closes connections, statements and result sets. The settings are
 * read again on each call, so a tot.JdbcUrl system property set at run time takes effect on the
 * next connection. The close methods accept null and log a SQLException instead of throwing it, so
 * they can sit in finally blocks.
 */
package tot.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.global.Sysconfig;

/**
 * Opens connections to the database named in the settings and closes JDBC objects.
 */
public class DBUtils {
    private static Log log = LogFactory.getLog(DBUtils.class);

    /**
     * 取得数据库连接
     */
    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(Sysconfig.getJdbcUrl(), Sysconfig.getJdbcUser(),
                Sysconfig.getJdbcPassword());
    }

    /**
     * 数据库类型, from the JDBC url: 10 Oracle, 11 SQL Server, 12 DB2, 14 Informix,
     * 15 MySQL and MariaDB, 16 PostgreSQL; 0 for any other.
     */
    public static int getDatabaseType() {
        // Lower-casing lets "JDBC:MySQL:" match as well. An unset url reads as "" and falls
        // through to 0.
        String url = Sysconfig.getJdbcUrl().toLowerCase();
        if (url.startsWith("jdbc:oracle:")) {
            return 10;
        } else if (url.startsWith("jdbc:sqlserver:") || url.startsWith("jdbc:jtds:")) {
            return 11;
        } else if (url.startsWith("jdbc:db2:")) {
            return 12;
        } else if (url.startsWith("jdbc:informix")) {
            // No colon is required after informix, so the "jdbc:informix-sqli:" urls that DbImport
            // builds also give 14.
            return 14;
        } else if (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:")) {
            return 15;
        } else if (url.startsWith("jdbc:postgresql:")) {
            return 16;
        }
        return 0;
    }

    public static void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                log.error("close connection error", e);
            }
        }
    }

    public static void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                log.error("close statement error", e);
            }
        }
    }

    public static void closePrepareStatement(PreparedStatement ps) {
        // A PreparedStatement is a Statement, so it closes the same way.
        closeStatement(ps);
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                log.error("close resultset error", e);
            }
        }
    }
}
