package network

import android.content.Intent
import android.util.Base64
import com.galtenor.kxqp.push.model.PushData
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushParseTest {

    private fun pushIntent(json: String) = Intent().putExtra(
        "zm_notification_data",
        Base64.encodeToString(json.toByteArray(), Base64.DEFAULT)
    )

    @Test
    fun aMissingOrBrokenPayloadGivesTheEmptyPush() {
        assertTrue(PushData.parseFromIntent(Intent()).isEmpty())
        assertTrue(PushData.parseFromIntent(pushIntent("not json")).isEmpty())
        assertTrue(PushData.takeFromIntent(Intent().putExtra("push_unique_id", -1)).isEmpty())
    }
}
