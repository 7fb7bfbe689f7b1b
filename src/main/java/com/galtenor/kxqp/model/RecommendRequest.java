package com.galtenor.kxqp.model;

import java.util.List;

import json.JsonKey;

/**
 * Has no toString, so logging prints the default class@hash form.
 */
public class RecommendRequest {
    @JsonKey("user_native_list")
    public List<String> userNativeList;
    @JsonKey("uqid")
    public String uqid;
    @JsonKey("aid")
    public String aid;
    @JsonKey("pkg")
    public String pkg;
}
