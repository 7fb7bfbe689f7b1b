/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding under a fixed 16-byte key and
 * returns the ciphertext Base64-encoded; the cipher step can also be called on raw bytes with any
 * 16-byte key.
 */
package app.manager;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    public static byte[] aesEncryptEcb(byte[] input, byte[] key) {
        // The length check sits outside the try, so a wrong key length throws to the caller
        // instead of yielding null.
        if (key.length != 16) {  // 限制密钥长度必须是 16 bytes
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            key = new SecretKeySpec(key, "AES").getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            // PKCS5 padding rounds up to whole 16-byte blocks: 5 input bytes give 16 bytes out, 16
            // bytes give 32.
            return cipher.doFinal(input);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptBase64(String text) {
        return encryptBase64WithFlags(text, Base64.DEFAULT);
    }

    public static String encryptBase64WithFlags(String text, int flags) {
        String value = "";
        try {
            // Any exception in these two steps, including a null cipher result reaching
            // Base64.encode, leaves value as the empty string it started as.
            byte[] target = aesEncryptEcb(text.getBytes("UTF-8"), "AES_KEY_16_BYTES".getBytes("UTF-8"));
            value = new String(Base64.encode(target, flags));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
