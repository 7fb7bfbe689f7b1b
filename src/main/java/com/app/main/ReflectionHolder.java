package com.app.main;

public class ReflectionHolder {
    private static String tag = "Reflecting";
    /**
     * Process-wide static field, null until something assigns it.
     */
    public static ClassLoader classLoader;
}
