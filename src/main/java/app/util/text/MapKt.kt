/*
 * Builds a JSONObject from the map's non-null entries, so null values leave their keys absent.
 */
package app.util.text

import org.json.JSONObject

/**
 * 属性值为 null 的不会存储到 JSON
 */
fun Map<String, Any?>.toJsonObject(): JSONObject {
    val mutableMap = mutableMapOf<String, Any>()
    forEach {
        if (it.value != null) {
            mutableMap[it.key] = it.value!!
        }
    }
    return JSONObject(mutableMap)
}
