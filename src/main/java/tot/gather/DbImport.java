package tot.gather;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.db.DBUtils;

/**
 * Connection to the source database of an import task. The connection opened last is kept until
 * close() is called.
 */
public class DbImport {
    private static Log log = LogFactory.getLog(DbImport.class);

    private static Connection conn = null;

    /**
     * 连接源数据库; type is a number of DBUtils.getDatabaseType (10 Oracle, 11 SQL Server, 12 DB2,
     * 14 Informix, 15 MySQL and MariaDB, 16 PostgreSQL). An empty port is left out of the url, so
     * the driver's default port is used. Returns null when the driver or the connection fails.
     */
    public static Connection getNewConnection(int type, String driver, String ip, String port,
            String dbname, String user, String password, String encoding) {
        String url = null;
        // ip "dbhost" with port "1521" gives "dbhost:1521"; with port "" just "dbhost".
        String host = port.isEmpty() ? ip : ip + ":" + port;
        switch (type) {
        case 10:
            // Oracle thin form host:port:SID, e.g. jdbc:oracle:thin:@dbhost:1521:orcl; dbname is
            // taken as the SID.
            url = "jdbc:oracle:thin:@" + host + ":" + dbname;
            break;
        case 11:
            url = "jdbc:sqlserver://" + host + ";databaseName=" + dbname;
            break;
        case 12:
            url = "jdbc:db2://" + host + "/" + dbname;
            break;
        case 14:
            url = "jdbc:informix-sqli://" + host + "/" + dbname;
            break;
        case 15:
            // MariaDB's own driver takes only its own scheme
            String scheme = driver.startsWith("org.mariadb.") ? "mariadb" : "mysql";
            // encoding goes into the url as given, so it must be a name the driver accepts, e.g.
            // utf8.
            url = "jdbc:" + scheme + "://" + host + "/" + dbname + "?useUnicode=true&characterEncoding=" + encoding;
            break;
        case 16:
            url = "jdbc:postgresql://" + host + "/" + dbname;
            break;
        default:
            // Any other number, 0 included, ends here without trying to connect.
            log.error("Unknown database type:" + type);
            return null;
        }
        try {
            // Loading the class lets drivers that register themselves on load be found by
            // DriverManager.
            Class.forName(driver);
            // The static field is replaced on every call, success or not, so close() acts only on
            // the latest result.
            conn = DriverManager.getConnection(url, user, password);
        } catch (ClassNotFoundException e) {
            log.error("Can't load driver:" + driver, e);
            conn = null;
        } catch (SQLException e) {
            log.error("Can't connect to:" + url, e);
            conn = null;
        }
        return conn;
    }

    public static void closeResultSet(ResultSet rs) {
        DBUtils.closeResultSet(rs);
    }

    public static void closeStmt(Statement stmt) {
        DBUtils.closeStatement(stmt);
    }

    /**
     * 关闭源数据库连接
     */
    public static void close() {
        DBUtils.closeConnection(conn);
        // Cleared so a second close() does nothing.
        conn = null;
    }
}
