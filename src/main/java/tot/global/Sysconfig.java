/*
 * Loads sysconfig.properties once, from the class-path root, in the static initializer. Each
 * getter goes through get, which looks first for a system property "tot." + name, then the file's
 * value, then "". A missing or unreadable file is only logged, so every value is then "" unless a
 * system property supplies it. The override is looked up on every call, which is how the test
 * helpers point the library at another database by setting tot.JdbcUrl.
 */
package tot.global;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统设置: read from sysconfig.properties on the class path. A system property "tot." + name,
 * set at run time, takes the place of the file's value.
 */
public class Sysconfig {
    private static Log log = LogFactory.getLog(Sysconfig.class);

    private static Properties props = new Properties();

    static {
        InputStream in = Sysconfig.class.getResourceAsStream("/sysconfig.properties");
        try {
            if (in != null) {
                props.load(in);
                in.close();
            } else {
                log.error("Can't find sysconfig.properties");
            }
        } catch (IOException e) {
            log.error("Can't read sysconfig.properties", e);
        }
    }

    private static String get(String name) {
        // For example, JdbcUrl is taken from tot.JdbcUrl if that is set, otherwise from the file's
        // JdbcUrl, otherwise "".
        return System.getProperty("tot." + name, props.getProperty(name, ""));
    }

    public static String getJdbcUrl() {
        return get("JdbcUrl");
    }

    public static String getJdbcUser() {
        return get("JdbcUser");
    }

    public static String getJdbcPassword() {
        return get("JdbcPassword");
    }

    public static String getSiteUrl() {
        return get("SiteUrl");
    }

    public static String getSiteName() {
        return get("SiteName");
    }

    public static String getContextPath() {
        return get("ContextPath");
    }

    public static String getIndexDir() {
        return get("IndexDir");
    }

    public static String getFileExt() {
        return get("FileExt");
    }

    public static int getPageSendMaxNum() {
        // When the setting is absent, parseInt("") throws NumberFormatException.
        return Integer.parseInt(get("PageSendMaxNum"));
    }

    public static boolean isDistributeActive() {
        // Only "true", in any letter case, gives true; a missing value gives false.
        return "true".equalsIgnoreCase(get("DistributeActive"));
    }

    public static String getDistributeIp() {
        return get("DistributeIp");
    }

    public static String getDistributeKey() {
        return get("DistributeKey");
    }
}
