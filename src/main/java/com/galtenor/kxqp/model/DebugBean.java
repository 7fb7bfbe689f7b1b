package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Snapshot of spaces and installed apps, serialized under keys that match the field names.
 */
public class DebugBean {
    @SerializedName("spaceInfoList")
    public ArrayList<SpaceInfo> spaceInfoList;
    @SerializedName("appInfoList")
    public ArrayList<AppInfo> appInfoList;
    @SerializedName("firstInstallTime")
    public long firstInstallTime;
    @SerializedName("lastUpdateTime")
    public long lastUpdateTime;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("phonePermission")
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
        @SerializedName("uid")
        public int uid;
        @SerializedName("accountList")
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
        @SerializedName("packageName")
        public String packageName;
        @SerializedName("versionCode")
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
