/*
 * Wraps two Gson instances to convert objects to and from JSON text and the org.json JSONObject
 * and JSONArray types. Parsing and every conversion method go through the plain gson. The
 * annotation-aware instance is reached only through getExclusionGson. Malformed input is printed
 * and turned into a null result rather than thrown to the caller.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.annotation.SkipDeserialize
import com.galtenor.kxqp.annotation.SkipSerialize
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {

    /**
     * Default Gson with no adapters or exclusion strategies registered; it is shared by fromJson,
     * toJsonObject, toJsonString and toJsonArray.
     */
    private val gson: Gson = GsonBuilder().create()

    // Gson whose exclusion strategies skip fields annotated with SkipSerialize or SkipDeserialize
    private val exclusionGson: Gson = GsonBuilder()
            .addSerializationExclusionStrategy(object : ExclusionStrategy {
                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return false
                }

                // A null field descriptor gives false, so that field is serialized as usual.
                override fun shouldSkipField(f: FieldAttributes?): Boolean {
                    return f?.getAnnotation(SkipSerialize::class.java) != null
                }
            })
            .addDeserializationExclusionStrategy(object : ExclusionStrategy {
                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return false
                }

                override fun shouldSkipField(f: FieldAttributes?): Boolean {
                    return f?.getAnnotation(SkipDeserialize::class.java) != null
                }
            })
            .create()

    @JvmStatic
    fun <T> fromJson(json: String?, classOfT: Class<T?>?): T? {
        // Only JsonSyntaxException is caught, so other Gson exceptions still reach the caller; a
        // null json string makes Gson return null without throwing.
        var result: T? = null
        try {
            result = gson.fromJson<T?>(json, classOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return result
    }

    @JvmStatic
    fun <T : Any?> fromJson(json: String?, typeOfT: Type?): T? {
        var result: T? = null
        try {
            result = gson.fromJson<T?>(json, typeOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return result
    }

    @JvmStatic
    fun toJsonObject(src: Any?): JSONObject? {
        // Round-trips through text: Gson renders src, then JSONObject parses it again. If src
        // becomes something other than an object, such as a list rendered as "[1]", JSONObject
        // throws JSONException and null is returned.
        try {
            val str = gson.toJson(src)
            return JSONObject(str)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    @JvmStatic
    fun toJsonString(src: Any?): String {
        return gson.toJson(src)
    }

    fun getGson(): Gson {
        return gson
    }

    fun getExclusionGson(): Gson {
        return exclusionGson
    }

    /**
     * Same round-trip as toJsonObject but expects an array, so a value rendered as {"a":1} fails
     * to parse and yields null.
     */
    fun toJsonArray(src: Any?): JSONArray? {
        try {
            val str = gson.toJson(src)
            return JSONArray(str)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }
}
