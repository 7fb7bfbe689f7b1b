package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * desc   : 备用服务域名
 */
public class BackupServiceDomain {
    /**
     * Stored under the short key "dm", which toString prints as well.
     */
    @SerializedName("dm")
    public String domain;

    @NonNull
    @Override
    public String toString() {
        return "BackupServiceDomain{" +
                "dm='" + domain + '\'' +
                '}';
    }
}
