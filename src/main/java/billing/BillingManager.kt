/*
 * Wraps the billing client as one app-wide instance that starts purchases, queries owned purchases
 * and loads product details, doing the work through AsyncExecutor.executeIo and posting results to
 * listeners through AsyncExecutor.runOnMain. Both a finished billing flow (onPurchasesUpdated,
 * mode 1) and a purchase query (mode 2) go through handleResult. It picks the newest purchased
 * item, acknowledges it if needed, and writes the VIP flag from the outcome. The listener for a
 * flow is kept in purchaseListener from launch until its mode 1 result is delivered. Loaded
 * product details are stored in SkuConfig, which is cleared when billing or the item is reported
 * unavailable.
 */
package billing

import android.app.Activity
import android.app.Application
import abtest.ProductDetails2
import app.callback.AcknowledgeCallback
import app.callback.BillingCallback
import app.callback.BillingResultCallback
import app.callback.ExpireCallback
import app.manager.ToastHelper
import app.prefs.SpManager
import app.util.text.launchInScope
import datastore.DataStoreManager
import purchase.PurchaseProductIds
import app.meldara.VipPrefs
import billing.BillingUtils.Companion.formatResponseCodeDebugInfo
import billing.BillingUtils.Companion.isOkResponseCode
import billing.BillingUtils.Companion.isOkResult
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.VipStatus

/**
 * 支付服务的封装，此类定义为BillingClient 的代理。
 */
class BillingManager private constructor() : PurchasesUpdatedListener {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so one BillingManager is built, and with it the
         * client is initialised, on the first read of instance.
         */
        private val instanceLazy: Lazy<BillingManager> = lazy { BillingManager() }

        val instance: BillingManager
            get() = instanceLazy.value

        private fun launchFlow(
            manager: BillingManager,
            listener: BillingCallback,
            activity: Activity,
            details: ProductDetails2
        ) {
            // Set before the flow starts, because the purchase result reaches onPurchasesUpdated
            // rather than the launch callback, and handleResult reads the listener from this
            // field.
            manager.purchaseListener = listener
            manager.billingClient.launchBillingFlowAsync(activity, details) {
                onFlowResult(listener, it)
            }
        }

        private fun onFlowResult(listener: BillingCallback, result: BillingResult) {
            // Only a failed launch is reported here, with a null purchase; a successful launch
            // stays silent until onPurchasesUpdated delivers the actual purchase outcome.
            if (!result.isOkResult()) {
                AsyncExecutor.runOnMain {
                    notifyResult(listener, result)
                }
            }
        }

        private fun notifyResult(listener: BillingCallback, result: BillingResult) {
            listener.onBillingResult(result, null)
        }

        private fun queryPurchasesInternal(
            manager: BillingManager,
            expireListener: ExpireCallback?,
            listener: BillingCallback
        ) {
            manager.billingClient.queryPurchasesAsync {
                onQueryResult(manager, expireListener, listener, it)
            }
        }

        private fun onQueryResult(
            manager: BillingManager,
            expireListener: ExpireCallback?,
            listener: BillingCallback,
            result: PurchasesResult
        ) {
            if (result.billingResult.isOkResult()) {
                // The lambda is the BillingCallback that handleResult notifies on the main thread,
                // so the caller's listener gets the purchase and its result together.
                manager.handleResult(
                    result.billingResult,
                    result.purchasesList,
                    2,
                    { billingResult, purchase ->
                        notifyPurchaseResult(listener, billingResult, purchase)
                    },
                    expireListener
                )
            } else {
                // A failed query skips handleResult, so the VIP flag is left as it was rather than
                // being cleared.
                AsyncExecutor.runOnMain { notifyQueryResult(listener, result) }
            }
        }

        private fun notifyQueryResult(listener: BillingCallback, result: PurchasesResult) {
            listener.onBillingResult(result.billingResult, null)
        }

        private fun notifyPurchaseResult(
            listener: BillingCallback,
            billingResult: BillingResult,
            purchase: Purchase?
        ) {
            listener.onBillingResult(billingResult, purchase)
        }

        private fun onSkuDetailsResult(
            listener: BillingResultCallback,
            billingResult: BillingResult,
            list: List<ProductDetails2>?
        ) {
            if (billingResult.isOkResult()) {
                // A failed or empty query keeps the previously cached details, but the listener is
                // still told the result and list as received.
                SkuConfig.instance.updateDetails(list)
            }
            AsyncExecutor.runOnMain {
                notifySkuResult(listener, billingResult, list)
            }
        }

        private fun notifySkuResult(
            listener: BillingResultCallback,
            result: BillingResult,
            list: List<ProductDetails2>?
        ) {
            listener.onResult(result, list)
        }

        private fun querySkuDetailsInternal(
            manager: BillingManager,
            skuList: List<String>,
            listener: BillingResultCallback
        ) {
            manager.billingClient.queryProductListAsync(skuList) { result, list ->
                onSkuDetailsResult(listener, result, list)
            }
        }

        // A failed acknowledgement is retried once before the result is reported.
        private fun onAcknowledgeResult(
            tryCount: Int,
            listener: AcknowledgeCallback,
            manager: BillingManager,
            purchase: Purchase,
            result: BillingResult
        ) {
            val formatDebugInfo = formatResponseCodeDebugInfo(billingResult = result)
            "acknowledge: onAcknowledgePurchaseResponse: $formatDebugInfo tryCount = $tryCount"
            // For example, a first attempt (tryCount 1) that fails starts attempt 2; if that fails
            // too, 2 < 2 is false and the failure is reported.
            if (!result.isOkResult() && tryCount < 2) {
                manager.acknowledgeWithRetry(purchase, tryCount + 1, listener)
            } else {
                listener.onAcknowledgePurchaseResponse(result)
            }
        }

        private fun notifyListener(listener: BillingCallback?, result: BillingResult, purchase: Purchase?) {
            listener?.onBillingResult(result, purchase)
        }

        private fun onAcknowledgeResponse(
            manager: BillingManager,
            expireListener: ExpireCallback?,
            purchase: Purchase,
            mode: Int,
            listener: BillingCallback?,
            result: BillingResult
        ) {
            val isOkResult = result.isOkResult()

            "handlerResult: onAcknowledgePurchaseResponse: success = $isOkResult"
            // VIP is granted and the free-pay flags are set only on a successful acknowledgement;
            // on failure the listener gets a null purchase.
            if (isOkResult) {
                manager.saveVipState(true, expireListener)
                manager.markFreePayPurchase(purchase)
            }
            manager.notifyBillingFinish(result, if (isOkResult) purchase else null, mode, listener)
        }
    }

    private val billingClient = BillingUtils.instance
    /**
     * Holds the listener of the flow in progress; notifyBillingFinish clears it after a mode 1
     * result, so an update arriving with no new launch goes to no listener.
     */
    private var purchaseListener: BillingCallback? = null

    private val application: Application = DataStore.getApplication()

    init {
        // Registers this object as the client's PurchasesUpdatedListener, which is how flow
        // results reach onPurchasesUpdated.
        billingClient.initClient(application, this)
    }

    private fun saveVipState(vip: Boolean, listener: ExpireCallback?) {
        val vipStatus = VipStatus
        val before = vipStatus.isVipBlocked(application)
        vipStatus.logVipStatus(application, "BillingIml", "saveData before")
        VipPrefs.setVip(application, vip)
        vipStatus.logVipStatus(application, "BillingIml", "saveData after")
        val after = vipStatus.isVipBlocked(application)
        // Observers are notified only when the blocked check changes, and the expire listener
        // fires only when that change leaves it false.
        if (before != after) {
            vipStatus.notifyVipUpdate(application)
            if (!after) {
                listener?.onExpired()
            }
        }
    }

    private fun showBillingError(responseCode: Int) {
        if (responseCode.isOkResponseCode()) {
            return
        }
        // Codes not listed, such as a user cancel, map to 0 and show no toast.
        val stringResId = when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> R.string.check_network
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> R.string.billing_unavailable
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> R.string.billing_item_unavailable
            BillingClient.BillingResponseCode.ERROR -> R.string.billing_internal_error
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> R.string.billing_item_already_owned
            else -> 0
        }
        if (stringResId != 0) {
            ToastHelper.showToastResId(application, stringResId)
        }
    }

    private fun handleResponseCode(responseCode: Int) {
        showBillingError(responseCode)
        // Cached details are dropped for these two codes so that stale product data is not reused
        // after billing reports the item or service unavailable.
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ||
            responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            SkuConfig.instance.clearDetails()
        }
    }

    private fun markFreePayPurchase(purchase: Purchase?) {
        if (purchase == null) return
        val productId = PurchaseProductIds.getProductId(purchase)
        // Only ids in ProductCatalog.freeTrialSkus set the flags; each flag is written only while
        // still false, so here they only ever go from false to true.
        if (!SkuConfig.instance.isVipProduct(productId)) return
        val never = SpManager.getSpBoolean(application, "pay_config", "free_pay_dialog_never_pop", false)
        if (!never) {
            SpManager.putSpBoolean(application, "pay_config", "free_pay_dialog_never_pop", true)
        }
        val checked = SpManager.getSpBoolean(application, "pay_config", "free_pay_purchase_checked", false)
        if (!checked) {
            SpManager.putSpBoolean(application, "pay_config", "free_pay_purchase_checked", true)
        }
    }

    private fun notifyBillingFinish(
        billingResult: BillingResult,
        purchase: Purchase?,
        mode: Int,
        listener: BillingCallback?
    ) {
        "callOnBillingFinish: listener = $listener mode = $mode purchase = $purchase"
        // A purchase comes here only once VIP is set for it: its product id feeds the VIP type report.
        if (purchase != null) launchInScope { DataStoreManager.saveSubsProductId(PurchaseProductIds.getProductId(purchase)) }
        // The listener passed in is captured now, so clearing purchaseListener below does not
        // affect this pending notification.
        AsyncExecutor.runOnMain { notifyListener(listener, billingResult, purchase) }
        if (mode == 1) {
            purchaseListener = null
        }
    }

    // mode 1: update from a billing flow, mode 2: result of a purchase query.
    private fun handleResult(
        billingResult: BillingResult,
        list: List<Purchase>?,
        mode: Int,
        listener: BillingCallback?,
        expireListener: ExpireCallback?
    ) {
        val formatDebugInfo = formatResponseCodeDebugInfo(billingResult = billingResult)
        "handlerResult: $formatDebugInfo mode = $mode"
        val responseCode = billingResult.responseCode
        if (!billingResult.isOkResult()) {
            // Error toasts and clearing of cached details happen only for a flow the user started;
            // query failures are only passed to the listener.
            if (mode == 1) {
                handleResponseCode(responseCode)
            }
            notifyBillingFinish(billingResult, null, mode, listener)
            return
        }

        // An empty or null list, or one with no PURCHASED item, gives null and revokes VIP below,
        // so a successful query with no active purchase clears the flag.
        val purchase = if (list.isNullOrEmpty()) null else SkuConfig.instance.findLatestPurchase(list)
        "handlerResult: purchase = $purchase"
        if (purchase == null) {
            saveVipState(false, expireListener)
            notifyBillingFinish(billingResult, null, mode, listener)
            return
        }

        // findLatestPurchase already keeps only PURCHASED items, so this branch is always taken
        // when purchase is non-null.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAcknowledged) {
                saveVipState(true, expireListener)
                markFreePayPurchase(purchase)
                notifyBillingFinish(billingResult, purchase, mode, listener)
            } else {
                // An unacknowledged purchase grants VIP only after acknowledgement succeeds, with
                // up to two attempts made by acknowledgeWithRetry.
                acknowledge(purchase) {
                    onAcknowledgeResponse(this, expireListener, purchase, mode, listener, it)
                }
            }
        }
    }

    private fun acknowledgeWithRetry(purchase: Purchase, tryCount: Int, listener: AcknowledgeCallback) {
        billingClient.acknowledgePurchaseIfNeeded(purchase) {
            onAcknowledgeResult(tryCount, listener, this, purchase, it)
        }
    }

    private fun acknowledge(purchase: Purchase, listener: AcknowledgeCallback) {
        acknowledgeWithRetry(purchase, 1, listener)
    }

    fun launchBillingFlow(activity: Activity, details: ProductDetails2, listener: BillingCallback) {
        "launchBillingFlow: listener = $listener"
        // Each public entry point moves the client call onto the IO executor; its callbacks then
        // post results to the main thread themselves.
        AsyncExecutor.executeIo {
            launchFlow(this, listener, activity, details)
        }
    }

    fun queryPurchases(listener: BillingCallback, expireListener: ExpireCallback? = null) {
        AsyncExecutor.executeIo {
            queryPurchasesInternal(this, expireListener, listener)
        }
    }

    fun querySkuDetails(skuList: List<String>, listener: BillingResultCallback) {
        AsyncExecutor.executeIo {
            querySkuDetailsInternal(this, skuList, listener)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        // Flow updates carry no expire listener, so a VIP change caused by a purchase only
        // notifies VipStatus observers.
        handleResult(billingResult, list, 1, purchaseListener, null)
    }
}
