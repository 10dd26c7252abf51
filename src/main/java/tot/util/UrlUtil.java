/*
 * Performs an HTTP GET and a form POST through HttpURLConnection, reading each response fully with
 * readAll and decoding it to a string. getHtml swallows an IOException and returns "", while
 * sendPost lets it propagate to the caller. Each connection is disconnected in a finally block
 * once its body has been read.
 */
package tot.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP 工具
 */
public class UrlUtil {
    private static Log log = LogFactory.getLog(UrlUtil.class);

    /**
     * GET 一个网址, 按 encoding 解码返回网页内容; 出错时返回空串
     */
    public static String getHtml(String url, String encoding) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // For an error status, HttpURLConnection.getInputStream throws IOException, so the
                // method then returns "".
                return new String(readAll(conn.getInputStream()), encoding);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            log.error("Can't get url:" + url, e);
            return "";
        }
    }

    /**
     * POST 一个表单 (application/x-www-form-urlencoded), 返回应答内容
     */
    public static String sendPost(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The body is sent as given, encoded to UTF-8, so the caller must already have
            // url-encoded the form fields.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // Closing the output stream before reading the input ends the request body.
            out.close();
            // The response is decoded as UTF-8 whatever charset the server declares.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream; each chunk of up to 4096 bytes is appended.
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
