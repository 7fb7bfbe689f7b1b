package billing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.prefs.SpManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.McRewardWebActivity
import com.galtenor.kxqp.ui.RewardActivity
import com.galtenor.kxqp.ui.RewardActivityFp2
import com.galtenor.kxqp.ui.WebViewActivity
import com.galtenor.kxqp.util.CoinExchangeDialog
import com.galtenor.kxqp.util.PayDialogUtil
import com.galtenor.kxqp.util.RewardUtil
import com.app.ui.dragsort.MainActivity
import app.version.VersionStore
import ads.AdTestEnv
import network.BackendEnv
import org.junit.Rule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The free-VIP page: watched videos are exchanged for hours of VIP at the server. */
@RunWith(RobolectricTestRunner::class)
class RewardTest {
    /** The server's reward event: place 1, one rule of 3 videos for 24 hours, 3 videos a day. */
    @get:Rule
    val backend = BackendEnv().apply {
        put("video/conf.json",
            """{"event_id":"e1","location":[{"location":1,"rights":1,"icon_name":"VIP"}],"exchange_rule":[{"rule_id":7,"num":3,"time":1440}],"video_num":3}""")
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        unthrottle()
        DataStore.init(app)
        // The app pulls the server's reward config (as its start does) and keeps it.
        RewardUtil.pullRewardConfigIfDue(app)
        assertTrue(idleUntil { RewardUtil.getOrLoadRewardRuleInfo(app)?.eventId == "e1" })
        SpManager.putSpBoolean(app, "reward_config", "show_rule", false)
    }

    /** Taps are throttled by a static clock (300 ms): the next tap counts as if no tap came before. */
    private fun unthrottle() = CommonUtil::class.java.getDeclaredField("lastThrottleTime").apply { isAccessible = true }.setLong(null, 0L)

    @After
    fun tearDown() {
        // The events read the comp version, which VersionStore caches in a static that other tests expect unread.
        VersionStore::class.java.getDeclaredField("cachedCompVersion").apply { isAccessible = true }.setInt(null, 0)
    }

    /** Reports [count] videos watched to the end, as the reward page does after each one. */
    private fun watched(count: Int) = repeat(count) {
        var done = false
        RewardUtil.reportRewardPublic(RuntimeEnvironment.getApplication(), object : RewardUtil.RewardReportCallback {
            override fun onSuccess() { done = true }
            override fun onError(errorCode: Int) {}
        })
        assertTrue(idleUntil { done })
    }

    private fun TextView.shows(text: String) = idleUntil { this.text.toString() == text }

    /** The page's "Loading..." dialogs still on screen. */
    private fun loading() = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(R.id.progress_note) != null }

    private fun openPage(): RewardActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(RewardActivity::class.java, RewardActivity.createIntent(app, 1)).setup().get()
    }

    @Test
    fun aWatchedVideoRaisesTheCountsAndEnoughAreExchangedForTheRulesHours() {
        watched(2)
        AdTestEnv.seedConfigs(AdTestEnv.onlineActivity(), 12)
        val page = openPage()
        val exchangeable = page.findViewById<TextView>(R.id.tv_exchangeable)
        assertTrue(exchangeable.shows("2"))
        assertTrue(page.findViewById<TextView>(R.id.tv_remaining).shows("1"))
        // A video watched on the page (its ad closed once shown) is counted by the server.
        page.findViewById<View>(R.id.iv_watch_reward_video).performClick()
        val decor = page.window.decorView as ViewGroup
        assertTrue(idleUntil { AdTestEnv.closeButton(decor)?.performClick(); exchangeable.text.toString() == "3" })
        assertTrue(page.findViewById<TextView>(R.id.tv_remaining).shows("0"))
        assertEquals(emptyList<Any>(), loading())

        // The video's answers may come within the throttle's window of its tap.
        unthrottle()
        page.findViewById<View>(R.id.btn_receive).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_ok) != null })
        val exchange = backend.received("/video/exch").last()
        assertTrue(exchange, exchange.contains("\"rights_time\":1440") && exchange.contains("\"action\":2"))
        val congrats = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)
        assertEquals(page.getString(R.string.any_hours, "24"), congrats.text.toString())
        // The rule took the three videos.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(exchangeable.shows("0"))
        assertEquals(emptyList<Any>(), loading())
    }

    @Test
    fun tooFewVideosOfferAVideoInsteadOfAnExchange() {
        watched(2)
        val page = openPage()
        assertTrue(page.findViewById<TextView>(R.id.tv_exchangeable).shows("2"))
        page.findViewById<View>(R.id.btn_receive).performClick()

        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_watch_video) != null })
        assertTrue(backend.received("/video/exch").isEmpty())
    }

    @Test
    fun theSecondPagesChoiceExchangesTheHighRuleAndClosesWithoutALoadingDialog() {
        val app = RuntimeEnvironment.getApplication()
        // Two rules: 2 videos for 24 hours, 3 videos for 72 hours.
        val conf = """{"event_id":"e1","location":[{"location":1,"rights":1,"icon_name":"VIP"}],"exchange_rule":[{"rule_id":7,"num":2,"time":1440},{"rule_id":8,"num":3,"time":4320}],"video_num":3}"""
        backend.put("video/conf.json", conf)
        // As the app keeps the pulled config.
        SpManager.putSpString(app, "reward_config", "rule_info", conf)
        watched(3)
        val intent = Intent(app, RewardActivityFp2::class.java).putExtra("place_id", 1)
        val controller = Robolectric.buildActivity(RewardActivityFp2::class.java, intent).setup()
        val page = controller.get()
        assertTrue(page.findViewById<TextView>(R.id.tv_video_limit).shows("0"))

        // The low rule's button offers the choice; the user picks the high rule.
        unthrottle()
        page.findViewById<View>(R.id.tv_get_vip1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_get_vip2).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_ok) != null })
        val exchange = backend.received("/video/exch").last()
        assertTrue(exchange, exchange.contains("\"rights_time\":4320"))

        // The congratulation's OK closes the page.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(idleUntil { page.isFinishing })
        controller.pause().stop().destroy()
        assertEquals(emptyList<Any>(), loading())
    }

    @Test
    fun aHundredCoinsAreExchangedForVipOnTheCoinPage() {
        val app = RuntimeEnvironment.getApplication()
        CoinExchangeDialog.coinCountState.setValue(95)
        CoinExchangeDialog.rewardCoinState.setValue(0)
        val intent = WebViewActivity.createIntent(app, "https://rewards.example").setClass(app, McRewardWebActivity::class.java)
        val controller = Robolectric.buildActivity(McRewardWebActivity::class.java, intent).setup()
        val page = controller.get()
        val exchangeBar = page.findViewById<View>(R.id.ll_exchange)
        assertEquals(View.GONE, exchangeBar.visibility)

        // A minute on the page earns 10 coins: at 100 the exchange is offered.
        CoinExchangeDialog.addCoins(page)
        assertEquals("\$105", page.findViewById<TextView>(R.id.tv_coin).text.toString())
        assertEquals(View.VISIBLE, exchangeBar.visibility)
        exchangeBar.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()

        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_congrats) != null })
        val exchange = backend.received("/video/exch").last()
        assertTrue(exchange, exchange.contains("\"action\":4"))
        assertEquals(5, CoinExchangeDialog.coinCountState.value)
        assertEquals(View.GONE, exchangeBar.visibility)
        // One exchange a day.
        assertFalse(CoinExchangeDialog.canExchange(page))
        controller.pause().stop().destroy()
    }

    @Test
    fun onANewDayTheCoinPageStartsTheDailyRewardAtZero() {
        val app = RuntimeEnvironment.getApplication()
        // Yesterday's 200 reward coins are still in memory.
        CoinExchangeDialog.rewardCoinState.setValue(200)
        SpManager.putSpLong(app, "mc_config", "reward_time_record", System.currentTimeMillis() - 86_400_000L)
        val intent = WebViewActivity.createIntent(app, "https://rewards.example").setClass(app, McRewardWebActivity::class.java)
        val controller = Robolectric.buildActivity(McRewardWebActivity::class.java, intent).setup()
        assertEquals(0, CoinExchangeDialog.rewardCoinState.value)
        controller.pause().stop().destroy()
    }

    @Test
    fun closingAPayPopUpOnHomeOffersVipForVideos() {
        val app = RuntimeEnvironment.getApplication()
        // The config was just pulled: the pop-up does not pull it again.
        SpManager.putSpLong(app, "reward_config", "rule_pull_time", System.currentTimeMillis())
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The crown on the home grid opens this pop-up; it is closed unpaid.
        PayDialogUtil.showPayDialog(home, 17)
        // The start may show its own pop-ups meanwhile: look for each pop-up by its views.
        fun shown(id: Int) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
        shown(R.id.iv_close)!!.findViewById<View>(R.id.iv_close).performClick()

        assertTrue(idleUntil { shown(R.id.tv_watch_video) != null })
        shown(R.id.tv_watch_video)!!.findViewById<View>(R.id.tv_watch_video).performClick()
        val started = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), RewardActivity::class.java.name in started)
    }
}
