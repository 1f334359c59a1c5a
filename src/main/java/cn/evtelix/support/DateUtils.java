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

    /** Patterns {@link #parseDate} tries in turn (server times are sent in one of these forms). */
    private static final String[] PARSE_PATTERNS = {
            DEFAULT_PATTERN, "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"
    };

    /**
     * Reads a date from server text: one of {@link #PARSE_PATTERNS}, or seconds / milliseconds since
     * 1970 given as digits. Null, empty or unreadable text gives the epoch (1970-01-01 00:00:00 UTC),
     * so a missing time window never counts as "now".
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return new Date(0);
        }
        String t = text.trim();
        if (t.length() == 0) {
            return new Date(0);
        }
        if (t.matches("\\d{9,13}")) {
            long v = Long.parseLong(t);
            return new Date(t.length() <= 10 ? v * 1000L : v);
        }
        for (String p : PARSE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            try {
                return f.parse(t);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return new Date(0);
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
