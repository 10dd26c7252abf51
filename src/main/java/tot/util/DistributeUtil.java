/*
 * Pushes a generated static page to the other servers of a cluster. When distribution is enabled
 * and target addresses are configured, it posts the page path, content and key to each target in
 * turn.
 */
package tot.util;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.global.Sysconfig;

public class DistributeUtil {

    private static Log log = LogFactory.getLog(DistributeUtil.class);

    /**
     * 发送静态页到集群中其它的server
     */
    public static void send(String path, String content) throws IOException {
        // Does nothing when distribution is off or no address list is configured.
        if (Sysconfig.isDistributeActive()) {
            String ips = Sysconfig.getDistributeIp();
            if (ips != null) {
                // Targets are separated by semicolons, so "a;b" posts twice.
                String[] ipArr = ips.split(";");
                StringBuffer sb = new StringBuffer(1024);
                // The path and the content are URL-encoded; the key is appended as it is.
                sb.append("FilePath=").append(URLEncoder.encode(path, "UTF-8"));
                sb.append("&Content=").append(URLEncoder.encode(content, "UTF-8"));
                sb.append("&Key=").append(Sysconfig.getDistributeKey());

                // The same form body is reused for every target, and each post is sent and logged
                // one after another.
                for (int i = 0; i < ipArr.length; i++) {
                    UrlUtil.sendPost(ipArr[i], sb.toString());
                    log.info("Distribute content to:" + ipArr[i] + ":path=" + path);
                }
            }
        }
    }
}
