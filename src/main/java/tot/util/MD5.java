/*
 * Computes the MD5 digest of text encoded as UTF-8 and returns it as 32 lowercase hex digits.
 */
package tot.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * 文字 (UTF-8) 的 MD5, 32 位小写十六进制
     */
    public String getMD5of32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer(32);
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255, so %02x always writes two
                // digits; for example, byte -1 gives "ff" and byte 5 gives "05".
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this case is thrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
