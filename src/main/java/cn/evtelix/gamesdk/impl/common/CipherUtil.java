/*
 * Checks an RSA signature made with SHA-256 over the UTF-8 bytes of a string, where the signature
 * and the X.509 public key are both given as Base64 text. doCheck returns true only when
 * verification succeeds. Empty inputs and each caught crypto or encoding exception are logged and
 * give false, so a caller cannot tell a wrong signature from an unusable key. getPublicKey returns
 * the embedded key text so callers can pass it in as publicKey.
 */
package cn.evtelix.gamesdk.impl.common;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Description: 验证签名
 */

public class CipherUtil {
    /**
     * 签名算法
     */
    private static final String SIGN_ALGORITHMS = "SHA256WithRSA";
    /**
     * Base64 key text in the form doCheck expects for publicKey; doCheck never reads this field
     * itself, only what callers pass.
     */
    private static final String PUBLIC_KEY = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAmZhuVdU/jyp6Q3i80exxwLv9ThtCVFnyhe7ulx+z8zG6ev+N3goq7PwEOR30Nmi7gjVlCj+a+2y2w9MXSUtEP8b9iVHumZ6GOi8KNnAh/XMZol3pTyE6VBB5cy38vEwRe1CDucR6aXZrQ4XLqhWnBGUySWwWKyrLbYM9xuF8q7eFpCQEucdXSbDtiVFDW03QopqzvVJ7dp7UHpMTlwNBU2eSDC8o4nNcyKRD4xwt2lc6Utb59zFS8VTKTUpk9Spfyfr5nBZbht3xLs/hnnyZxaePcNMy3+kMP2NmvTuMfaWOzbD4d6czYAWnKF5kV5LI2FM8cCOJLDMmn1lSYYP8PsyxIkzT0yJWy1TzZ0gYDSqxBnWVoxy938NcrNRI4KwyDbjamOYAg6c0SbFdv7RWYbMIjfyrHhF8VIoIa1ckSlY8qn4WLA09K/QHXMyEzapw99kzmqeWsBvLZJiWb0TeAM01ajaOoPgldxe0r26hxKYHP1bqYYDzwBA9tY85MPZvAgMBAAE=";
    private static final String TAG = "CipherUtil";

    public static String getPublicKey(){
        return PUBLIC_KEY;
    }

    /**
     * RSA验签名检查
     *
     * @param content   待签名数据
     * @param sign      签名值
     * @param publicKey 公钥
     * @return 布尔值
     */

    public static boolean doCheck(String content, String sign, String publicKey) {
        // The key is checked before the data, so when every argument is empty only the key message
        // is logged.
        if (TextUtils.isEmpty(publicKey)) {
            Log.e(TAG, "publicKey is null");
            return false;
        } else if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign)) {
            Log.e(TAG, "data is error");
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Base64.DEFAULT also accepts text with line breaks; malformed Base64 throws
            // IllegalArgumentException, which none of the catch blocks handle, so it reaches the
            // caller.
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            // X509EncodedKeySpec needs SubjectPublicKeyInfo DER bytes; other key encodings fail
            // here with InvalidKeySpecException.
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);

            signature.initVerify(pubKey);
            // The signer must have signed these exact UTF-8 bytes; the same text signed in another
            // encoding fails verification whenever it has non-ASCII characters.
            signature.update(content.getBytes("utf-8"));

            // A well-formed but non-matching signature gives false here; an improperly encoded one
            // throws SignatureException, caught below.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "doCheck NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "doCheck InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "doCheck InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e(TAG, "doCheck SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "doCheck UnsupportedEncodingException" + e);
        }
        // Reached only after one of the caught exceptions.
        return false;
    }
}
