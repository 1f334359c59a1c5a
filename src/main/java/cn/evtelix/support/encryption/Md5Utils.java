/*
 * Hashes a string with the platform's MessageDigest and turns each of the 16 digest bytes into two
 * hex characters, high nibble first.
 */
package cn.evtelix.support.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /** MD5 of the UTF-8 bytes of text as 32 lowercase hex digits; null text gives null. */
    public static String encodeByMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The & 0xf keeps the sign from carrying into the digit: byte 0xff (-1) shifted
                // right by 4 stays -1, and masking gives 15, so it becomes "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
