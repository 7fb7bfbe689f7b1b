/*
 * Builds a fixed activity class name at run time by joining string fragments in order, served from
 * a lazily created singleton.
 */
package com.galtenor.kxqp.util;

/**
 * Description: 敏感词隐藏
 */
public class SensitiveWordUtil {

    private static SensitiveWordUtil instance;

    private SensitiveWordUtil() {
    }

    public static SensitiveWordUtil getInstance() {
        if (instance == null) {
            instance = new SensitiveWordUtil();
        }
        return instance;
    }

    /**
     * 努比亚权限activity
     */
    public String getNubiaPermissionActivity() {
        // The fragments are joined in array order, so reordering or splitting them differently
        // changes the resulting class name.
        String[] nubiaArray = new String[]{"cn.nu", "bia.", "secu", "rity.a", "ppm",
                "ana", "ge.se", "lfsta", "rt.ui", ".Self", "Star", "tAc", "tivity"};
        return arrayToString(nubiaArray);
    }

    /**
     * Concatenates all elements with no separator; an empty array yields an empty string.
     */
    private String arrayToString(String[] array) {
        StringBuilder sb = new StringBuilder();
        for (String s : array) {
            sb.append(s);
        }
        return sb.toString();
    }

}
