package cn.evtelix.support.encryption.rsa;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the one-time AES key of a request: RSA/ECB/PKCS1Padding with the SDK's public key
 * (1024 bit, X.509 DER in Base64), result in Base64 without line breaks. The server holds the
 * matching private key.
 */
public class RsaUtils {

    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** The SDK's RSA public key, X.509 (SubjectPublicKeyInfo) DER, Base64. */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4AAHKQHV6+PPbKrIegcjjzJ/rAvc+zpq1c4r4spx/WzDidTwupJNAUVzQO+MSNK0+/v61sCwTGRR/D7YHW3jJRcPc3z2di2IeUgUpp+ue52rPhfVhuZtEG8gT+JDesbPrKlHgSMEyZ9RjktDzIYl1LtrTYk9PAeRcHBNWDm9TYQIDAQAB";

    /** Encrypts the UTF-8 bytes of data (at most 117 bytes) with {@link #PUBLIC_KEY}. */
    public static String encryptByPublicKey(String data) throws Exception {
        byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
    }
}
