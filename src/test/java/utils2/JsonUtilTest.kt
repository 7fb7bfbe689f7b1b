package utils2

import annotation.JsonExcludeField
import com.galtenor.app.util.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonUtilTest {

    class Purchase(val sku: String, @JsonExcludeField val token: String)

    @Test
    fun toJsonObjectGivesAnObjectOnlyForObjects() {
        val json = JsonUtil.toJsonObject(Purchase("vip_month", "t1"))!!
        assertEquals("vip_month", json.getString("sku"))
        assertNull(JsonUtil.toJsonObject(listOf("a", "b")))
    }

    @Test
    fun exclusionsLeaveMarkedFieldsOutWhenWriting() {
        val written = JsonUtil.getGsonWithExclusions().toJson(Purchase("vip_month", "t1"))
        assertFalse(written.contains("token"))
        assertEquals("t1", JsonUtil.fromJson(JsonUtil.toJson(Purchase("a", "t1")), Purchase::class.java)!!.token)
    }
}
