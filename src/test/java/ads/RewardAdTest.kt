package ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ad.cache.AdCacheHolder
import ad.cache.RewardAdManager
import ad.event.AdEvent
import app.ads.model.AdError2
import app.prefs.SpManager
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.RewardActivity
import network.MockBackend
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** The reward screens' video (place 12): the rewarded ad shows, and closing it earns the reward. */
@RunWith(RobolectricTestRunner::class)
class RewardAdTest {
    private val paths = CopyOnWriteArrayList<String>()

    /** The reward server: three videos left today; names resolve to nothing, so the client goes by address. */
    @get:Rule
    val backend = MockBackend { request ->
        val path = request.requestUrl!!.encodedPath.also { paths += it }
        MockResponse().setBody(when {
            path.endsWith("/dns-query") -> """{"Status":3}"""
            path.endsWith("/video/exchnum") -> """{"code":1,"msg":"ok","data":{"code":1,"remaining":3,"watched":0,"exchangeable":0}}"""
            else -> """{"code":1,"msg":"ok","data":{}}"""
        })
    }

    /** A fresh process: no rewarded ad of an earlier test waits in the pool. */
    @Before
    fun emptyPool() = AdCacheHolder.rewardCache.get().let { pool -> while (pool.pollCache() != null) Unit }

    /** The free-VIP page's video button, with the ad server's usual config (AdMob's): once watched, the page reports it. */
    @Test
    fun videoWatchedOnTheRewardPageIsReported() {
        val app = RuntimeEnvironment.getApplication()
        AdTestEnv.seedConfigs(AdTestEnv.onlineActivity(), 12)
        // The server's reward config as the app keeps it: place 1, one rule of 3 videos for 24 hours.
        SpManager.putSpString(app, "reward_config", "rule_info",
            """{"event_id":"e1","location":[{"location":1,"rights":1,"icon_name":"VIP"}],"exchange_rule":[{"rule_id":7,"num":3,"time":1440}],"video_num":3}""")
        SpManager.putSpBoolean(app, "reward_config", "show_rule", false)
        val page = Robolectric.buildActivity(RewardActivity::class.java, RewardActivity.createIntent(app, 1)).setup().get()
        assertTrue(AdTestEnv.await { page.findViewById<TextView>(R.id.tv_remaining).text.toString() == "3" })
        page.findViewById<View>(R.id.iv_watch_reward_video).performClick()
        // Each ad over the page is closed when it has shown (the page's resume ad may come first).
        val decor = page.window.decorView as ViewGroup
        assertTrue(AdTestEnv.await { AdTestEnv.closeButton(decor)?.performClick(); paths.any { it.endsWith("/video/done") } })
        // The video's impression (AdMob's) went to the app's statistics.
        assertTrue(AdTestEnv.await { AppLog.getEvents().any { it.name == "da_ad_show" && it.params.optString("da_ad_id") == "admob-unit" &&
            it.params.optString("ad_position_new") == "激励视频" && it.params.optString("pull_status") == AdEvent.SHOW_SUCCESS.getDescription() } })
    }

    /** TopOn's, through its rewarded adapter. */
    @Test
    fun topOnVideoEarnsTheReward() = otherNetworkEarns(102)

    /** AppLovin MAX's, through its rewarded adapter. */
    @Test
    fun appLovinVideoEarnsTheReward() = otherNetworkEarns(104)

    private fun otherNetworkEarns(adPlat: Int) {
        val activity = AdTestEnv.onlineActivity()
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
