/*
 * Static string helpers for literal replacement, cutting to a length, random numbers in a range,
 * stripping HTML and taking the text between two markers. Null input gives back the input, "" or
 * null, as each method states, instead of throwing.
 */
package tot.util;

import java.util.Random;

/**
 * 字符串工具
 */
public class StringUtils {

    private static Random random = new Random();

    /**
     * 把 src 中所有的 oldStr 替换为 newStr (按字面, 不是正则); newStr 为 null 时替换为空串
     */
    public static String replaceString(String src, String oldStr, String newStr) {
        // An empty oldStr is refused, because String.replace with "" would insert newStr between
        // every two characters.
        if (src == null || oldStr == null || oldStr.length() == 0) {
            return src;
        }
        return src.replace(oldStr, newStr == null ? "" : newStr);
    }

    /**
     * 截取前 max 个字符
     */
    public static String getTopic(String str, int max) {
        if (str == null) {
            return "";
        }
        // A negative max means no limit.
        if (max < 0 || str.length() <= max) {
            return str;
        }
        return str.substring(0, max);
    }

    /**
     * min 到 max 之间的随机整数 (含两端), 作为字符串
     */
    public static String getRandomNumber(int min, int max) {
        // For example, min 1 and max 6 call nextInt(6), which gives 0..5, so the result is 1..6.
        // When max < min, nextInt gets a non-positive bound and throws IllegalArgumentException.
        return String.valueOf(min + random.nextInt(max - min + 1));
    }

    /**
     * 去除 HTML 标记
     */
    public static String removeHtml(String html) {
        if (html == null) {
            return "";
        }
        // Script and style blocks are removed together with their content. The backreference \1
        // makes a block end only at the closing tag of the same name, matched case-insensitively.
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
        text = text.replaceAll("(?s)<[^>]*>", "");
        // &nbsp; is the only entity decoded.
        return text.replace("&nbsp;", " ").trim();
    }

    /**
     * 取 start 与 end 两个标记之间的文字; 找不到标记时返回 null
     */
    public static String subStr(String str, String start, String end) {
        if (str == null || start == null || end == null) {
            return null;
        }
        int begin = str.indexOf(start);
        if (begin == -1) {
            return null;
        }
        begin += start.length();
        // end is searched only after the start marker; for example, subStr("a[b]c", "[", "]")
        // gives "b".
        int stop = str.indexOf(end, begin);
        if (stop == -1) {
            return null;
        }
        return str.substring(begin, stop);
    }
}
