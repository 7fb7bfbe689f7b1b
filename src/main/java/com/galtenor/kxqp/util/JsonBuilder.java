/*
 * Fluent wrapper that builds an org.json JSONObject through chained puts and returns its string
 * form.
 */
package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON构建器
 */
public class JsonBuilder {
    /**
     * This stays null after create() until initJson runs; put calls before then are printed and
     * ignored, and toJsonString needs it set.
     */
    private JSONObject json;

    private JsonBuilder() {
    }

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    public static JsonBuilder createInitialized() {
        return new JsonBuilder().initJson();
    }

    /**
     * 初始化JSON对象
     */
    public JsonBuilder initJson() {
        json = new JSONObject();
        return this;
    }

    /**
     * 静默put操作，自动处理异常
     */
    public JsonBuilder put(String key, Object value) {
        // Errors from org.json, such as a null key or a non-finite number, are printed, and that
        // key is skipped while the chain goes on.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 添加String类型字段
     */
    public JsonBuilder putString(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * 获取JSON字符串
     */
    public String toJsonString() {
        return json.toString();
    }
}
