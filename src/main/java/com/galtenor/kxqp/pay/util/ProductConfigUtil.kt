/*
 * Fetches a product configuration from the server, keeps the latest one in memory, persists it as
 * JSON in preferences and records its abGroup as the sku set. The init block restores the stored
 * response when the object is first used, so the getters can return a value before any network
 * call. queryProductConfig posts the request, and a successful, changed response goes through
 * enterGroup or straight to saveProductConfig. Both paths end in cacheResponse. enableVipUi stores
 * a flag that makes enterGroup ignore later non-forced updates.
 */
package com.galtenor.kxqp.pay.util

import android.content.Context
import android.text.TextUtils
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import billing.SkuConfig
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.PayUiConfig
import com.galtenor.kxqp.model.ProductResponse
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.JsonUtils
import com.galtenor.kxqp.util.NewUserVersionHelper
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import app.util.text.launchInScope
import app.util.text.runSuspend
import app.util.text.subscribeSafely
import kotlinx.coroutines.flow.first
import app.net.api.ApiClient
import org.json.JSONObject
import datastore.DataStoreManager

/**
 * @Description: 配置工具类
 */
object ProductConfigUtil {

    private val productResponseKey = stringPreferencesKey("product_response_json")
    private val vipUiShowKey = booleanPreferencesKey("vip_ui_show")

    /**
     * In-memory copy that new responses are compared against by equality, so unchanged configs are
     * skipped; it stays null until stored JSON parses to a response or a response is saved.
     */
    private var cachedResponse: ProductResponse? = null

    init {
        // Reads the stored JSON through runSuspend; a missing value becomes an empty string before
        // parsing.
        val responseJson = runSuspend {
            DataStoreManager.getString(productResponseKey).first() ?: ""
        }
        var response: ProductResponse? = null
        try {
            response = JsonUtils.getGson().fromJson(
                responseJson,
                object : TypeToken<ProductResponse>() {}.type
            )
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        cachedResponse = response
    }

    // Stores the product id as the only known sku, updates the sku config and caches the response
    private suspend fun saveProductConfig(cacheOrderDeploy: ProductResponse) {
        DataStore.skuStore.skus = setOf(cacheOrderDeploy.abGroup ?: "")
        SkuConfig.instance.loadSkus(cacheOrderDeploy)
        cacheResponse(cacheOrderDeploy)
    }

    fun queryProductConfig(context: Context) {
        launchInScope {
            val requestData = JSONObject().apply {
                put("is_new", NewUserVersionHelper.getNewUserVersion(context) == 674)
                put("install_id", DataStore.deviceStore.getInstallId())
            }
            // Only a successful response that differs from the cached one is processed; network or
            // server errors go to the empty failure handler.
            ApiClient.getLogService().postProductConfig(requestData).subscribeSafely(
                { responseData: ResponseData<ProductResponse> ->
                    if (responseData.isSuccess && responseData.data != cachedResponse) {
                        launchInScope {
                            val payIds = responseData.data.abGroup ?: ""
                            // A non-forced response with a non-empty abGroup goes through
                            // enterGroup, which may drop it. A forced or empty-group response is
                            // always saved: forceAb=true with abGroup "x" is saved directly.
                            if (!responseData.data.forceAb && payIds.isNotEmpty()) {
                                enterGroup(responseData.data)
                            } else {
                                saveProductConfig(responseData.data)
                            }
                        }
                    }
                },
                { _: Throwable ->
                    // failures are ignored
                }
            )
        }
    }

    private suspend fun cacheResponse(response: ProductResponse) {
        // Memory is updated before the write, so getters see the new response even while
        // persisting is still under way.
        cachedResponse = response
        DataStoreManager.save(productResponseKey, JsonUtils.toJsonString(response))
    }

    suspend fun enterGroup(newResponse: ProductResponse) {
        val uiShow: Boolean = DataStoreManager.getOrDefault(vipUiShowKey, false)
        // After enableVipUi has stored true, enterGroup drops every non-forced update.
        if (uiShow) return
        val payList = newResponse.currProductList
        if (payList != null) {
            val skuStore = DataStore.skuStore
            val currentPayIds = skuStore.skus
            val newPayIds = newResponse.abGroup
            // Saves only a group not already in the sku set; a response with null currProductList
            // is ignored.
            if (newPayIds !in currentPayIds) {
                saveProductConfig(newResponse)
            }
        }
    }

    fun getCachedResponse(): ProductResponse? = cachedResponse

    fun getPayUiConfig(): PayUiConfig? = cachedResponse?.payUiConfig

    fun isGroupEntered(cacheOrderDeploy: ProductResponse): Boolean {
        val productId = cacheOrderDeploy.abGroup
        // True for a null or empty abGroup, or when that group is already among the stored skus.
        return TextUtils.isEmpty(productId) || productId in DataStore.skuStore.skus
    }

    fun enableVipUi() {
        // The flag is saved asynchronously, so an enterGroup that runs before the write finishes
        // can still read false.
        launchInScope {
            DataStoreManager.save(vipUiShowKey, true)
        }
    }
}
