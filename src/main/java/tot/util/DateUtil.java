package tot.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 系统使用期限: the builders of category pages refuse to run after this day.
     */
    private static final String EXPIRE_DATE = "2012-12-31";

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar months start at 0, so January gives 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当前时间, yyyy-MM-dd HH:mm:ss
     */
    public static String getStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 当前日期, yyyy-MM-dd
     */
    public static String getStringDateShort() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static Timestamp getCurrentGMTTimestamp() {
        // The current instant; a Timestamp holds no zone of its own.
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * 是否已过使用期限: true from the day after EXPIRE_DATE on.
     */
    public static boolean isExpire() {
        // Both strings are fixed-width yyyy-MM-dd, so text comparison gives date order; on
        // EXPIRE_DATE itself the result is still false.
        return getStringDateShort().compareTo(EXPIRE_DATE) > 0;
    }
}
