package cn.evtelix.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in both directions. A null pattern means {@link #DEFAULT_PATTERN}, so a date written by
 * {@link #getDateTimeByStr} with null is read back by {@link #getStrByDataTime} with null.
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Reads a server time written in {@link #DEFAULT_PATTERN}. Null, empty or unreadable text gives
     * the epoch (1970-01-01 00:00:00 UTC), so a missing time window never counts as "now".
     */
    public static Date parseDate(String text) {
        return getStrByDataTime(text, null);
    }

    /** Formats a date with the pattern (null: {@link #DEFAULT_PATTERN}); a null date gives null. */
    public static String getDateTimeByStr(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.US).format(date);
    }

    /**
     * Reads text written by {@link #getDateTimeByStr} with the same pattern (null:
     * {@link #DEFAULT_PATTERN}). Null or text that does not match gives the epoch, like
     * {@link #parseDate}.
     */
    public static Date getStrByDataTime(String text, String pattern) {
        if (text != null) {
            try {
                return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.US).parse(text);
            } catch (ParseException ignored) {
                // fall through
            }
        }
        return new Date(0);
    }
}
