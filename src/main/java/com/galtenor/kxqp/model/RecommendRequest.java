package com.galtenor.kxqp.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Has no toString, so logging prints the default class@hash form.
 */
public class RecommendRequest {
    @SerializedName("user_native_list")
    public List<String> userNativeList;
    @SerializedName("uqid")
    public String uqid;
    @SerializedName("aid")
    public String aid;
    @SerializedName("pkg")
    public String pkg;
}
