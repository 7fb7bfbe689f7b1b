/*
 * Pairs a numeric error code with a message for ad callbacks; the shared constants 1000 to 1004
 * cover failures raised by this code, while SDK errors are wrapped with the SDK's own code.
 * Neither field is exposed except through toString.
 */
package com.galtenor.kxqp.ads.model;

/**
 * 广告错误相关说明
 */
public class AdError2 {
    /**
     * Shared instances, compared only by reference because the class defines no equals.
     */
    public static final AdError2 REQUEST_TIMEOUT = new AdError2(1000, "Request timeout");
    public static final AdError2 REQUEST_ERROR = new AdError2(1001, "Request error");
    public static final AdError2 IMPRESSION_ERROR = new AdError2(1002, "Impression error");
    public static final AdError2 NO_CACHE = new AdError2(1003, "No cache");
    public static final AdError2 ACTIVITY_ILLEGAL = new AdError2(1004, "Activity illegal");

    /**
     * 错误码
     */
    private final int errorCode;
    /**
     * 错误信息
     */
    private final String errorMsg;

    public AdError2(int errorCode, String errorMsg) {
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "AdError{" +
                "errorMsg='" + errorMsg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
