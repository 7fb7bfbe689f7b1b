package network

import attribution.galdelia.AttributionCallback
import attribution.galdelia.AttributionResult
import attribution.galdelia.GaldeliaConfig
import attribution.galdelia.GaldeliaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AttributionTest {

    @Test
    fun anAttributedInstallIsReportedAndHandedOn() {
        val resolved = CountDownLatch(1)
        val events = mutableMapOf<String, Map<String, Any?>>()
        val callback = object : AttributionCallback {
            override fun onResult(result: AttributionResult) {
                resultHolder[0] = result
                resolved.countDown()
            }

            override fun setCommonProperties(fields: Map<String, Any?>) {}

            override fun trackEvent(eventName: String, params: Map<String, Any?>) {
                synchronized(events) { events[eventName] = params }
            }
        }
        GaldeliaManager.init(RuntimeEnvironment.getApplication(), "test-key", GaldeliaConfig(attributionCallback = callback))
        GaldeliaManager.startAttribution(true)

        assertTrue(resolved.await(10, TimeUnit.SECONDS))
        assertEquals("organic", resultHolder[0]!!.adNetwork)
        val success = synchronized(events) { events["get_attribution_info_suss"] }!!
        assertEquals("organic", success["t_network"])
        assertEquals("in", success["opt"])
    }

    private val resultHolder = arrayOfNulls<AttributionResult>(1)
}
