package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import json.JsonKey;

/**
 * Snapshot of spaces and installed apps, serialized under keys that match the field names.
 */
public class DebugBean {
    @JsonKey("spaceInfoList")
    public ArrayList<SpaceInfo> spaceInfoList;
    @JsonKey("appInfoList")
    public ArrayList<AppInfo> appInfoList;
    @JsonKey("firstInstallTime")
    public long firstInstallTime;
    @JsonKey("lastUpdateTime")
    public long lastUpdateTime;
    @JsonKey("startTime")
    public long startTime;
    @JsonKey("phonePermission")
    public boolean phonePermission;

    /**
     * Keeps the given lists as they are, so later changes made by the caller show up here; null
     * lists stay null.
     */
    public DebugBean(ArrayList<SpaceInfo> spaceInfoList, ArrayList<AppInfo> appInfoList,
                     long firstInstallTime, long lastUpdateTime, long startTime, boolean phonePermission) {
        this.spaceInfoList = spaceInfoList;
        this.appInfoList = appInfoList;
        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;
        this.startTime = startTime;
        this.phonePermission = phonePermission;
    }

    @NonNull
    @Override
    public String toString() {
        return "DebugBean{" +
                "spaceInfoList=" + spaceInfoList +
                ", appInfoList=" + appInfoList +
                ", startTime=" + startTime +
                ", lastUpdateTime=" + lastUpdateTime +
                ", phonePermission=" + phonePermission +
                '}';
    }

    /**
     * One entry per uid, with its list of account strings.
     */
    public static class SpaceInfo {
        @JsonKey("uid")
        public int uid;
        @JsonKey("accountList")
        public ArrayList<String> accountList;

        public SpaceInfo(int uid, ArrayList<String> accountList) {
            this.uid = uid;
            this.accountList = accountList;
        }

        @NonNull
        @Override
        public String toString() {
            return "SpaceInfo{" +
                    "uid=" + uid +
                    ", accountList=" + accountList +
                    '}';
        }
    }

    /**
     * versionCode is a long here, unlike the int versionCode in UmengDebugBean.PkgInfo.
     */
    public static class AppInfo {
        @JsonKey("packageName")
        public String packageName;
        @JsonKey("versionCode")
        public long versionCode;

        public AppInfo(String packageName, long versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        @NonNull
        @Override
        public String toString() {
            return "AppInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", versionCode=" + versionCode +
                    '}';
        }
    }
}
