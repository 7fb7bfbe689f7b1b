/*
 * Holds two Gson instances: a plain one used by every conversion helper here, and one that drops
 * fields annotated with JsonExcludeField or JsonSkipField, reachable only through
 * getGsonWithExclusions. Parsing helpers catch JsonSyntaxException and return null. The org.json
 * helpers serialise with Gson and then parse that string again.
 */
package com.galtenor.app.util

import annotation.JsonExcludeField
import annotation.JsonSkipField
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Json操作工具类
 */
object JsonUtil {

    /**
     * 全局共享的Gson实例
     */
    fun getGson(): Gson = gson

    /**
     * 跳过带注解字段的Gson实例
     */
    fun getGsonWithExclusions(): Gson = gsonWithExclusions

    /**
     * 全局共享的Gson实例
     */
    private val gson: Gson = GsonBuilder().create()

    /**
     * 跳过带注解字段的Gson实例
     */
    private val gsonWithExclusions: Gson = GsonBuilder()
        .b(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                // A field is dropped only when it carries the annotation; null attributes are
                // kept.
                return f?.getAnnotation(JsonExcludeField::class.java) != null
            }

            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                // Whole classes are never excluded, only annotated fields.
                return false
            }
        }).a(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                // Same rule as above, for the second annotation.
                return f?.getAnnotation(JsonSkipField::class.java) != null
            }

            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }
        }).create()

    /**
     * Json串转对象
     */
    @JvmStatic
    fun <T> fromJson(json: String?, classOfT: Class<T>?): T? {
        var t: T? = null
        try {
            // Only JsonSyntaxException is caught; other Gson exceptions reach the caller.
            t = gson.fromJson(json, classOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return t
    }

    /**
     * Json串转对象
     */
    @JvmStatic
    fun <T> fromJsonType(json: String?, typeOfT: Type?): T? {
        var t: T? = null
        try {
            // Used for generic targets such as a TypeToken list type; the result is cast to T
            // without a runtime check.
            t = gson.fromJson(json, typeOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return t
    }

    @JvmStatic
    fun toJsonObject(src: Any?): JSONObject? {
        return try {
            // A value that serialises to an array, string or "null" makes JSONObject throw, so
            // null is returned. Example: listOf(1) becomes "[1]", which gives null.
            JSONObject(gson.toJson(src))
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    fun toJsonArray(src: Any?): JSONArray? {
        return try {
            // The mirror case: a plain object such as a data class gives "{...}", which JSONArray
            // rejects, so null is returned.
            JSONArray(gson.toJson(src))
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 对象转Json串
     */
    @JvmStatic
    fun toJson(src: Any?): String {
        // A null src yields the string "null".
        return gson.toJson(src)
    }
}
