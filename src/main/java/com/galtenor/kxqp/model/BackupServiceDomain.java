package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import json.JsonKey;

/**
 * desc   : 备用服务域名
 */
public class BackupServiceDomain {
    /**
     * Stored under the short key "dm", which toString prints as well.
     */
    @JsonKey("dm")
    public String domain;

    @NonNull
    @Override
    public String toString() {
        return "BackupServiceDomain{" +
                "dm='" + domain + '\'' +
                '}';
    }
}
