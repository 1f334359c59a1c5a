package cn.evtelix.support;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** Input rules for the SDK's text fields. */
public class EditTextUtils {

    /** Anything but letters (any script), digits and underscore counts as a special character. */
    private static final Pattern SPECIAL = Pattern.compile("[^\\p{L}\\p{Nd}_]");

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** Drops whitespace as it is typed or pasted; filters already on the field stay. */
    public static void filterSpace(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        if (sb == null) {
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(source.charAt(i));
                    }
                }
                return sb == null ? null : sb.toString();
            }
        });
    }

    /** A mainland mobile number field: digits only, at most 11. */
    public static void setPhoneNumberFormat(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        addFilter(editText, new InputFilter.LengthFilter(11));
    }

    /** An ID card number field: digits and X, at most 18. */
    public static void setIdCardFormat(EditText editText) {
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789xX"));
        addFilter(editText, new InputFilter.LengthFilter(18));
    }

    /** True when text holds a character other than a letter, digit or underscore (spaces included). */
    public static boolean specialCharacters(String text) {
        return text != null && SPECIAL.matcher(text).find();
    }

    /**
     * True for a valid resident ID number: 18 characters (17 digits, then the ISO 7064 MOD 11-2
     * check character, x allowed for X) with a real birth date not in the future, or the old
     * 15-digit form with a real birth date (19yy).
     */
    public static boolean filterIdNumber(String id) {
        if (id == null) {
            return false;
        }
        String s = id.trim().toUpperCase(Locale.US);
        if (s.matches("\\d{15}")) {
            return isBirthDate("19" + s.substring(6, 12));
        }
        if (!s.matches("\\d{17}[0-9X]")) {
            return false;
        }
        if (!isBirthDate(s.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK[sum % 11] == s.charAt(17);
    }

    private static boolean isBirthDate(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setLenient(false);
        try {
            Date d = f.parse(yyyyMMdd);
            return d.getTime() <= System.currentTimeMillis() && yyyyMMdd.compareTo("1900") > 0;
        } catch (ParseException e) {
            return false;
        }
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }
}
