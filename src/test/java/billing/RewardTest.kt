package billing

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.prefs.SpManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.McRewardWebActivity
import com.galtenor.kxqp.ui.RewardActivity
import com.galtenor.kxqp.ui.WebViewActivity
import com.galtenor.kxqp.util.CoinExchangeDialog
import com.galtenor.kxqp.util.PayDialogUtil
import com.app.ui.dragsort.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import app.version.VersionStore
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
import java.net.InetAddress
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.concurrent.CopyOnWriteArrayList

/** The free-VIP page: watched videos are exchanged for hours of VIP at the server. */
@RunWith(RobolectricTestRunner::class)
class RewardTest {
    private val server = MockWebServer()
    private val bodies = CopyOnWriteArrayList<Pair<String, String>>()
    private var exchangeable = 5

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl?.encodedPath.orEmpty()
                // No name resolves here: the client then goes to this server by its address.
                if (path.startsWith("/dns-query")) return MockResponse().setBody("""{"Status":3}""")
                bodies += path to decode(request.body.readByteArray())
                val data = when {
                    path.endsWith("/video/exchnum") -> """{"code":1,"remaining":3,"watched":$exchangeable,"exchangeable":$exchangeable}"""
                    path.endsWith("/video/exch") -> """{"rights":{"vip":{"is_open":true}}}"""
                    else -> "{}"
                }
                return MockResponse().setBody("""{"code":1,"msg":"ok","data":$data}""")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("app.backend", "http://127.0.0.1:${server.port}/")
        val app = RuntimeEnvironment.getApplication()
        // Taps are throttled by a static clock: start each test as if no tap came before.
        CommonUtil::class.java.getDeclaredField("lastThrottleTime").apply { isAccessible = true }.setLong(null, 0L)
        DataStore.init(app)
        // The server's reward config as the app keeps it: place 1, one rule of 3 videos for 24 hours.
        SpManager.putSpString(app, "reward_config", "rule_info",
            """{"event_id":"e1","location":[{"location":1,"rights":1,"icon_name":"VIP"}],"exchange_rule":[{"rule_id":7,"num":3,"time":1440}],"video_num":3}""")
        SpManager.putSpBoolean(app, "reward_config", "show_rule", false)
    }

    @After
    fun tearDown() {
        System.clearProperty("app.backend")
        // The events read the comp version, which VersionStore caches in a static that other tests expect unread.
        VersionStore::class.java.getDeclaredField("cachedCompVersion").apply { isAccessible = true }.setInt(null, 0)
        server.shutdown()
    }

    /** The client sends Base64 of (maybe gzipped) JSON. */
    private fun decode(raw: ByteArray): String {
        val bytes = runCatching { Base64.getMimeDecoder().decode(raw) }.getOrElse { return String(raw) }
        val gzip = bytes.size > 2 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte()
        return if (gzip) GZIPInputStream(bytes.inputStream()).readBytes().decodeToString() else bytes.decodeToString()
    }

    private fun openPage(): RewardActivity {
        val app = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(RewardActivity::class.java, RewardActivity.createIntent(app, 1)).setup().get()
        val exchangeableText = page.findViewById<TextView>(R.id.tv_exchangeable)
        assertTrue(idleUntil { exchangeableText.text.toString() == exchangeable.toString() })
        return page
    }

    @Test
    fun enoughVideosAreExchangedForTheRulesHours() {
        val page = openPage()
        page.findViewById<View>(R.id.btn_receive).performClick()

        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_ok) != null })
        val exchange = bodies.first { it.first.endsWith("/video/exch") }.second
        assertTrue(exchange, exchange.contains("\"rights_time\":1440") && exchange.contains("\"action\":2"))
        val congrats = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)
        assertEquals(page.getString(R.string.any_hours, "24"), congrats.text.toString())
    }

    @Test
    fun tooFewVideosOfferAVideoInsteadOfAnExchange() {
        exchangeable = 2
        val page = openPage()
        page.findViewById<View>(R.id.btn_receive).performClick()

        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_watch_video) != null })
        assertTrue(bodies.none { it.first.endsWith("/video/exch") })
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
        val exchange = bodies.first { it.first.endsWith("/video/exch") }.second
        assertTrue(exchange, exchange.contains("\"action\":4"))
        assertEquals(5, CoinExchangeDialog.coinCountState.value)
        assertEquals(View.GONE, exchangeBar.visibility)
        // One exchange a day.
        assertFalse(CoinExchangeDialog.canExchange(page))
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
