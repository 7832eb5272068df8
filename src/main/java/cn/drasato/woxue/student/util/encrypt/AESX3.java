/*
 * Encrypts and decrypts UTF-8 text with AES and Base64, and hashes strings to hex MD5. Both
 * directions rebuild the key from the key string through secret, so Encode and aesDecode must be
 * given the same key string.
 */
package cn.drasato.woxue.student.util.encrypt;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：密钥为所给密钥串的 MD5（128 位），AES/ECB/PKCS5Padding，密文为 Base64。
 */
public class AESX3 {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String Encode(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(UTF8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 解密；密文为空或不是这把密钥加密的时返回 ""。 */
    public static String aesDecode(String cipherText, String key) {
        if (cipherText == null || cipherText.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret(key));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), UTF8);
        } catch (GeneralSecurityException e) {
            // Padding and other cipher failures land here, while malformed Base64 throws
            // IllegalArgumentException and is caught below; both give the same empty result.
            return "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** 小写十六进制 MD5 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes the byte unsigned and %02x pads it to two digits: byte -1 gives ff
                // and byte 10 gives 0a, so the 16-byte digest always yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec secret(String key) throws GeneralSecurityException {
        // The 16-byte MD5 digest serves as a 128-bit AES key, so a key string of any length works.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8)), "AES");
    }
}
