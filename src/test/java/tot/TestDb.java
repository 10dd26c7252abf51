package tot;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Test helper: points the library at the database tot_test on the local MariaDB and loads
 * schema.sql into it afresh, so each test class starts with empty tables.
 */
public class TestDb {

    public static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    public static final String DB = "tot_test";

    public static void reset() throws Exception {
        // Set as a system property so Sysconfig uses it in place of the file's value.
        System.setProperty("tot.JdbcUrl", SERVER + DB + "?useUnicode=true&characterEncoding=utf8");
        createDatabase(DB);
        InputStream in = TestDb.class.getResourceAsStream("/schema.sql");
        String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        try (Connection conn = DriverManager.getConnection(SERVER + DB, "root", "");
             Statement stmt = conn.createStatement()) {
            // Splits at a semicolon that ends a line, so semicolons inside a line stay with their
            // statement.
            for (String sql : schema.split(";\\s*(\\r?\\n|$)")) {
                // Chunks holding only -- comment lines and blanks are skipped.
                if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                    stmt.execute(sql);
                }
            }
        }
    }

    public static void createDatabase(String name) throws Exception {
        try (Connection conn = DriverManager.getConnection(SERVER, "root", "");
             Statement stmt = conn.createStatement()) {
            // if not exists lets reset run again on the same server.
            stmt.execute("create database if not exists " + name + " character set utf8mb4");
        }
    }

    /** Runs one statement on the test database. */
    public static void exec(String sql) throws Exception {
        try (Connection conn = DriverManager.getConnection(SERVER + DB, "root", "");
             Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    /** A new empty folder under target/. */
    public static File tempDir(String prefix) throws Exception {
        File base = new File("target");
        base.mkdirs();
        // Under target so build cleanup removes it; each call gets a new unique name.
        return Files.createTempDirectory(base.toPath(), prefix).toFile();
    }
}
