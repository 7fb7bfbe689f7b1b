package ads

import android.app.Activity
import ad.cache.AdManagerOfSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.model.AdConfigResponse
import com.google.gson.Gson
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backend.AdSocketServer
import com.galtenor.kxqp.datastore.DataStore
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the ad tests share: an online device and the ad server stand-in offering an AdMob config. */
object AdTestEnv {
    private var server: AdSocketServer? = null

    fun online(context: Context) {
        DataStore.init(context)
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** A plain screen of the app on an online device. */
    fun onlineActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { online(it) }

    /** Shows the full-screen ad of launch place [placeId] over [activity] and closes it; the place must not fail. */
    fun showAndClose(activity: Activity, placeId: Int) {
        var closed = false
        var failed = false
        AdManagerOfSplash.show(activity, placeId, onClose = { closed = true }, onFailed = { failed = true; closed = true })
        val decor = activity.window.decorView as ViewGroup
        assertTrue(await { closeButton(decor) != null || closed })
        assertEquals(false, failed)
        closeButton(decor)!!.performClick()
        assertTrue(await { closed })
    }

    /** The ad server on this machine, offering one AdMob config of each kind of place. */
    fun adServer(): AdSocketServer = server ?: AdSocketServer.start(0).also {
        it.offer("""{"ty":"sdk","ad_plat":9,"ad_id":"admob-unit","price":2.0,"out_time":5000}""")
        System.setProperty("app.adsocket", it.address())
        server = it
    }

    /** The server's settings of a splash place: [resumeSeconds] between two of its ads. */
    fun splashInterval(context: Context, resumeSeconds: Long, placeId: Int = 1) {
        AdManager.saveConfigList(context, listOf(Gson().fromJson("""{"place_id":$placeId,"resume_pull_time":$resumeSeconds}""", AdConfigResponse::class.java)))
    }

    /** The Close button of the full-screen ad placeholder on [root], if one is shown. */
    fun closeButton(root: ViewGroup): Button? {
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child is Button && child.text == "Close") return child
            if (child is ViewGroup) closeButton(child)?.let { return it }
        }
        return null
    }

    /** [view] or the first view inside it that [match]es. */
    fun find(view: View, match: (View) -> Boolean): View? =
        if (match(view)) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /** The ad server's bid of an api ad (9999) whose image is a small PNG on this device. */
    fun apiOffer(context: Context): String {
        val png = java.io.File(context.filesDir, "api-ad.png")
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png.outputStream())
        return """{"adtype":1,"title":"Api ad","sub_title":"","price":3.0,"image":"${png.path}","icon":"","video":"","duration":0,
            "support_feed":0,"width":600,"height":300,"landing_url":"","deep_link":"","ad_source":"api","click_type":0,
            "needSureDownload":0,"mini_name":"","mini_path":""}""".let {
            """{"ty":"api","ad_plat":9999,"ad_id":"api-unit","price":3.0,"out_time":5000,"ad_api_fill":{"code":1,"data":$it}}"""
        }
    }

    /** Lets the app ask the ad server for each place's configs, as it does at start, and waits for [placeId]'s. */
    fun seedConfigs(activity: Activity, placeId: Int, unit: String? = "admob-unit") {
        if (System.getProperty("app.adsocket") == null) adServer()
        AdSocketClientProxy.queryInterstitialAd(activity)
        check(await { AdSocketClientProxy.getCacheParallelAdBeanList(activity, placeId).map { it.adUnitId } == listOfNotNull(unit) })
    }

    /** Runs [block] with another ad server on this machine that offers only [config]. */
    fun withServerOffering(config: String, block: () -> Unit) {
        val other = AdSocketServer.start(0).apply { offer(config) }
        System.setProperty("app.adsocket", other.address())
        try {
            block()
        } finally {
            other.stop()
            System.setProperty("app.adsocket", adServer().address())
        }
    }

    /** Runs the main looper until [done] holds or 30 s pass. */
    fun await(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }
}
