/*
 * Sends a Google Play purchase to the app server off the caller's thread and reports the end of
 * processing through callbacks. acknowledge hands the purchase to a ThreadUtil worker. There,
 * under a lock on the token string, SpConfigRepository.verifyPurchase decides whether to post it.
 * Posting wraps a PurchaseBean together with the device language, blocks until ApiClient responds,
 * and stores the token when the server code is 1. acknowledge passes the same callback for success
 * and failure, so its caller learns only that processing finished.
 */
package billing.purchase

import android.content.Context
import app.billing.SubscriptionManager
import app.network.ApiClient
import app.spconfig.SpConfigRepository
import com.android.billingclient.api.Purchase
import com.galtenor.app.util.JsonUtil
import com.galtenor.app.util.ThreadUtil
import com.galtenor.kxqp.model.PurchaseBean
import ext.PurchaseProductIds
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

internal object PurchaseUploader {

    /**
     * The product id comes from PurchaseProductIds, and the sku type is whatever
     * SubscriptionManager returns for that id. A null purchase gives a null bean.
     */
    private fun toBean(purchase: Purchase?): PurchaseBean? {
        if (purchase == null) return null
        return PurchaseBean().apply {
            productId = PurchaseProductIds.getProductId(purchase)
            purchaseToken = purchase.purchaseToken
            skuType = SubscriptionManager.getInstance().getSkuType(productId)
        }
    }

    private fun submitAsync(
        context: Context,
        purchase: Purchase,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        ThreadUtil.execute {
            acknowledgeIfNeeded(purchase, context, successCallback, failedCallback)
        }
    }

    private fun acknowledgeIfNeeded(
        purchase: Purchase,
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        // The check and the post run inside one lock on the token string object, so overlapping
        // calls holding that same object run one after another.
        synchronized(purchase.purchaseToken) {
            // 查询是否上报过 purchaseToken
            val verifyResult = SpConfigRepository.verifyPurchase(context, purchase.purchaseToken)
            // Only a true result from verifyPurchase leads to a post. A false result ends at once
            // through successCallback, with no network call.
            if (verifyResult) {
                val purchasesBean: PurchaseBean? = toBean(purchase)
                postPurchase(context, purchasesBean, successCallback, failedCallback)
            } else {
                successCallback()
            }
        }
    }

    private fun postPurchase(
        context: Context,
        purchasesBean: PurchaseBean?,
        successCallback: () -> Unit,
        failedCallback: () -> Unit,
    ) {
        "purchasePostRequest: beanList = $purchasesBean".logd {}
        // A null bean counts as a failure and sends nothing.
        if (purchasesBean == null) {
            failedCallback.invoke()
            return
        }

        // 创建新的数据对象，包含 language 字段
        val wrappedData = JSONObject()
        // On JSONException the stack trace is printed, and the object is still posted with
        // whatever fields were put before the error.
        try {
            wrappedData.put("language", Locale.getDefault().language)
            wrappedData.put("purchase", JsonUtil.toJsonObject(purchasesBean))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        kotlin.runCatching {
            val future = ApiClient.getInstance().postJson(wrappedData).toFuture()
            // future.get blocks this worker thread until the request completes. Any exception
            // thrown here lands in onFailure, which calls failedCallback.
            val responseData = future.get()
            "purchasePostRequest: onSuccess: responseData = $responseData".logd {}
            // Only code 1 stores the token through savePurchaseToken. Any other code calls
            // failedCallback and stores nothing.
            if (responseData.code == 1) {
                SpConfigRepository.savePurchaseToken(
                    context,
                    purchasesBean.purchaseToken
                )
                successCallback.invoke()
            } else {
                failedCallback.invoke()
            }
        }.onFailure { e ->
            "acknowledge: onError: e = $e".logd {}
            failedCallback.invoke()
        }
    }

    /**
     * 上报 IAP 购买成功的商品到服务器。
     *
     * @param context 上下文对象
     * @param purchase IAP 购买对象
     */
    fun acknowledge(
        context: Context,
        purchase: Purchase?,
        finishCallback: () -> Unit
    ) {
        if (purchase == null) {
            finishCallback.invoke()
            return
        }
        // With the purchase present, finishCallback later runs on the worker thread. For a null
        // purchase it runs right here on the caller's thread.
        submitAsync(context, purchase, finishCallback, finishCallback)
    }
}
