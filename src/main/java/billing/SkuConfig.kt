/*
 * Keeps the product ids used for billing and the most recent list of loaded product details. In
 * init, each id is read from a cached deployed config, falling back to the ProductCatalog id. The
 * find methods match loaded details against the configured id first and the built-in id second.
 * getAllSkus gives BillingManager the combined id list to query. updateDetails and clearDetails,
 * called by BillingManager, keep the details list in line with the latest query or error.
 */
package billing

import android.text.TextUtils
import abtest.ProductCatalog
import abtest.ProductDetails2
import app.util.text.orEmptyList
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.model.ProductResponse
import com.galtenor.kxqp.pay.util.ProductConfigUtil
import com.galtenor.kxqp.util.CommonUtil

class SkuConfig private constructor() {
    companion object {
        private val instanceLazy: Lazy<SkuConfig> = lazy { SkuConfig() }

        val instance: SkuConfig
            get() = instanceLazy.value

        fun getSkuSuffix(details: ProductDetails2?): String {
            // A null details, an empty id, or an id for which indexOfFirstDigit returns -1 all
            // give an empty string.
            if (details == null) return ""

            val productId = details.productId
            if (!TextUtils.isEmpty(productId)) {
                val index = CommonUtil.indexOfFirstDigit(productId)
                if (index != -1) {
                    return productId.substring(index)
                }
            }
            return ""
        }

        /** The currency part of the shown price, before its first digit: "US$" of "US$5.99". */
        fun formatPrice(details: ProductDetails2): String {
            val price = details.formattedPrice.orEmpty()
            val index = CommonUtil.indexOfFirstDigit(price)
            // An index of 0 means no text comes before the digit, so that case also yields an
            // empty string, the same as when no digit is found.
            return if (index > 0) price.substring(0, index) else ""
        }
    }

    /**
     * Every lateinit id is set by loadSkus in init, before any find method or getAllSkus can read
     * it.
     */
    private lateinit var weeklySku: String
    private lateinit var monthlySku: String
    private lateinit var quarterlySku: String
    private lateinit var yearlySku: String
    private lateinit var freeWeeklySku: String
    private lateinit var freeMonthlySku: String
    private lateinit var freeQuarterlySku: String
    private lateinit var freeYearlySku: String

    /**
     * Shared mutable list that is replaced in place, so anyone holding this reference sees each
     * update.
     */
    val details = mutableListOf<ProductDetails2>()

    init {
        loadSkus(ProductConfigUtil.getCachedResponse())
    }

    fun updateDetails(detailsList: List<ProductDetails2>?) {
        // Null or empty input leaves the current list in place rather than wiping it.
        if (detailsList.isNullOrEmpty()) return
        details.clear()
        details.addAll(detailsList)
    }

    fun clearDetails() {
        if (details.isNotEmpty()) {
            details.clear()
        }
    }

    private fun findDetails(
        detailsList: List<ProductDetails2>?,
        productIdList: Set<String>
    ): ProductDetails2? {
        // The set keeps insertion order, so the configured id is tried before the catalog id;
        // details are matched on sku, and an id equal to its fallback is checked once.
        for (id in productIdList) {
            detailsList?.find { it.sku == id }?.let {
                return it
            }
        }
        return null
    }

    fun findFreeMonthlyDetails(detailsList: List<ProductDetails2>?) = findDetails(
        detailsList,
        setOf(
            freeMonthlySku,
            ProductCatalog.monthlyTrialId
        )
    )

    fun findMonthlyDetails(detailsList: List<ProductDetails2>?) =
        findDetails(detailsList, setOf(monthlySku, ProductCatalog.monthlyNormalId))

    fun findQuarterlyDetails(detailsList: List<ProductDetails2>?) =
        findDetails(detailsList, setOf(quarterlySku, ProductCatalog.quarterlyNormalId))

    fun findYearlyDetails(detailsList: List<ProductDetails2>?) =
        findDetails(detailsList, setOf(yearlySku, ProductCatalog.yearlyNormalId))

    fun isVipProduct(productId: String): Boolean {
        return ProductCatalog.freeTrialSkus.contains(productId)
    }

    /**
     * Null entries and items not in PURCHASED state are dropped, and the one with the largest
     * purchaseTime is returned; no eligible item gives null.
     */
    fun findLatestPurchase(purchaseList: List<Purchase>?): Purchase? = purchaseList
        .orEmptyList()
        .filterNotNull()
        .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        .maxByOrNull { it.purchaseTime }

    // Configured ids first, then the built-in ones; duplicates and empty ids are dropped.
    fun getAllSkus(): List<String> = setOf(
        weeklySku,
        monthlySku,
        quarterlySku,
        yearlySku,
        freeWeeklySku,
        freeMonthlySku,
        freeQuarterlySku,
        freeYearlySku,
        ProductCatalog.weeklyNormalId,
        ProductCatalog.monthlyNormalId,
        ProductCatalog.quarterlyNormalId,
        ProductCatalog.yearlyNormalId,
        ProductCatalog.weeklyTrialId,
        ProductCatalog.monthlyTrialId,
        ProductCatalog.quarterlyTrialId,
        ProductCatalog.yearlyTrialId
    ).filterNot { TextUtils.isEmpty(it) }

    // Each SKU falls back to the built-in id when the deployed config has no matching product.
    fun loadSkus(orderDeploy: ProductResponse?) {
        // With a null response, a group not entered, or a missing product list, products is null
        // and every id below takes its ProductCatalog default.
        val products = orderDeploy
            ?.takeIf { ProductConfigUtil.isGroupEntered(it) }
            ?.currProductList
            ?.map { it.toProduct() }

        // find takes the first product with the flag; a match with an empty productId also falls
        // back via orDefault.
        weeklySku = products?.find { it.isWeekly }?.productId.orDefault(ProductCatalog.weeklyNormalId)
        monthlySku = products?.find { it.isMonthly }?.productId.orDefault(ProductCatalog.monthlyNormalId)
        quarterlySku = products?.find { it.isQuarterly }?.productId.orDefault(ProductCatalog.quarterlyNormalId)
        yearlySku = products?.find { it.isYearly }?.productId.orDefault(ProductCatalog.yearlyNormalId)
        freeWeeklySku = products?.find { it.isWeeklyTrial }?.productId.orDefault(ProductCatalog.weeklyTrialId)
        freeMonthlySku = products?.find { it.isMonthlyTrial }?.productId.orDefault(ProductCatalog.monthlyTrialId)
        freeQuarterlySku = products?.find { it.isQuarterlyTrial }?.productId.orDefault(ProductCatalog.quarterlyTrialId)
        freeYearlySku = products?.find { it.isYearlyTrial }?.productId.orDefault(ProductCatalog.yearlyTrialId)
    }

    private fun String?.orDefault(default: String): String {
        if (this.isNullOrEmpty()) {
            return default
        }
        return this
    }
}
