/*
 * Keeps the subscription sku configuration in memory, backed by a JSON string in the pay_config
 * preferences. getDeployResponse parses the stored JSON on first use and falls back to a default
 * OrderDeployResponse, so it never returns null. querySkuConfig fetches the server copy on a
 * ThreadUtil worker. When that copy differs from the cached one, it replaces the cache, is pushed
 * to SubscriptionManager and is written back to preferences for the next start.
 */
package billing.purchase

import android.annotation.SuppressLint
import android.content.Context
import app.billing.SubscriptionManager
import app.network.ApiClient
import com.galtenor.app.util.JsonUtil
import prefs.PrefsUtil
import com.galtenor.app.util.ThreadUtil
import com.galtenor.kxqp.model.OrderDeployResponse
import com.galtenor.kxqp.model.PayUiConfig
import com.galtenor.kxqp.model.ResponseData
import com.google.gson.u_2
import ext.ObjectUtils
import ext.RxHelper

/**
 * 订阅 sku 配置缓存。
 */
internal object SkuConfigCache {

    /**
     * Stays null until getDeployResponse or a changed fetch result sets it. Nothing in this object
     * resets it to null.
     */
    private var cachedResponse: OrderDeployResponse? = null

    fun getPayUiConfig(context: Context): PayUiConfig {
        return getDeployResponse(context).payUiConfig
    }

    fun getDeployResponse(context: Context): OrderDeployResponse {
        // Example: stored JSON that Gson rejects with u_2, or that parses to null, makes the cache
        // a new OrderDeployResponse(). Later calls reuse that object without reading preferences
        // again.
        if (cachedResponse == null) {
            val config: String? = loadConfigJson(context)
            val parsed: OrderDeployResponse? = try {
                JsonUtil.getGson().fromJson(config, OrderDeployResponse::class.java)
            } catch (e: u_2) {
                e.printStackTrace()
                null
            }
            cachedResponse = ObjectUtils.defaultIfNull(parsed, OrderDeployResponse())
        }
        return cachedResponse!!
    }

    @JvmStatic
    fun querySkuConfig(context: Context) {
        ThreadUtil.execute {
            fetchSkuConfig(context)
        }
    }

    /**
     * 查询服务器 sku 配置。
     *
     * @param context 上下文
     */
    @SuppressLint("CheckResult")
    private fun fetchSkuConfig(context: Context) {
        RxHelper.subscribe(
            ApiClient.getService().fetchSkuConfigSingle(),
            { responseData: ResponseData<OrderDeployResponse> ->
                "querySkuConfig: onSuccess: responseData = $responseData".logd {}
                // An unsuccessful response, like the error lambda, only logs and leaves both the
                // cache and the stored JSON unchanged.
                if (responseData.isSuccess()) {
                    val data = responseData.data
                    // 缓存数据已经更新则通知对应 model 更新 sku 配置信息
                    if (data != getDeployResponse(context)) {
                        cachedResponse = responseData.data
                        SubscriptionManager.getInstance()
                            .updateFromResponse(responseData.data)
                        saveConfigJson(context, JsonUtil.toJson(responseData.data))
                    }
                }
            },
            { throwable: Throwable ->
                "querySkuConfig: onError: throwable = $throwable".logd {}
            }
        )
    }


    /**
     * 从本地存储获取 sku 配置。
     *
     * @param context 上下文
     * @return sku 配置
     */
    private fun loadConfigJson(context: Context): String {
        return PrefsUtil.getString(context, "pay_config", "sku_config_json", "")
    }

    /**
     * 将 sku 配置存储到本地。
     *
     * @param context 上下文
     * @param value 配置值
     */
    private fun saveConfigJson(context: Context, value: String?) {
        PrefsUtil.putString(context, "pay_config", "sku_config_json", value)
    }

}
