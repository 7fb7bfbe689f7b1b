package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * desc   : 域名的备用域名
 */
public class BackupDomain {
    @SerializedName("backup_domain")
    public String domain;
    @SerializedName("flag")
    public int flag;

    /**
     * Only a flag of exactly 1 counts as set; 0, 2 or any other value reads false.
     */
    public boolean isFlagSet() {
        return flag == 1;
    }

    @NonNull
    @Override
    public String toString() {
        return "BackupDomain{" +
                "domain='" + domain + '\'' +
                ", flag=" + flag +
                '}';
    }
}
