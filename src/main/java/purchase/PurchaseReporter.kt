/*
 * Reports a billing purchase to the server on an IO thread and records the purchase token locally
 * once the server accepts it. Work runs under a lock on the token, so a token already marked
 * verified succeeds at once without a request. The only public entry, acknowledge, passes one
 * callback for both success and failure, so callers learn that the report has finished but not its
 * result.
 */
package purchase

import abtest.ProductCatalog
import android.content.Context
import app.net.api.ApiClient
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.model.PurchaseBean
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.JsonUtils
import com.galtenor.kxqp.util.AsyncExecutor
import org.json.JSONException
import org.json.JSONObject
import app.meldara.VipPrefs
import java.util.Locale

object PurchaseReporter {

    private fun toPurchaseBean(purchase: Purchase?): PurchaseBean? = purchase?.let { _purchase ->
        PurchaseBean()
            .apply {
                val productId = PurchaseProductIds.getProductId(_purchase)
                // The product type code comes from the catalog by product id, so the id has to be
                // resolved first.
                setSkuType(ProductCatalog.productTypeCode(productId))
                setPurchaseToken(_purchase.purchaseToken)
                setProductId(productId)
            }
    }

    private fun postPurchaseAsync(context: Context, purchase: Purchase, successCallback: () -> Unit, failedCallback: () -> Unit) {
        AsyncExecutor.executeIo {
            checkPurchaseThenPost(purchase, context, successCallback, failedCallback)
        }
    }

    private fun checkPurchaseThenPost(
        purchase: Purchase,
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit,
    ) {
        // Holding the lock across both the check and the post keeps a second report of the same
        // token object from posting while the first is still waiting for a reply.
        synchronized(purchase.purchaseToken) {
            // A purchase that the server has already accepted is not posted again.
            if (VipPrefs.isPurchaseVerified(context, purchase.purchaseToken)) {
                successCallback.invoke()
                return@synchronized
            }

            val purchaseBean = toPurchaseBean(purchase)
            postPurchaseRequest(context, purchaseBean, successCallback, failedCallback)
        }
    }

    private fun postPurchaseRequest(
        context: Context,
        purchasesBean: PurchaseBean?,
        successCallback: () -> Unit,
        failedCallback: () -> Unit,
    ) {
        // Debug text only, never logged
        "purchasePostRequest: beanList = $purchasesBean"

        if (purchasesBean == null) {
            failedCallback.invoke()
            return
        }

        // A JSONException is only printed; the request is still sent with whatever fields were put
        // before it.
        val jSONObject = JSONObject()
        try {
            jSONObject.put("language", Locale.getDefault().language)
            jSONObject.put("purchase", JsonUtils.toJsonObject(purchasesBean))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        runCatching {
            // get() blocks the IO thread until the reply comes; a null service result, a failed
            // future or a reply of another type all end in onFailure.
            val responseData = ApiClient.getQService().reportPurchase(jSONObject)!!
                .toFuture()
                .get() as ResponseData<*>

            "purchasePostRequest: onSuccess: responseData = $responseData"

            // Only code 1 counts as accepted; saving the token then makes the check in
            // checkPurchaseThenPost return early for later reports of this purchase.
            if (responseData.code == 1) {
                VipPrefs.savePurchaseToken(context, purchasesBean.getPurchaseToken())
                successCallback.invoke()
            } else {
                failedCallback.invoke()
            }
        }.onFailure {
            "acknowledge: onError: e = $it"
            failedCallback.invoke()
        }
    }

    fun acknowledge(context: Context, purchase: Purchase?, finishCallback: () -> Unit) {
        if (purchase == null) {
            finishCallback.invoke()
            return
        }

        // The same callback is passed as both success and failure, so it runs once whatever the
        // outcome.
        postPurchaseAsync(context, purchase, finishCallback, finishCallback)
    }
}
