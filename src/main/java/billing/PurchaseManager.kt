/*
 * Keeps the subscription product ids the app recognizes and answers lookups against them, grouped
 * into monthly, quarterly, yearly and free-trial sets plus one current id per period. The
 * singleton's constructor loads the built-in defaults from the companion, then overlays a cached
 * OrderDeployResponse. updateFromResponse repeats that reset-then-overlay with a fresh response.
 * The period detail getters search a passed product-detail list for the current id, then for the
 * built-in default, while setSkuDetails keeps a separate cached list for callers. Purchases and
 * ids are classified by which set they belong to.
 */
package billing

import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.OrderDeployResponse
import com.galtenor.app.util.AppStateChecker
import product.ProductDetails
import purchase.PurchaseListUtils
import purchase.PurchaseProductIds
import billing.purchase.SkuConfigCache

class PurchaseManager private constructor() {

    /**
     * Taken once when the singleton is built and used only to read the cached deploy response in
     * init.
     */
    private val context: Context = DataStore.getContext()

    /**
     * Current id per period. These are lateinit because loadDefaultSkuStrings assigns them in the
     * constructor before any getter can run. Response values replace them only when non-empty.
     */
    private lateinit var monthlySku: String
    private lateinit var yearlySku: String
    private lateinit var quarterlySku: String

    private lateinit var monthlyFreeSku: String
    private lateinit var quarterlyFreeSku: String
    private lateinit var yearlyFreeSku: String

    // SKU列表
    private val monthlySkus = hashSetOf<String>()
    /**
     * Each period set starts as a copy of the companion default list and only grows from a
     * response's allSku until the next reset. getSkuType and getLatestActivePurchase read these
     * sets.
     */
    private val quarterlySkus = hashSetOf<String>()
    private val yearlySkus = hashSetOf<String>()

    private val otherSkus = hashSetOf<String>()

    /**
     * Only the monthly free set has default ids or receives ids from a response, so the quarterly
     * and yearly free sets stay empty.
     */
    private val monthlyFreeSkus = hashSetOf<String>()
    private val quarterlyFreeSkus = hashSetOf<String>()
    private val yearlyFreeSkus = hashSetOf<String>()

    // 商品详情
    private val skuDetails = mutableListOf<ProductDetails>()

    companion object {
        // The three members with getters default to the empty string, so an implementation may
        // leave them out.
        interface SkuIds {
            val monthlyEmptySku: String
            val monthlySku: String
            val quarterlySku: String
            val yearlySku: String
            val monthlyDefaultSku: String
                get() = ""
            val quarterlyEmptySku: String
                get() = ""
            val yearlyEmptySku: String
                get() = ""
            val monthlyDay3Sku: String
            val yearlyPromoSku: String
        }

        // Must be declared before the vals below, because companion initializers run top to bottom
        // and each of those vals calls getSkuIds.
        private val defaultSkuIds: Lazy<SkuIds> =
            lazy {
                object : SkuIds {
                    override val monthlyEmptySku: String
                        get() = ""
                    override val monthlySku: String
                        get() = "com.galtenor.multiaccounts.subs_m_5.99"
                    override val quarterlySku: String
                        get() = "com.galtenor.multiaccounts.subs_q_16.99"
                    override val yearlySku: String
                        get() = "com.galtenor.multiaccounts.subs_y_59.99"
                    override val monthlyDay3Sku: String
                        get() = "com.galtenor.multiaccounts.subs_m_day3"
                    override val yearlyPromoSku: String
                        get() = ""
                }
            }

        private fun getSkuIds(): SkuIds = defaultSkuIds.value

        // 六个SKU ID
        private val monthlySkuDefault: String = getSkuIds().monthlySku
        private val quarterlySkuDefault: String = getSkuIds().quarterlySku
        private val yearlySkuDefault: String = getSkuIds().yearlySku
        // These read members with different names. With the default ids, monthlyFreeSkuDefault is
        // the day-3 id and the other five free and promo defaults resolve to empty strings, which
        // the id getters filter out.
        private val monthlyFreeSkuDefault: String = getSkuIds().monthlyDay3Sku
        private val quarterlyFreeSkuDefault: String = getSkuIds().yearlyPromoSku
        private val yearlyFreeSkuDefault: String = getSkuIds().monthlyEmptySku

        private val monthlyPromoSku: String = getSkuIds().monthlyDefaultSku
        private val quarterlyPromoSku: String = getSkuIds().yearlyEmptySku
        private val yearlyPromoSku: String = getSkuIds().quarterlyEmptySku

        // 默认的商品ID列表
        private val defaultMonthlySkus = listOf(
            monthlySkuDefault, "com.galtenor.multiaccounts.subs0",
            "com.galtenor.multiaccounts.subs_m_a",
            "com.galtenor.multiaccounts.subs_m_b",
            "com.galtenor.multiaccounts.subs_m_c",
            "com.galtenor.multiaccounts.subs_m_d",
            "com.galtenor.multiaccounts.subs_m_aa1",
            "com.galtenor.multiaccounts.subs_m_ab1",
            "com.galtenor.multiaccounts.subs_m_ah1",
            "com.galtenor.multiaccounts.subs_m_ai1",
            "com.galtenor.multiaccounts.subs.bf.m.5.49",
            monthlyPromoSku,
        )
        private val defaultQuarterlySkus = listOf(
            quarterlySkuDefault,
            "com.galtenor.multiaccounts.subs_q_aa1",
            "com.galtenor.multiaccounts.subs_q_ab1",
            "com.galtenor.multiaccounts.subs_q_ah1",
            "com.galtenor.multiaccounts.subs_q_ai1",
            "com.galtenor.multiaccounts.subs.bf.q.11.99",
            quarterlyPromoSku
        )
        private val defaultYearlySkus = listOf(
            yearlySkuDefault, "com.galtenor.multiaccounts.subs_y_a",
            "com.galtenor.multiaccounts.subs_y_b",
            "com.galtenor.multiaccounts.subs_y_c",
            "com.galtenor.multiaccounts.subs_y_d",

            "com.galtenor.multiaccounts.subs_y_9.99",
            "com.galtenor.multiaccounts.subs1",
            "com.galtenor.multiaccounts.subs_y_aa1",
            "com.galtenor.multiaccounts.subs_y_ab1",
            "com.galtenor.multiaccounts.subs_y_ah1",
            "com.galtenor.multiaccounts.subs_y_ai1",
            "com.galtenor.multiaccounts.subs.bf.y.29.99",
            yearlyPromoSku
        )
        // 默认的免费商品ID列表
        private val defaultMonthlyFreeSkus = listOf(
            monthlyFreeSkuDefault, "com.galtenor.multiaccounts.subs_m_0",
            "com.galtenor.multiaccounts.subs_m_day3_ah1",
            "com.galtenor.multiaccounts.subs_m_day3_ai1",
        )
        private val defaultQuarterlyFreeSkus = emptyList<String>()
        private val defaultYearlyFreeSkus = emptyList<String>()

        // 获取实例
        private val instance by lazy { PurchaseManager() }

        // The first call builds the instance, which reads the cached deploy response. Kotlin's
        // default lazy is synchronized, so only one instance is ever built.
        fun getInstance(): PurchaseManager {
            return instance
        }

        // 获取商品ID的前缀
        fun getProductPrefix(details: ProductDetails?): String {
            // Returns the part of fullProductId before the index from
            // AppStateChecker.findSeparatorIndex, so index 4 returns the first four characters.
            // Null details, an empty id or index -1 all give "".
            if (details != null) {
                val productId = details.fullProductId
                if (!TextUtils.isEmpty(productId)) {
                    val index =
                        AppStateChecker.findSeparatorIndex(productId)
                    if (index != -1) {
                        return productId.substring(0, index)
                    }
                }
            }
            return ""
        }
    }

    /**
     * Each set is cleared before it is refilled, so a repeated reset drops ids added by earlier
     * responses.
     */
    private fun loadDefaultSkus() {
        // 加载默认的SKU ID列表
        monthlySkus.run {
            clear()
            addAll(defaultMonthlySkus)
        }
        quarterlySkus.run {
            clear()
            addAll(defaultQuarterlySkus)
        }
        yearlySkus.run {
            clear()
            addAll(defaultYearlySkus)
        }

        monthlyFreeSkus.run {
            clear()
            addAll(defaultMonthlyFreeSkus)
        }
        quarterlyFreeSkus.run {
            clear()
            addAll(defaultQuarterlyFreeSkus)
        }
        yearlyFreeSkus.run {
            clear()
            addAll(defaultYearlyFreeSkus)
        }
    }

    /**
     * Assigns all six lateinit ids. It must run before applyCurrSku, which overwrites only some of
     * them.
     */
    private fun loadDefaultSkuStrings() {
        // 加载默认的SKU字符串
        monthlySku = monthlySkuDefault
        yearlySku = yearlySkuDefault
        quarterlySku = quarterlySkuDefault

        monthlyFreeSku = monthlyFreeSkuDefault
        quarterlyFreeSku = quarterlyFreeSkuDefault
        yearlyFreeSku = yearlyFreeSkuDefault
    }

    private fun resetSkus() {
        loadDefaultSkuStrings()
        loadDefaultSkus()
    }

    /**
     * The reset comes before the cached response is applied, so response ids are layered over the
     * defaults rather than replaced by them.
     */
    private fun init() {
        // 初始化对象
        resetSkus()
        // 从配置中获取SKU信息
        val deployResponse = SkuConfigCache.getDeployResponse(context)
        applyResponse(deployResponse)
    }

    /**
     * Kept below the field declarations because Kotlin runs initializers in source order. Placed
     * earlier, init() would touch sets that are not yet created.
     */
    init {
        init()
    }

    /**
     * A null response is ignored and the current state is kept. Otherwise the reset ensures ids
     * from a previous response do not carry over.
     */
    fun updateFromResponse(response: OrderDeployResponse?) {
        // 配置更新时重置缓存
        if (response != null) {
            resetSkus()
            applyResponse(response)
        }
    }

    private fun applyResponse(deployResponse: OrderDeployResponse) {
        // 从响应中更新SKU
        applyCurrSku(deployResponse)
        applyAllSku(deployResponse)
    }

    /**
     * Only non-empty values replace the current ids, and the quarterly and yearly free ids are
     * never set here. For example, a currSku with monthPrice "x" and every other field empty
     * changes only monthlySku.
     */
    private fun applyCurrSku(deployResponse: OrderDeployResponse) {
        // 从响应中更新SKU
        val currSku = deployResponse.currSku ?: return
        val monthPrice = currSku.monthPrice
        if (!monthPrice.isNullOrEmpty()) {
            monthlySku = monthPrice
        }
        val quarterPrice = currSku.quarterPrice
        if (!quarterPrice.isNullOrEmpty()) {
            quarterlySku = quarterPrice
        }
        val yearPrice = currSku.yearPrice
        if (!yearPrice.isNullOrEmpty()) {
            yearlySku = yearPrice
        }
        val trialPrice = currSku.trialPrice
        if (!trialPrice.isNullOrEmpty()) {
            monthlyFreeSku = trialPrice
        }
    }

    /**
     * Adds to the period sets rather than replacing them, so default ids stay recognized alongside
     * response ids. The quarterly and yearly free sets receive nothing.
     */
    private fun applyAllSku(deployResponse: OrderDeployResponse) {
        // 从响应中更新SKU
        val allSku = deployResponse.allSku ?: return
        val mlSkus = allSku.monthlySkus
        if (!mlSkus.isNullOrEmpty()) {
            monthlySkus.addAll(mlSkus)
        }
        val qtSkus = allSku.quarterlySkus
        if (!qtSkus.isNullOrEmpty()) {
            quarterlySkus.addAll(qtSkus)
        }
        val ySkus = allSku.yearlySkus
        if (!ySkus.isNullOrEmpty()) {
            yearlySkus.addAll(ySkus)
        }
        val fmSkus = allSku.monthlyFreeSkus
        if (!fmSkus.isNullOrEmpty()) {
            monthlyFreeSkus.addAll(fmSkus)
        }
    }

    // 设置商品详情
    fun setSkuDetails(details: List<ProductDetails>?) {
        // Null or empty input leaves the previous cache untouched rather than clearing it;
        // clearSkuDetails does the clearing.
        if (!details.isNullOrEmpty()) {
            skuDetails.clear()
            skuDetails.addAll(details)
        }
    }

    // 清除商品详情
    fun clearSkuDetails() {
        if (skuDetails.isNotEmpty()) {
            skuDetails.clear()
        }
    }

    /**
     * Returns the live backing list, so a caller holding it sees later setSkuDetails and
     * clearSkuDetails changes.
     */
    fun getSkuDetails(): List<ProductDetails> = skuDetails

    // 获取商品详情
    private fun getSkuDetail(productIdList: Set<String>, details: List<ProductDetails>?): ProductDetails? {
        // Tries the ids in the set's iteration order, which for setOf is insertion order, and
        // returns the detail for the first id that has a match. The result is null when details is
        // null or nothing matches.
        return productIdList.firstNotNullOfOrNull { productId ->
            details?.find { it.productId == productId }
        }
    }

    /**
     * Prefers the current trial id over the default, and when both are equal the set holds one
     * entry. For example, with trialPrice "t" applied, details holding only the default day-3 id
     * still return that entry.
     */
    fun getMonthlyFreeDetails(details: List<ProductDetails>?): ProductDetails? {
        return getSkuDetail(
            setOf(monthlyFreeSku, monthlyFreeSkuDefault),
            details
        )
    }

    fun getMonthlyDetails(details: List<ProductDetails>?): ProductDetails? {
        return getSkuDetail(
            setOf(monthlySku, monthlySkuDefault),
            details
        )
    }

    /**
     * Flattens the six sets and drops empty strings. The two free sets that are empty by default
     * are equal, so setOf keeps just one of them, which does not change the flattened result. The
     * result is a List, so contains scans it.
     */
    private fun getAllProductIds() = setOf(
        yearlySkus,
        quarterlySkus,
        monthlySkus,
        monthlyFreeSkus,
        quarterlyFreeSkus,
        yearlyFreeSkus
    ).flatten().filter { !TextUtils.isEmpty(it) }

    /**
     * Unites the current and default ids without empties. With no response overrides, setOf
     * collapses the current ids onto the defaults and removing empties leaves four ids.
     */
    fun getAllSkus() = setOf(
        monthlySku,
        quarterlySku,
        yearlySku,
        monthlyFreeSku,
        quarterlyFreeSku,
        yearlyFreeSku,
        monthlySkuDefault,
        quarterlySkuDefault,
        yearlySkuDefault,
        monthlyFreeSkuDefault,
        quarterlyFreeSkuDefault,
        yearlyFreeSkuDefault
    ).filter { !TextUtils.isEmpty(it) }


    /**
     * Keeps PURCHASED purchases whose id from PurchaseProductIds.getProductId is in any known set.
     * It returns the one with the largest purchaseTime, or null if none qualify.
     */
    fun getLatestActivePurchase(list: List<Purchase>?): Purchase? {
        val allProductIds = getAllProductIds()
        return PurchaseListUtils.getValidPurchases(list)
            .m0()
            .filter { purchase ->
                // 只处理已购买到的项目 且 在我们的商品列表中
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                        allProductIds.contains(PurchaseProductIds.getProductId(purchase))
            }
            .maxByOrNull { it.purchaseTime }
    }

    fun getQuarterlyDetails(details: List<ProductDetails>?): ProductDetails? {
        return getSkuDetail(
            setOf(quarterlySku, quarterlySkuDefault),
            details
        )
    }

    /**
     * Checks the sets in a fixed order and returns the first match's code, 1 to 7. An id in more
     * than one set gets the lowest code, and a null or unknown id gives 0.
     */
    fun getSkuType(productId: String?): Int {
        if (productId != null) {
            if (monthlySkus.contains(productId)) return 1
            if (quarterlySkus.contains(productId)) return 2
            if (yearlySkus.contains(productId)) return 3
            if (otherSkus.contains(productId)) return 4
            if (monthlyFreeSkus.contains(productId)) return 5
            if (quarterlyFreeSkus.contains(productId)) return 6
            if (yearlyFreeSkus.contains(productId)) return 7
        }
        return 0
    }

    fun getYearlyDetails(details: List<ProductDetails>?): ProductDetails? {
        return getSkuDetail(
            setOf(yearlySku, yearlySkuDefault),
            details
        )
    }

    /**
     * Only the monthly free set receives ids from the defaults or responses, so it is the only one
     * here that can match.
     */
    fun isFreeSku(productId: String): Boolean {
        return monthlyFreeSkus.contains(productId) ||
                quarterlyFreeSkus.contains(productId) ||
                yearlyFreeSkus.contains(productId)
    }
}
