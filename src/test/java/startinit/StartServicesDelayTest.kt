package startinit

import android.app.Activity
import com.galtenor.kxqp.SmtServService
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.AppStartupInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartServicesDelayTest {
    @Test
    fun theCloneServiceStartsTwoSecondsAfterTheHomeScreenAndNotBefore() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppStartupInitializer.startServices(activity)

        ShadowLooper.idleMainLooper(1_999, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(300)
        assertNull(shadowOf(app).peekNextStartedService())

        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS)
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(SmtServService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
