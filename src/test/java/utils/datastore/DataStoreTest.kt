package utils.datastore

import android.app.Application
import com.galtenor.kxqp.datastore.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataStoreTest {

    @Test
    fun storedValuesOutliveReInitAndAreSharedAcrossTheirNames() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.init(app)
        assertFalse(DataStore.agreed.get())

        // The consent dialog stores under one name, the application reads under the other.
        DataStore.getPrivacyAgreed().put(true)
        DataStore.launchCount.value = DataStore.launchCount.value + 1
        DataStore.abGroups().set(setOf("A1", "B2"))

        DataStore.initialize(app)
        assertTrue(DataStore.agreed.get())
        assertTrue(DataStore.galdeliaAllowed)
        assertEquals(1, DataStore.launchCount.value)
        assertEquals(setOf("A1", "B2"), DataStore.abGroupSet().get())
        assertTrue(app.getSharedPreferences("data_store", 0).getBoolean("privacy_agreed", false))
    }
}
