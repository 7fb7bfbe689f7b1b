/*
 * Fetches the obb list configuration from the server and caches it in the obb_config preferences.
 * The call blocks the calling coroutine until the first response arrives. The request time is
 * saved for any response, and the refresh interval only for a successful one. The obb and asset
 * lists go to ObbUtil and to the preferences as JSON only when they differ from the cached copies.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.net.api.ApiClient
import app.prefs.SpManager
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

class ObbListRequestCoroutine(
    private val context: Context
) {
    suspend fun run() {
        val params = JSONObject()
        try {
            params.put("gp_download", "20221108")
            params.put("full_list", "20230928")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            val responseData = ApiClient.getDefaultService().getObbList(params).blockingFirst()
            "requestObbList: onSuccess: responseData = $responseData"
            // Saved before isSuccess is checked, so an unsuccessful response also updates
            // get_last_time, while a thrown error does not.
            SpManager.putSpLong(context, "obb_config", "get_last_time", System.currentTimeMillis())
            if (responseData.isSuccess) {
                SpManager.putSpLong(context, "obb_config", "get_interval", responseData.data.rate)
                val list = responseData.data.list.orEmpty().toList()
                // Comparing first skips rewriting the preference when the list is unchanged.
                if (list != ObbUtil.loadCachedObbList(context)) {
                    ObbUtil.saveObbList(list)
                    val json = JsonUtils.getGson().toJson(list, typeTokenOf(list))
                    SpManager.putSpString(context, "obb_config", "obb_list", json)
                }
                val assetsList = responseData.data.assetsList.orEmpty().toList()
                if (assetsList != ObbUtil.loadCachedAssetsList(context)) {
                    ObbUtil.saveAssetsList(assetsList)
                    val json = JsonUtils.getGson().toJson(assetsList, typeTokenOf(assetsList))
                    SpManager.putSpString(context, "obb_config", "assets_list", json)
                }
            }
        } catch (throwable: Throwable) {
            "requestObbList: onError: throwable = $throwable"
        }
    }
}

// Gson type of the value's static type, generic arguments included
private inline fun <reified T> typeTokenOf(value: T): Type = object : TypeToken<T>() {}.type
