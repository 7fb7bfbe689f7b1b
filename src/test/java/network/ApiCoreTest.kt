package network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import app.net.api.ApiClient
import app.net.error.HostFailoverException
import app.net.interceptor.CdnFailoverInterceptor
import app.retrofit.converter.FormConverterFactory
import app.prefs.SpManager
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.provider.ApplicationContextProvider
import com.galtenor.kxqp.util.DomainFetcher
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class ApiCoreTest {
    private var backupAnswer = """{"code":0}"""
    @get:Rule
    val server = MockBackend { request ->
        if (request.path!!.startsWith("/backup/domain")) MockResponse().setBody(backupAnswer)
        else if (request.path!!.startsWith("/overseaad")) MockResponse().setResponseCode(503)
        else MockResponse().setBody("""{"code":1,"msg":"ok"}""")
    }
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DataStore.init(app)
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
    }

    @Test
    fun anApiRequestCarriesTheCipherModeAndTheDeviceHeader() {
        val reply = ApiClient.getDefaultService().reportApiState(JSONObject().put("state", 1)).blockingFirst()
        assertTrue(reply.isCodeOk)
        // (The client's DNS warm-up may reach the server first.)
        val request = generateSequence { server.takeRequest() }.first { it.path!!.contains("apistate") }
        assertEquals("20220110", request.requestUrl!!.queryParameter("cipher_mode"))
        val device = JSONObject(String(Base64.decode(request.getHeader("device-user"), Base64.DEFAULT)))
        assertEquals(app.packageName, device.getString("pkg"))
    }

    /** Names resolve only for the one CDN host given, to this machine; every other lookup fails. */
    private fun clientResolving(cdnHost: String) = OkHttpClient.Builder()
        .dns(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> =
                if (hostname == cdnHost) listOf(InetAddress.getByName("127.0.0.1")) else throw UnknownHostException(hostname)
        })
        .addInterceptor(CdnFailoverInterceptor.instance)
        .build()

    @Test
    fun anUnreachableHostIsRetriedOnItsCdn() {
        val client = clientResolving("cdn-a.appcdn.example")
        val url = "http://api.appbackend.example:${server.port}/apiservice/x"
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        assertEquals(200, response.code)
        assertEquals("cdn-a.appcdn.example", response.request.url.host)
        assertEquals("/apiservice/x", response.request.url.encodedPath)
    }

    @Test
    fun whenTheCdnFailsTooTheFailureNamesTheLastHostTried() {
        val client = clientResolving("nothing.example")
        try {
            client.newCall(Request.Builder().url("http://ad.appbackend.example:${server.port}/a").build()).execute()
            fail()
        } catch (e: HostFailoverException) {
            assertEquals("cdn-b.appcdn.example", e.failedHost)
        }
    }

    @Test
    fun whenEveryHostIsDownTheCallEndsInAnErrorWithoutLoopingOnTheBackupLookups() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        System.setProperty("app.backend", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        val error = runCatching { ApiClient.getDefaultService().reportApiState(JSONObject()).blockingFirst() }
        assertTrue(error.exceptionOrNull().toString(), error.exceptionOrNull()!!.cause is ConnectException)
    }

    @Test
    fun aLastingBackupDomainIsKeptAndLaterFailuresUseItWithoutAsking() {
        backupAnswer = """{"code":1,"data":{"backup_domain":"mirror.example","flag":1}}"""
        val fetcher = DomainFetcher.getDomainFetcher("backuptest.example")
        assertEquals("mirror.example", fetcher.requestBackupDomain("backuptest.example", IOException("down")))
        assertEquals("https://api.mirror.example/x", fetcher.getBackUpDomain("https://api.backuptest.example/x"))
        assertEquals("mirror.example", SpManager.getSpString(app, "domain_fetcher", "backuptest.example", ""))

        // A second failure from a caller still on the old domain gets the new one; no new request.
        val asked = server.requestCount
        assertEquals("mirror.example", fetcher.requestBackupDomain("backuptest.example", IOException("down")))
        assertEquals(asked, server.requestCount)
    }

    @Test
    fun aLinkGivenAsTextIsMovedToTheBackupDomainOfItsHost() {
        backupAnswer = """{"code":1,"data":{"backup_domain":"mirror2.example","flag":1}}"""
        DomainFetcher.getDomainFetcher("https://api.linktest.example/".toHttpUrl())
            .requestBackupDomain("linktest.example", IOException("down"))
        assertEquals("https://api.mirror2.example/privacy", DomainFetcher.getBackUpDomain("https://api.linktest.example/privacy"))
    }

    @Test
    fun aRefusedBackupLookupKeepsTheCurrentDomain() {
        val fetcher = DomainFetcher.getDomainFetcher("refusedtest.example")
        assertEquals("refusedtest.example", fetcher.requestBackupDomain("refusedtest.example", IOException("down")))
        assertEquals("https://api.refusedtest.example/x", fetcher.getBackUpDomain("https://api.refusedtest.example/x"))
    }

    @Test
    fun aWatchedApiThatFailsIsReportedOnlyOnItsFirstCall() {
        repeat(2) { runCatching { ApiClient.getDefaultService().getAdFrequency(JSONObject())!!.blockingFirst() } }
        val deadline = System.currentTimeMillis() + 3000
        while (AppLog.getEvents().none { it.name == "da_fail_api" } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val report = AppLog.getEvents().single { it.name == "da_fail_api" }.params
        assertEquals("/overseaad/freqtime", report.getString("api_name"))
        assertEquals(503, report.getInt("http_code"))
    }

    @Test
    fun aFormFieldIsSentAsItsUserTypedIt() {
        val form = FormConverterFactory.getRequestConverters()(JSONObject::class.java)
            .convert(JSONObject().put("note", "1+1 = 100%")) as FormBody
        assertEquals("1+1 = 100%", form.value(0))
    }
}
