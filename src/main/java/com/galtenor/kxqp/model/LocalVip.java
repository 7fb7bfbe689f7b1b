package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * rights and each Status inside it are objects, so any level may be null when read.
 */
public class LocalVip {
    @SerializedName("rights")
    public Rights rights;

    @NonNull
    @Override
    public String toString() {
        return "LocalVip{" +
                "rights=" + rights +
                '}';
    }

    /**
     * Each right has its own open flag and expiry time, so each is checked separately.
     */
    public static class Rights {
        /**
         * 会员
         */
        @SerializedName("vip")
        public Status vip;
        /**
         * 免广告
         */
        @SerializedName("no_ads")
        public Status noAd;
        /**
         * 多开
         */
        @SerializedName("multi_open")
        public Status multiOpen;
        /**
         * 保密区
         */
        @SerializedName("secret_zone")
        public Status secretZone;

        @NonNull
        @Override
        public String toString() {
            return "Rights{" +
                    "vip=" + vip +
                    ", noAd=" + noAd +
                    ", multiOpen=" + multiOpen +
                    ", secretZone=" + secretZone +
                    '}';
        }

        public static class Status {
            @SerializedName("open")
            public int open;
            @SerializedName("expire_time")
            public long expireTime;

            /**
             * Only open == 1 counts as open; expireTime is not looked at here.
             */
            public boolean isOpen() {
                return open == 1;
            }

            @NonNull
            @Override
            public String toString() {
                return "Rights{" +
                        "open=" + open +
                        ", expireTime=" + expireTime +
                        '}';
            }
        }
    }
}
