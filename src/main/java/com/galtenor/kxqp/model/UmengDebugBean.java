package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import json.JsonKey;

/**
 * vUid starts at -1 so an unset value differs from uid 0; pid and compVer start at 0.
 */
public class UmengDebugBean {
    /*模拟空间进程id*/
    @JsonKey("pid")
    public int pid;
    /*分身id*/
    @JsonKey("vUid")
    public int vUid = -1;
    @JsonKey("processName")
    public String processName;
    /**
     * Starts as an empty list rather than null, so callers can add entries at once.
     */
    @JsonKey("pkgInfoList")
    public List<PkgInfo> pkgInfoList = new ArrayList<>();
    @JsonKey("compVer")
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
        @JsonKey("packageName")
        public String packageName;
        /*应用整数版本号*/
        @JsonKey("versionCode")
        public int versionCode = -1;
        /*应用版本名*/
        @JsonKey("versionName")
        public String versionName;
        /*应用flag属性*/
        @JsonKey("appFlags")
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
