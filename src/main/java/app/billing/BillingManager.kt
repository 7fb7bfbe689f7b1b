/*
 * Drives Google Play billing through one shared instance: it launches the purchase flow, queries
 * owned purchases and product details, and acknowledges purchases. It then stores the VIP flag and
 * reports results to callers. Public entry points move work to a worker thread and call
 * BillingUtils. Results are routed into handlePurchaseResult, with type 1 for purchase-flow
 * updates and type 2 for owned-purchase queries. Purchase-flow updates arrive in
 * onPurchasesUpdated and rely on the callback field set by launchFlow. Every PurchaseCallback and
 * SkuDetailsListener call is posted with ThreadUtil.runOnUiThread.
 */
package app.billing

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.app.util.DeviceUtil
import com.galtenor.app.util.ThreadUtil
import app.illustration.DialogHelper
import listeners.AcknowledgeListener
import listeners.ExpireListener
import listeners.PurchaseCallback
import listeners.SkuDetailsListener
import prefs.PrefsUtil
import product.BillingProduct
import productids.PurchaseProductIds
import app.spconfig.SpConfigRepository

//google支付管理类
class BillingManager private constructor() : PurchasesUpdatedListener{

    private val application: Application = DataStore.context

    /**
     * Listener for the purchase flow in progress. launchFlow sets it, onPurchasesUpdated reads it,
     * and notifyBillingFinished clears it after a type 1 result. A second launch before then
     * replaces the first listener.
     */
    private var callback: PurchaseCallback? = null

    private val billingUtilsWrapper: BillingUtils

    /**
     * Registers this object as the PurchasesUpdatedListener, so purchase-flow outcomes come back
     * through onPurchasesUpdated.
     */
    init {
        billingUtilsWrapper = BillingUtils.getInstance()
        billingUtilsWrapper.initialize(application, this)
    }

    companion object {

        fun getInstance(): BillingManager {
            return instance.value
        }

        private fun createInstance(): BillingManager {
            return BillingManager()
        }

        /**
         * Kotlin lazy defaults to synchronized initialization, so concurrent first calls still
         * build one BillingManager.
         */
        private val instance = lazy { createInstance() }
    }

    /**
     * The callback must be stored before launching, because a successful purchase is reported
     * later through onPurchasesUpdated rather than through this lambda.
     */
    private fun launchFlow(listener: PurchaseCallback, activity: Activity, skuDetails: BillingProduct) {
        callback = listener
        billingUtilsWrapper.launchPurchaseFlow(activity, skuDetails) { billingResult: BillingResult ->
            notifyBillingResult(listener, billingResult)
        }
    }

    /**
     * Only launch failures are reported here. Reporting success too would notify the listener
     * twice, since onPurchasesUpdated also delivers it.
     */
    private fun notifyBillingResult(listener: PurchaseCallback, billingResult: BillingResult) {
        // 仅在失败时回调, 成功回调在 onPurchasesUpdated
        if (!BillingUtils.isOk(billingResult)) {
            ThreadUtil.runOnUiThread { deliverResult(listener, billingResult) }
        }
    }

    private fun deliverResult(listener: PurchaseCallback, billingResult: BillingResult) {
        listener.onPurchaseResult(billingResult, null)
    }

    private fun queryPurchasesAsync(listener: PurchaseCallback, expireListener: ExpireListener?) {
        billingUtilsWrapper.queryPurchases { result: PurchasesResult ->
            onQueryResult(listener, expireListener, result)
        }
    }

    /**
     * A successful query goes through the same handling as a purchase (type 2), so it can clear or
     * set VIP and acknowledge pending purchases. A failed query is reported as is, and the VIP
     * flag is left untouched.
     */
    private fun onQueryResult(listener: PurchaseCallback, expireListener: ExpireListener?, result: PurchasesResult) {
        if (BillingUtils.isOk(result.billingResult)) {
            handlePurchaseResult(result.billingResult, result.purchasesList, 2, { billingResult, purchase ->
                deliverPurchaseResult(listener, billingResult, purchase)
            }) {
                // This trailing lambda is the ExpireListener handed to handlePurchaseResult. It
                // forwards to the caller's expireListener, which may be null.
                notifyExpired(expireListener)
            }
        } else {
            ThreadUtil.runOnUiThread { deliverQueryResult(listener, result) }
        }
    }

    private fun notifyExpired(expireListener: ExpireListener?) {
        expireListener?.onExpired()
    }

    private fun deliverQueryResult(listener: PurchaseCallback, result: PurchasesResult) {
        listener.onPurchaseResult(result.billingResult, null)
    }

    private fun deliverPurchaseResult(listener: PurchaseCallback, billingResult: BillingResult, purchase: Purchase?) {
        listener.onPurchaseResult(billingResult, purchase)
    }

    private fun querySkuDetailsAsync(productIds: List<String>, listener: SkuDetailsListener) {
        billingUtilsWrapper.querySkuDetails(productIds) { billingResult: BillingResult, skuDetailsList: MutableList<BillingProduct> ->
            onSkuDetailsResult(listener, billingResult, skuDetailsList)
        }
    }

    /**
     * Product details are cached in PurchaseManager only on success, but the listener is called
     * either way, with whatever list came back.
     */
    private fun onSkuDetailsResult(listener: SkuDetailsListener, billingResult: BillingResult, skuDetailsList: MutableList<BillingProduct>) {
        if (BillingUtils.isOk(billingResult)) {
            PurchaseManager.getInstance().setSkuDetails(skuDetailsList)
        }
        ThreadUtil.runOnUiThread {
            deliverSkuDetails(listener, billingResult, skuDetailsList)
        }
    }

    private fun deliverSkuDetails(listener: SkuDetailsListener, billingResult: BillingResult, skuDetailsList: MutableList<BillingProduct>) {
        listener.onSkuDetailsResult(billingResult, skuDetailsList)
    }

    fun queryPurchases(listener: PurchaseCallback, expireListener: ExpireListener? = null) {
        ThreadUtil.runOnWorkerThread { queryPurchasesAsync(listener, expireListener) }
    }

    fun querySkuDetails(productIds: List<String>, listener: SkuDetailsListener) {
        ThreadUtil.runOnWorkerThread { querySkuDetailsAsync(productIds, listener) }
    }

    /**
     * Uses the stored callback, which is null if no flow was launched through launchFlow. In that
     * case the result is processed but no one is notified.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        handlePurchaseResult(billingResult, purchases, 1, callback, null)
    }

    fun launchBillingFlow(activity: Activity, skuDetails: BillingProduct, listener: PurchaseCallback) {
        "launchBillingFlow: listener = $listener"
        ThreadUtil.runOnWorkerThread { launchFlow(listener, activity, skuDetails) }
    }

    /**
     * Reads the VIP flag before and after saving it, so the refresh and the expiry notice fire
     * only on a real change. For example, true then false refreshes and calls onExpired. false
     * then false does nothing.
     */
    private fun saveVipStatus(isVip: Boolean, expireListener: ExpireListener?) {
        val curVipFlag = DeviceUtil.isVip(application)
        DeviceUtil.log(application, "BillingIml", "saveData before")
        SpConfigRepository.saveVipFlag(application, isVip)
        DeviceUtil.log(application, "BillingIml", "saveData after")
        val newVipFlag = DeviceUtil.isVip(application)
        if (curVipFlag != newVipFlag) {
            DeviceUtil.refresh(application)
            if (!newVipFlag) {
                expireListener?.onExpired()
            }
        }
    }

    /**
     * Maps a few failure codes to message resources. Any other code, such as a user cancel, maps
     * to 0 and shows no dialog.
     */
    private fun showBillingError(responseCode: Int) {
        if (!BillingUtils.isOkCode(responseCode)) {
            val tipStr = when (responseCode) {
                BillingResponseCode.BILLING_UNAVAILABLE -> R.string.billing_unavailable
                BillingResponseCode.ITEM_UNAVAILABLE -> R.string.billing_item_unavailable
                BillingResponseCode.ERROR -> R.string.billing_internal_error
                BillingResponseCode.ITEM_ALREADY_OWNED -> R.string.billing_item_already_owned
                BillingResponseCode.SERVICE_UNAVAILABLE -> R.string.check_network
                else -> 0
            }

            if (tipStr != 0) {
                DialogHelper.show(application, tipStr)
            }
        }
    }

    /**
     * tryCount counts attempts already made and starts at 1 from acknowledgePurchase.
     */
    private fun acknowledgeWithRetry(purchase: Purchase, tryCount: Int, listener: AcknowledgeListener) {
        billingUtilsWrapper.acknowledge(purchase) { billingResult: BillingResult ->
            onAcknowledgeResult(tryCount, listener, purchase, billingResult)
        }
    }

    private fun acknowledgePurchase(purchase: Purchase, listener: AcknowledgeListener) {
        acknowledgeWithRetry(purchase, 1, listener)
    }

    private fun onAcknowledgeResult(
        tryCount: Int,
        listener: AcknowledgeListener,
        purchase: Purchase,
        billingResult: BillingResult
    ) {
        "acknowledge: onAcknowledgePurchaseResponse: ${BillingUtils.describe(billingResult)} tryCount = $tryCount"
        // 最多尝试2次
        if (!BillingUtils.isOk(billingResult) && tryCount < 2) {
            acknowledgeWithRetry(purchase, tryCount + 1, listener)
        } else {
            listener.onAcknowledgePurchaseResponse(billingResult)
        }
    }

    private fun notifyBillingFinished(
        billingResult: BillingResult,
        purchase: Purchase?,
        type: Int,
        listener: PurchaseCallback?
    ) {
        "callOnBillingFinish: listener = $listener mode = $type purchase = $purchase"
        // The lambda captures listener now, so clearing the callback field just after this does
        // not stop delivery.
        ThreadUtil.runOnUiThread { invokeListener(listener, billingResult, purchase) }
        // Only the purchase flow owns the callback field. Query results (type 2) pass their
        // listener directly and must not clear it.
        if (type == 1) {
            callback = null
        }
    }

    private fun invokeListener(listener: PurchaseCallback?, billingResult: BillingResult, purchase: Purchase?) {
        listener?.onPurchaseResult(billingResult, purchase)
    }

    private fun handleFailureCode(code: Int) {
        showBillingError(code)
        // For these two codes the cached product details are dropped as well as showing the
        // message.
        if (code == BillingResponseCode.BILLING_UNAVAILABLE || code == BillingResponseCode.ITEM_UNAVAILABLE) {
            PurchaseManager.getInstance().clearSkuDetails()
        }
    }

    /**
     * The flags are set only for a purchase that PurchaseManager marks as free, and each flag is
     * written only if it is still false.
     */
    private fun saveFreePayState(purchase: Purchase?) {
        if (purchase == null) {
            return
        }
        if (PurchaseManager.getInstance().isFreeSku(PurchaseProductIds.fromPurchase(purchase))) {
            if (!PrefsUtil.getBoolean(application, "pay_config", "free_pay_dialog_never_pop", false)) {
                PrefsUtil.putBoolean(application, "pay_config", "free_pay_dialog_never_pop", true)
            }
            if (!PrefsUtil.getBoolean(application, "pay_config", "free_pay_purchase_checked", false)) {
                PrefsUtil.putBoolean(application, "pay_config", "free_pay_purchase_checked", true)
            }
        }
    }

    /**
     * 处理支付结果
     */
    private fun handlePurchaseResult(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
        type: Int,
        listener: PurchaseCallback?,
        expireListener: ExpireListener?
    ) {
        "handlerResult: ${BillingUtils.describe(billingResult)} mode = $type"
        val code = billingResult.responseCode
        if (!BillingUtils.isOk(billingResult)) {
            // Error dialogs and cache clearing apply only to the purchase flow. A failed
            // background query (type 2) only notifies the listener.
            if (type == 1) {
                handleFailureCode(code)
            }
            notifyBillingFinished(billingResult, null, type, listener)
        } else {
            // A null or empty list gives no purchase. Otherwise PurchaseManager picks the single
            // purchase to act on.
            val purchase = if (purchases.isNullOrEmpty()) null else PurchaseManager.getInstance().getLatestActivePurchase(purchases)
            "handlerResult: purchase = $purchase"
            // An OK result with no purchase means nothing is owned, so the VIP flag is cleared,
            // which may fire expireListener.
            if (purchase == null) {
                saveVipStatus(false, expireListener)
                notifyBillingFinished(billingResult, null, type, listener)
            } else {
                // Only state 1 is handled. A purchase in any other state saves nothing and
                // notifies no listener.
                if (purchase.purchaseState == 1) {
                    // Already acknowledged purchases grant VIP at once. Otherwise VIP waits for a
                    // successful acknowledge in onAcknowledgeComplete.
                    if (purchase.isAcknowledged) {
                        saveVipStatus(true, expireListener)
                        saveFreePayState(purchase)
                        notifyBillingFinished(billingResult, purchase, type, listener)
                    } else {
                        acknowledgePurchase(purchase) { ackResult: BillingResult ->
                            onAcknowledgeComplete(expireListener, purchase, type, listener, ackResult)
                        }
                    }
                }
            }
        }
    }

    private fun onAcknowledgeComplete(
        expireListener: ExpireListener?,
        purchase: Purchase,
        type: Int,
        listener: PurchaseCallback?,
        billingResult: BillingResult
    ) {
        val ok = BillingUtils.isOk(billingResult)
        "handlerResult: onAcknowledgePurchaseResponse: success = $ok"
        if (ok) {
            saveVipStatus(true, expireListener)
            saveFreePayState(purchase)
        }

        // A failed acknowledge reports its own result with no purchase and leaves the VIP flag
        // unchanged.
        val realPurchase = if (ok) purchase else null

        notifyBillingFinished(billingResult, realPurchase, type, listener)
    }
}
