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

    @Test
    fun listenersHearEachRealChangeOnly() {
        DataStore.init(RuntimeEnvironment.getApplication())
        val heard = mutableListOf<Boolean>()
        val listener: (Boolean) -> Unit = { heard.add(it) }
        DataStore.editMode().addListener(listener)
        DataStore.editMode().set(true)
        DataStore.editMode().set(true)
        DataStore.editMode().removeListener(listener)
        DataStore.editMode().set(false)
        assertEquals(listOf(true), heard)
    }

    @Test
    fun newUserInfoStoredAsJsonIsReadBackAsAnObject() {
        DataStore.init(RuntimeEnvironment.getApplication())
        assertEquals(null, DataStore.newUserInfo().getOrNull())
        // NewUserHelper stores the server's answer as JSON; the common params read it as an object.
        DataStore.newUserInfoJson.set("""{"nuser_id":"u42","nuserid_channel":"gp"}""")
        val info = DataStore.newUserInfo().getOrNull()
        assertEquals("u42", info?.userId)
        assertEquals("gp", info?.channel)
    }
}
