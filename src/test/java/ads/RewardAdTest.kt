package ads

import android.app.Activity
import android.view.ViewGroup
import ad.cache.AdCacheHolder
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
    /** AdMob's (the ad server's usual config). */
    @Test
    fun watchingTheVideoEarnsTheReward() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.seedConfigs(activity, 12)
        watchAndEarn(activity)
    }

    /** TopOn's, through its rewarded adapter. */
    @Test
    fun topOnVideoEarnsTheReward() = otherNetworkEarns(102)

    /** AppLovin MAX's, through its rewarded adapter. */
    @Test
    fun appLovinVideoEarnsTheReward() = otherNetworkEarns(104)

    private fun otherNetworkEarns(adPlat: Int) {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        // A fresh process: no rewarded ad of an earlier test waits in the pool.
        AdCacheHolder.holder.get().let { pool -> while (pool.pollCache() != null) Unit }
        AdTestEnv.withServerOffering("""{"ty":"sdk","ad_plat":$adPlat,"ad_id":"reward-$adPlat","price":2.0,"out_time":5000}""") {
            AdTestEnv.seedConfigs(activity, 12, "reward-$adPlat")
            watchAndEarn(activity)
        }
    }

    private fun watchAndEarn(activity: Activity) {
        var rewarded = false
        var error: AdError2? = null
        RewardAdManager.loadCacheOrPull(context = activity, onSuccess = { rewarded = true }, onError = { error = it })
        val decor = activity.window.decorView as ViewGroup
        assertTrue(AdTestEnv.await { AdTestEnv.closeButton(decor) != null || error != null })
        assertNull(error)
        AdTestEnv.closeButton(decor)!!.performClick()
        assertTrue(AdTestEnv.await { rewarded })
    }
}
