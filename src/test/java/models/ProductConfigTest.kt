package models

import app.billing.BillingPeriod
import app.billing.OfferType
import com.galtenor.kxqp.model.ProductResponse
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductConfigTest {

    @Test
    fun serverProductsBecomeCatalogEntries() {
        val json = """{"current_products":[
            {"period":"yearly","type":"free","product_id":"y1"},
            {"period":"Monthly","type":"normal","product_id":"m1"},
            {"period":"weekly","type":"promo","product_id":"w1"}],"ab_group":"B"}"""
        val response = Gson().fromJson(json, ProductResponse::class.java)
        assertEquals("B", response.abGroup)
        val entries = response.currProductList!!.map { it.toProduct() }
        assertEquals(BillingPeriod.YEARLY, entries[0].period)
        assertEquals(OfferType.FREE_TRIAL, entries[0].offerType)
        assertEquals("y1", entries[0].productId)
        assertTrue(entries[0].isEnabled)
        // Periods and types are matched exactly; anything else gives an entry that is not enabled.
        assertEquals(BillingPeriod.ERROR, entries[1].period)
        assertFalse(entries[1].isEnabled)
        assertEquals(OfferType.ERROR, entries[2].offerType)
        assertFalse(entries[2].isEnabled)
    }
}
