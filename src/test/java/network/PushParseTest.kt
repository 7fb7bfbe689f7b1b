package network

import android.content.Intent
import android.util.Base64
import app.push.action.PushHandler
import app.push.action.SilentPushHandler
import com.galtenor.kxqp.push.model.PushData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushParseTest {

    private fun pushIntent(json: String) = Intent().putExtra(
        "zm_notification_data",
        Base64.encodeToString(json.toByteArray(), Base64.DEFAULT)
    )

    @Test
    fun aPushIsParsedFoundAgainByItsIdAndHandedToItsHandler() {
        val data = PushData.parseFromIntent(pushIntent("""{"id":"42","type":4,"title":"Hi","content":"Body"}"""))
        assertEquals("42", data.id)
        assertEquals("Hi", data.title)
        assertTrue(data.isIdType())

        // The landing intent carries only the unique id; the parsed push is found from it.
        val landing = Intent().putExtra("push_unique_id", data.uniqueId)
        assertSame(data, PushData.findFromIntent(landing))

        val silent = SilentPushHandler()
        PushHandler.register(silent)
        assertSame(silent, PushHandler.findHandler(RuntimeEnvironment.getApplication(), data))
    }

    @Test
    fun aMissingOrBrokenPayloadGivesTheEmptyPush() {
        assertTrue(PushData.parseFromIntent(Intent()).isEmpty())
        assertTrue(PushData.parseFromIntent(pushIntent("not json")).isEmpty())
        assertTrue(PushData.takeFromIntent(Intent().putExtra("push_unique_id", -1)).isEmpty())
    }
}
