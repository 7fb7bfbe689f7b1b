/*
 * Wraps one Play Billing client for subscription products: querying product details, launching the
 * purchase flow, querying owned purchases and acknowledging them. initClient must run before any
 * other call, because every path reads the lateinit billingClient. The public async entry points
 * go through whenConnected, which runs the request at once when the client is ready and otherwise
 * hands it to connectToGoogle, where it is added to pendingCallbacks and a connection is started.
 * Results reach callers through the callback objects passed in, and purchase updates reach them
 * through the listener given to initClient.
 */
package billing

import ad.event.AdTypeResolver
import abtest.ProductDetails2
import abtest.ProductDetailsSku
import android.app.Activity
import android.content.Context
import app.manager.Base64Util
import app.util.text.launchInScope
import app.version.DeviceInfo2
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.galtenor.kxqp.util.DrainableBuffer
import com.galtenor.kxqp.util.SafeLogger
import kotlinx.coroutines.runBlocking
import app.callback.AcknowledgeCallback
import app.callback.BillingResultCallback
import app.callback.ResultListener

/**
 * The constructor is private, so the lazily created companion instance is the only object, and all
 * callers share its client and pending-callback buffer.
 */
class BillingUtils private constructor() {
    private lateinit var billingClient: BillingClient

    /**
     * connectToGoogle adds callbacks that are waiting for a connection here, and the setup
     * listener drains the buffer once setup finishes.
     */
    private val pendingCallbacks = DrainableBuffer<(BillingResult) -> Unit>()

    /**
     * Both extension properties cast to ProductDetailsSku, so passing any other ProductDetails2
     * subtype throws ClassCastException.
     */
    private val ProductDetails2.productDetails: ProductDetails
        get() = (this as ProductDetailsSku).productDetails

    /**
     * A null offer token becomes an empty string, so the builder never receives null.
     */
    private val ProductDetails2.offerToken: String
        get() = (this as ProductDetailsSku).getOfferToken().orEmpty()

    /**
     * The message is a lambda, so the string is built only when SafeLogger evaluates it.
     */
    private fun log(message: () -> String) = SafeLogger.debug("BillingUtils", message)

    private val isClientReady: Boolean
        get() = billingClient.isReady

    /**
     * Every id is queried as a SUBS product. The reply goes to the companion's
     * onProductDetailsResponse, which wraps each result before calling back.
     */
    private fun queryProductList(
        productIdList: List<String>,
        billingResultCallback: BillingResultCallback,
    ) {
        log { "queryProductList: productIdList = $productIdList " }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()

        val productList =
            productIdList.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            }

        val params =
            queryProductDetailsParams
                .setProductList(productList)
                .build()

        billingClient.queryProductDetailsAsync(params) { billingResult, queryProductDetailsResult ->
            onProductDetailsResponse(billingResultCallback, billingResult, queryProductDetailsResult)
        }
    }

    /**
     * When the client is ready, a synthetic OK result is built and the runnable runs synchronously
     * on the caller's thread. Otherwise the runnable waits for connectToGoogle, and it receives
     * the real setup result.
     */
    private fun whenConnected(runnable: (BillingResult) -> Unit) {
        if (isClientReady) {
            val billingResult = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
            runnable.invoke(billingResult)
        } else {
            connectToGoogle(runnable)
        }
    }

    // 附加账号信息，如果超过64字节，只传递userAgent
    private fun buildObfuscatedAccountId(context: Context): String {
        // The length test applies to the encoded string. For example, an encoding of 68 characters
        // is replaced by the encoding of the Android ID followed by a bare comma, which drops the
        // type name.
        var obfuscatedAccountId = Base64Util.encodeBase64("${DeviceInfo2.getAndroidId(context)},${AdTypeResolver.typeName()}")
        if (obfuscatedAccountId.length > 64) {
            obfuscatedAccountId = Base64Util.encodeBase64("${DeviceInfo2.getAndroidId(context)},")
        }
        return obfuscatedAccountId
    }

    /**
     * This launches immediately and does not check the connection. launchBillingFlowAsync is the
     * wrapper that ensures a connection first. The returned result only reports whether the flow
     * could start; the purchase outcome arrives through the initClient listener.
     */
    fun launchBillingFlow2(
        activity: Activity,
        details: ProductDetails2,
    ): BillingResult {
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(buildObfuscatedAccountId(activity))
                .setProductDetailsParamsList(
                    listOf(
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                            // for a list of offers that are available to the user
                            .setProductDetails(details.productDetails)
                            .setOfferToken(details.offerToken)
                            .build(),
                    ),
                ).build()

        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        log { "launchBillingFlow: ${billingResult.responseCodeMessage}" }
        return billingResult
    }

    fun queryPurchase(resultListener: ResultListener<PurchasesResult>) {
        // runBlocking suspends on the query and blocks the calling thread until the result has
        // been logged and passed to resultListener.
        runBlocking {
            // uses queryPurchasesAsync Kotlin extension function
            val queryPurchaseResult: PurchasesResult =
                billingClient
                    .queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    )

            log { "queryPurchase: ${queryPurchaseResult.billingResult.responseCodeMessage} list = ${queryPurchaseResult.purchasesList}" }
            resultListener.onResult(queryPurchaseResult)
        }
    }

    fun initClient(
        context: Context?,
        listener: PurchasesUpdatedListener,
    ) {
        // A null context throws NullPointerException at this call. Calling initClient again
        // replaces the client without ending the previous one.
        billingClient =
            BillingClient.newBuilder(context!!)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                // 当我们的 client 调用 function 的时候，如果 client 已经掉线了，client 会进行一次
                // 掉线重连，这是一个内置函数，不需要我们自己去调用 startConnection 函数进行连接，
                // 当然，我们自己也可以调用 startConnection 进行连接
                .enableAutoServiceReconnection()
                .setListener { result, list ->
                    log { "setBillingClient onPurchasesUpdated: ${result.responseCodeMessage} list = $list" }
                    // Every purchase update, whether successful or not, is forwarded unchanged
                    // after logging.
                    listener.onPurchasesUpdated(result, list)
                }.build()
    }

    fun acknowledgePurchase(
        purchase: Purchase,
        listener: AcknowledgeCallback,
    ) {
        // This step does not check the connection state, so it assumes the client is already
        // connected.
        val params =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
        billingClient.acknowledgePurchase(params.build()) { billingResult ->
            listener.onAcknowledgePurchaseResponse(billingResult)
        }
    }

    fun acknowledgePurchaseIfNeeded(
        purchase: Purchase,
        listener: AcknowledgeCallback,
    ) {
        // The only condition checked is the connection result. The purchase's own acknowledged
        // state is never inspected, so an already acknowledged purchase is sent again.
        whenConnected { billingResult ->
            if (billingResult.responseCodeOk) {
                acknowledgePurchase(purchase, listener)
            } else {
                listener.onAcknowledgePurchaseResponse(billingResult)
            }
        }
    }

    private fun connectToGoogle(runnable: (BillingResult) -> Unit) {
        // When add returns true, the method returns without starting another connection and leaves
        // the runnable in the buffer.
        if (pendingCallbacks.add(runnable)) {
            return
        }

        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                }

                // Logs the setup result and then drains pendingCallbacks, launching the hand-off
                // of billingResult through launchInScope during the drain, so it runs there rather
                // than on the listener's thread.
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    log { "connectToGoogle onBillingSetupFinished: ${billingResult.responseCodeMessage}" }
                    pendingCallbacks.drain {
                        launchInScope {
                            runnable(billingResult)
                        }
                    }
                }
            },
        )
    }

    fun launchBillingFlowAsync(
        activity: Activity,
        details: ProductDetails2,
        resultListener: ResultListener<BillingResult>
    ) {
        whenConnected { billingResult ->
            if (billingResult.responseCodeOk) {
                // The caller receives the launch result, so a failure to start the flow is
                // reported the same way as a connection failure.
                resultListener.onResult(launchBillingFlow2(activity, details))
            } else {
                resultListener.onResult(billingResult)
            }
        }
    }

    fun queryProductListAsync(
        productIdList: List<String>,
        listener: BillingResultCallback,
    ) {
        whenConnected { billingResult ->
            if (billingResult.responseCodeOk) {
                queryProductList(productIdList, listener)
            } else {
                // A failed connection is reported with a null product list.
                listener.onResult(billingResult, null)
            }
        }
    }

    fun queryPurchasesAsync(
        resultListener: ResultListener<PurchasesResult>,
    ) {
        // If the connection result is not OK, resultListener is never called.
        whenConnected { billingResult ->
            if (billingResult.responseCodeOk) {
                queryPurchase(resultListener)
            }
        }
    }

    companion object {
        /**
         * Created on first access, and thread-safe through the default lazy mode.
         */
        val instance: BillingUtils by lazy { BillingUtils() }

        /**
         * isOk, isOkResult and formatResponseCodeDebugInfo delegate to responseCodeOk and
         * responseCodeMessage, adding no logic of their own.
         */
        fun isOk(billingResult: BillingResult): Boolean = billingResult.responseCodeOk

        fun BillingResult.isOkResult(): Boolean = responseCodeOk

        fun formatResponseCodeDebugInfo(billingResult: BillingResult): String = billingResult.responseCodeMessage

        /**
         * A result with code 7, for example, renders as "responseCode = 7". The debug message is
         * ignored.
         */
        val BillingResult.responseCodeMessage: String
            get() = "responseCode = ${responseCode}"

        fun Int.isOkResponseCode() = this == BillingResponseCode.OK

        val BillingResult.responseCodeOk: Boolean
            get() = responseCode.isOkResponseCode()

        /**
         * Each ProductDetails is wrapped in a ProductDetailsSku, so an empty result yields an
         * empty list. billingResult is passed through whatever its code is, so callers must check
         * it themselves.
         */
        private fun onProductDetailsResponse(
            billingResultCallback: BillingResultCallback,
            billingResult: BillingResult,
            queryProductDetailsResult: QueryProductDetailsResult,
        ) {
            val list =
                queryProductDetailsResult.productDetailsList.map { productDetails ->
                    ProductDetailsSku(productDetails)
                }

            SafeLogger.debug("BillingUtils") { "queryProductList onProductDetailsResponse: ${billingResult.responseCodeMessage} list = $list" }
            billingResultCallback.onResult(billingResult, list as List<ProductDetails2>?)
        }
    }
}
