package purchase

import com.android.billingclient.api.Purchase

/** The product that a Play purchase bought. */
object PurchaseProductIds {
    /** The first product id of the purchase, or "" for none. */
    @JvmStatic
    fun getProductId(purchase: Purchase?): String = purchase?.products?.firstOrNull().orEmpty()
}
