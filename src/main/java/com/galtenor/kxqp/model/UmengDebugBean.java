package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * vUid starts at -1 so an unset value differs from uid 0; pid and compVer start at 0.
 */
public class UmengDebugBean {
    /*模拟空间进程id*/
    @SerializedName("pid")
    public int pid;
    /*分身id*/
    @SerializedName("vUid")
    public int vUid = -1;
    @SerializedName("processName")
    public String processName;
    /**
     * Starts as an empty list rather than null, so callers can add entries at once.
     */
    @SerializedName("pkgInfoList")
    public List<PkgInfo> pkgInfoList = new ArrayList<>();
    @SerializedName("compVer")
    public int compVer;

    @NonNull
    @Override
    public String toString() {
        return "UmengDebugBean{" +
                "pid=" + pid +
                ", vUid=" + vUid +
                ", processName='" + processName + '\'' +
                ", pkgInfoList=" + pkgInfoList +
                ", compVer=" + compVer +
                '}';
    }

    /**
     * versionCode starts at -1, which tells an unset value apart from 0.
     */
    public static class PkgInfo {
        /*应用包名*/
        @SerializedName("packageName")
        public String packageName;
        /*应用整数版本号*/
        @SerializedName("versionCode")
        public int versionCode = -1;
        /*应用版本名*/
        @SerializedName("versionName")
        public String versionName;
        /*应用flag属性*/
        @SerializedName("appFlags")
        public String appFlags;

        @NonNull
        @Override
        public String toString() {
            return "PkgInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", appFlags='" + appFlags + '\'' +
                    ", versionCode=" + versionCode +
                    '}';
        }
    }

}
