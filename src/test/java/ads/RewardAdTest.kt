package ads

import android.app.Activity
import android.view.ViewGroup
import ad.cache.RewardAdManager
import app.ads.model.AdError2
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The reward screens' video (place 12): the rewarded ad shows, and closing it earns the reward. */
@RunWith(RobolectricTestRunner::class)
class RewardAdTest {
    @Test
    fun watchingTheVideoEarnsTheReward() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.seedConfigs(activity, 12)

        var rewarded = false
        var error: AdError2? = null
        RewardAdManager.loadCacheOrPull(context = activity, onSuccess = { rewarded = true }, onError = { error = it })
        val decor = activity.window.decorView as ViewGroup
        assertTrue(AdTestEnv.await { AdTestEnv.closeButton(decor) != null || error != null })
        AdTestEnv.closeButton(decor)!!.performClick()
        assertTrue(AdTestEnv.await { rewarded })
        assertNull(error)
    }
}
