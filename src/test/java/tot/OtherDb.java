package tot;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Test helper: a JDBC driver for the urls jdbc:generic: and jdbc:oracle:, which opens the test
 * database on MariaDB (for jdbc:oracle: in MariaDB's Oracle mode). With such a url the library
 * takes its branches for another database type (0, or 10 for Oracle) against the test tables.
 */
public class OtherDb implements Driver {

    public interface Body {
        void run() throws Exception;
    }

    static {
        try {
            // Registered when the class is first loaded; a test must touch OtherDb before the
            // library opens such a url.
            DriverManager.registerDriver(new OtherDb());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs body with the library's url set to jdbc:type:test, then sets the old url back. */
    public static void as(String type, Body body) throws Exception {
        String old = System.getProperty("tot.JdbcUrl");
        // Sysconfig reads the system property at each call, so the change applies at once.
        System.setProperty("tot.JdbcUrl", "jdbc:" + type + ":test");
        try {
            body.run();
        } finally {
            System.setProperty("tot.JdbcUrl", old);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            // null, not an exception, so DriverManager goes on to other drivers.
            return null;
        }
        // Every accepted url opens the same test database; the rest of the url is ignored.
        Connection conn = DriverManager.getConnection(TestDb.SERVER + TestDb.DB, "root", "");
        if (url.startsWith("jdbc:oracle:")) {
            try (Statement stmt = conn.createStatement()) {
                // Set per connection, so only jdbc:oracle: connections get Oracle syntax.
                stmt.execute("set sql_mode='ORACLE'");
            }
        }
        return conn;
    }

    public boolean acceptsURL(String url) {
        // jdbc:generic: has no DBUtils number, so the library sees type 0.
        return url.startsWith("jdbc:generic:") || url.startsWith("jdbc:oracle:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
