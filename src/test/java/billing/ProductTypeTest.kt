package billing

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The product-type code that the purchase report and the VIP type carry to the server. */
@RunWith(RobolectricTestRunner::class)
class ProductTypeTest {
    @Test
    fun bothCatalogsGiveTheSameCodeForEachKindOfProduct() {
        val cases = mapOf(
            "com.galtenor.multiaccounts.subs_m_5.99" to 1,
            "com.galtenor.multiaccounts.subs0" to 1,
            "com.galtenor.multiaccounts.subs_q_16.99" to 2,
            "com.galtenor.multiaccounts.subs1" to 3,
            "com.galtenor.multiaccounts.subs_m_day3" to 5,
            "com.galtenor.multiaccounts.subs_m_0" to 5,
            "com.galtenor.multiaccounts.subs.bf.m.5.49" to 0,
        )
        for ((id, code) in cases) {
            assertEquals(id, code, abtest.ProductCatalog.productTypeCode(id))
            assertEquals(id, code, app.billing.ProductCatalog.getProductType(id))
        }
    }
}
