/*
 * Converts strings to and from Base64 in Android's DEFAULT mode, which wraps encoded output with
 * newlines. Input uses the platform charset, and the result is read as UTF-8.
 */
package app.manager;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public static String decodeBase64(String str) {
        return new String(Base64.decode(str.getBytes(), Base64.DEFAULT), UTF8_CHARSET);
    }

    public static String encodeBase64(String str) {
        return new String(Base64.encode(str.getBytes(), Base64.DEFAULT), UTF8_CHARSET);
    }

}
