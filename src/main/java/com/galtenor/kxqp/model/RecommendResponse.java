package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RecommendResponse {
    /**
     * The key is "pkglist" while the field is recommendList; the field can be renamed and the key
     * stays.
     */
    @SerializedName("pkglist")
    public List<String> recommendList;
    @SerializedName("blacklist")
    public List<String> blackList;

    @NonNull
    @Override
    public String toString() {
        return "RecommendResponse{" +
                "recommendList=" + recommendList +
                ", blackList=" + blackList +
                '}';
    }
}
