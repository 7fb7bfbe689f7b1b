/*
 * Wraps one Play Billing client behind a lazily created shared instance. initialize builds the
 * client and sends purchase updates to the caller's listener, and each public request is wrapped
 * in a BillingTask. runWhenConnected runs the task at once when the client is ready; otherwise
 * connectAndRun queues it and starts a connection, and the setup result then decides between
 * execute and onFailure for each queued task. Requests cover subscription purchase queries, SKU
 * detail lookups, acknowledgement and starting the purchase flow with a hashed account id.
 * initialize must run before any request, because billingClient is lateinit and reading it earlier
 * throws UninitializedPropertyAccessException.
 */
package app.billing

import android.app.Activity
import android.content.Context
import app.account.AccountIdProvider
import app.coroutine.CoroutineLauncher
import app.identity.Identity
import app.illustration.Hasher
import app.listener.AcknowledgeListener
import app.listener.BillingTask
import app.listener.ResultListener
import app.listener.SkuDetailsListener
import app.product.ProductDetails
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.galtenor.app.util.TaskQueue
import kotlinx.coroutines.runBlocking

class BillingUtils private constructor() {

    /**
     * Holds tasks that are waiting for a connection; in this class it is touched only through
     * tryEnqueue and dispatchAll.
     */
    private val listenerQueue = TaskQueue<BillingTask>()
    private lateinit var billingClient: BillingClient

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
         * get the same instance.
         */
        private val instance: BillingUtils by lazy { BillingUtils() }

        fun getInstance(): BillingUtils = instance

        fun isOkCode(responseCode: Int): Boolean = responseCode == BillingResponseCode.OK

        fun isOk(result: BillingResult): Boolean = isOkCode(result.responseCode)

        fun describe(result: BillingResult): String = "responseCode = ${result.responseCode}"

        private fun dispatchPurchasesUpdated(listener: PurchasesUpdatedListener, result: BillingResult, list: MutableList<Purchase>?) {
            val desc = describe(result)
            "setBillingClient onPurchasesUpdated: $desc list = $list"
            listener.onPurchasesUpdated(result, list)
        }

        private fun notifySkuDetails(listener: SkuDetailsListener, result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
            val desc = describe(result)
            "queryProductList onSkuDetailsResponse: $desc skuDetailsList = $skuDetailsList"
            // Each SkuDetails is wrapped in a ProductDetails; a null list from the client reaches
            // the listener as null, not as an empty list.
            listener.onSkuDetailsResponse(result, skuDetailsList?.map { ProductDetails(it) })
        }

        private fun notifyAcknowledged(listener: AcknowledgeListener, result: BillingResult) {
            listener.onAcknowledgePurchaseResponse(result)
        }
    }

    /**
     * Adapts the suspending fetchPurchases to the callback-style BillingTask so purchase queries
     * can share the same connect-or-queue path as the other requests.
     */
    private class PurchaseQueryTask(
        private val resultListener: ResultListener<PurchasesResult>,
        private val owner: BillingUtils,
    ) : BillingTask {
        override fun execute() {
            // Blocks the calling thread until the purchase query completes.
            runBlocking {
                val result = owner.fetchPurchases()
                resultListener.onResult(result)
            }
        }

        override fun onFailure(billingResult: BillingResult) = Unit
    }

    fun queryPurchases(resultListener: ResultListener<PurchasesResult>) {
        val task = PurchaseQueryTask(resultListener, this)
        runWhenConnected(task)
    }

    fun initialize(context: Context?, listener: PurchasesUpdatedListener) {
        // context!! throws NullPointerException for a null context, and calling initialize again
        // replaces the client that every later request uses.
        billingClient = BillingClient.newBuilder(context!!)
            .enablePendingPurchases()
            .setListener { result, list -> dispatchPurchasesUpdated(listener, result, list) }
            .build()
    }

    private fun connectAndRun(listener: BillingTask) {
        // When tryEnqueue returns true, the task stays queued and no new connection is started;
        // otherwise this call starts one, and the queued tasks are dispatched once setup finishes.
        if (listenerQueue.tryEnqueue(listener)) return

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() = Unit

            override fun onBillingSetupFinished(result: BillingResult) {
                val desc = describe(result)
                "connectToGoogle onBillingSetupFinished: $desc"
                // Every task that dispatchAll hands over is checked against this one setup result,
                // so a single failed setup fails all of them together.
                listenerQueue.dispatchAll { task -> dispatchTask(result, task) }
            }

            private fun dispatchTask(result: BillingResult, task: BillingTask) {
                CoroutineLauncher.launch {
                    // The task runs inside a coroutine launched by CoroutineLauncher rather than
                    // directly in the setup callback; a non-OK setup result goes to the task's
                    // onFailure instead of execute.
                    if (isOk(result)) task.execute() else task.onFailure(result)
                }
            }
        })
    }

    private fun acknowledgeWithClient(purchase: Purchase, listener: AcknowledgeListener) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // The acknowledgement result arrives asynchronously through the library callback, not as a
        // return value of this method.
        billingClient.acknowledgePurchase(params) { result -> notifyAcknowledged(listener, result) }
    }

    fun acknowledge(purchase: Purchase, listener: AcknowledgeListener) {
        runWhenConnected(object : BillingTask {
            // A failed connection is reported through the same onAcknowledgePurchaseResponse as a
            // real acknowledgement, so the listener must tell the two apart by the BillingResult.
            override fun execute() = acknowledgeWithClient(purchase, listener)

            override fun onFailure(billingResult: BillingResult) {
                listener.onAcknowledgePurchaseResponse(billingResult)
            }
        })
    }

    private fun startBillingFlow(activity: Activity, details: ProductDetails): BillingResult {
        // The cast throws ClassCastException if details.skuDetails is not a SkuDetails, and the
        // account id is recomputed from the activity on every launch.
        val params = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(getObfuscatedAccountId(activity))
            .setSkuDetails(details.skuDetails as SkuDetails)
            .build()
        // This result only says whether the flow started; the purchase outcome comes later through
        // the PurchasesUpdatedListener given to initialize.
        return billingClient.launchBillingFlow(activity, params).also {
            "launchBillingFlow: ${describe(it)}"
        }
    }

    fun launchPurchaseFlow(activity: Activity, details: ProductDetails, resultListener: ResultListener<BillingResult>) {
        runWhenConnected(object : BillingTask {
            override fun execute() {
                val result = startBillingFlow(activity, details)
                resultListener.onResult(result)
            }

            override fun onFailure(billingResult: BillingResult) {
                resultListener.onResult(billingResult)
            }
        })
    }

    private fun fetchSkuDetails(productIdList: List<String>, listener: SkuDetailsListener) {
        "queryProductList: productIdList = $productIdList"
        val skuParams = SkuDetailsParams.newBuilder()
        // Only subscription SKUs are requested, the same SUBS type that fetchPurchases queries.
        skuParams.setSkusList(productIdList).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(skuParams.build()) { result, skuList ->
            notifySkuDetails(listener, result, skuList)
        }
    }

    fun querySkuDetails(productIdList: List<String>, listener: SkuDetailsListener) {
        runWhenConnected(object : BillingTask {
            override fun execute() = fetchSkuDetails(productIdList, listener)

            override fun onFailure(billingResult: BillingResult) {
                listener.onSkuDetailsResponse(billingResult, null)
            }
        })
    }

    private fun isReady(): Boolean = billingClient.isReady

    private fun runWhenConnected(listener: BillingTask) {
        // When the client is ready, the task runs synchronously on the caller's thread; otherwise
        // it runs later, after connection setup, inside a launched coroutine.
        if (isReady()) listener.execute() else connectAndRun(listener)
    }

    private suspend fun fetchPurchases(): PurchasesResult {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.SkuType.SUBS)
            .build()
        // queryPurchasesAsync is the suspending extension, so this call resumes with both the
        // BillingResult and the purchase list in one PurchasesResult.
        val result = billingClient.queryPurchasesAsync(params)
        val desc = describe(result.billingResult)
        "queryPurchase: $desc list = ${result.purchasesList}"
        return result
    }

    private fun getObfuscatedAccountId(context: Context): String {
        // The hash input joins the account id and the identity id with a comma, and both are read
        // fresh on each call.
        val deviceSource = "${AccountIdProvider.getAccountId(context)},${Identity.instance.getId()}"
        var hashed = Hasher.hash(deviceSource)
        // Falls back to hashing the account part alone when the result exceeds 64 characters.
        if (hashed.length > 64) hashed = Hasher.hash("${AccountIdProvider.getAccountId(context)},")
        return hashed
    }
}
