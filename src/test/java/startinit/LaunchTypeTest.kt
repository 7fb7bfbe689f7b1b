package startinit

import android.app.Activity
import androidx.startup.InitializationProvider
import com.galtenor.kxqp.datastore.DataStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchTypeTest {
    @Test
    fun theFirstStartOfTheProcessIsReportedAsCreatedAndTheAppCountsAsStartedUntilItsLastScreenStops() {
        // The host creates the manifest's providers at process start, as a device does.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galtenor.multiaccounts.androidx-startup")
        assertFalse(DataStore.processExistFlag.value)

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertTrue(DataStore.startedState.value)
        assertTrue(DataStore.processExistFlag.value)

        controller.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(DataStore.startedState.value)
    }
}
