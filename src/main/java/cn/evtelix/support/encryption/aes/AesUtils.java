package cn.evtelix.support.encryption.aes;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for request parameters: AES/ECB/PKCS5Padding, the key being the UTF-8 bytes of a 16, 24 or 32
 * character string, the result Base64 (standard alphabet, no line breaks).
 */
public class AesUtils {

    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** Encrypts the UTF-8 bytes of content with key; throws when the key length is not 16/24/32 bytes. */
    public static String encrypt(String key, String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES"));
        byte[] out = cipher.doFinal(content.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
