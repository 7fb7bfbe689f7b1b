package ads

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.AdConfigResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Switches and timeouts per place: the server's settings replace the place defaults. */
@RunWith(RobolectricTestRunner::class)
class AdPlaceSettingsTest {

    @Test
    fun serverSettingsReplaceThePlaceDefaultsAndTheNewUserShieldBlocks() {
        val context = RuntimeEnvironment.getApplication()
        DataStore.init(context)
        assertEquals(16000L, AdManager.getSplashTimeout(context, 1))
        // A banner place the server does not list is switched off.
        assertTrue(AdManager.isDisabledPlace(context, 10))

        AdManager.saveConfigList(context, listOf(
            AdConfigResponse().apply { placeId = 1; splashOutTime1 = 5000L },
            AdConfigResponse().apply { placeId = 8; splashOutTime1 = 7000L },
            AdConfigResponse().apply { placeId = 10 },
        ))
        assertEquals(5000L, AdManager.getSplashTimeout(context, 1))
        // Place 13 reads the settings of place 8.
        assertEquals(7000L, AdManager.getSplashTimeout(context, 13))
        assertFalse(AdManager.isAdBlocked(context, 10))

        // A user in the first day gets no ads.
        DataStore.onNewUserInit()
        assertTrue(AdManager.isAdBlocked(context, 1))
        DataStore.newUserFlag().value = false
    }
}
