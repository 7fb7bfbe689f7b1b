package app.net.api

import app.dns.CustomDns
import app.net.interceptor.ApiFailureReportInterceptor
import app.net.interceptor.CdnFailoverInterceptor
import app.net.interceptor.CipherModeInterceptor
import app.net.interceptor.DeviceUserHeaderInterceptor
import app.net.interceptor.PassThroughInterceptor
import app.net.interceptor.PlainRequestInterceptor
import app.net.interceptor.UserAgentInterceptor
import app.retrofit.converter.AppConverterFactory
import app.retrofit.converter.CompositeConverterFactory
import app.retrofit.converter.DelegatingConverterFactory
import app.retrofit.converter.EncryptingConverterFactory
import app.retrofit.converter.EncryptingParamConverterFactory
import app.retrofit.converter.FormConverterFactory
import app.retrofit.converter.ParamConverterFactory
import app.retrofit.converter.PlainConverterFactory
import app.rx.RxErrorHandler
import app.version.DeviceInfo2
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.SdkVersionChecks
import com.google.gson.Gson
import ii.i0_2
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import unnamed.ServiceConverterFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager

/** Centralized API client for all domain services */
object ApiClient {

    private val gson: Gson = Gson()
    /**
     * This is captured once at init, and verifyCdnHostname hands it the remapped domain.
     */
    private val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    // Custom DNS for domain pre-resolution
    private val dns: CustomDns = CustomDns(Dns.SYSTEM).apply {
        preResolveDomains(
            listOf(
                "api.service.example",
                "log.service.example",
                "ad.service.example",
                "user.service.example",
                "cloudflare-dns.com"
            )
        )
    }

    // Checks certificates against the domain mapped to a CDN address
    private val verifier: (String, SSLSession) -> Boolean = { hostname, session ->
        verifyCdnHostname(hostname, session)
    }

    private val trustManager: X509TrustManager = Platform.get().platformTrustManager()
    private val socketFactory = SniSocketFactory(Platform.get().newSslSocketFactory(trustManager))

    /**
     * Custom DNS is attached only when the A/B default is enabled and the API level is 26 or
     * higher. Below 26 only the CDN-aware verifier is set, and with the flag off both stay at
     * OkHttp defaults. Each call starts from a new OkHttpClient, so the resulting clients share no
     * connection pool or dispatcher.
     */
    private fun createClientBuilder(): OkHttpClient.Builder {
        return if (AbTestHelper.isEnabledByDefault()) {
            if (SdkVersionChecks.isAtLeastApi26()) {
                OkHttpClient().newBuilder()
                    .dns(dns)
                    .hostnameVerifier(verifier)
            } else {
                OkHttpClient().newBuilder()
                    .hostnameVerifier(verifier)
            }
        } else {
            OkHttpClient().newBuilder()
        }
    }

    /**
     * Application interceptors run in the order added on the way out and in reverse on the way
     * back. ApiFailureReportInterceptor therefore sees the request first and the final response
     * last, after CdnFailoverInterceptor. Interceptors the caller appends run after these four.
     */
    private fun addCommonInterceptors(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
            .addInterceptor(ApiFailureReportInterceptor.getInstance())
            .addInterceptor(CipherModeInterceptor.getInstance())
            .addInterceptor(PassThroughInterceptor.getInstance())
            .addInterceptor(CdnFailoverInterceptor.getInstance())
    }

    // Base client
    private val baseClient: OkHttpClient =
        addCommonInterceptors(createClientBuilder())
            .addInterceptor(DeviceUserHeaderInterceptor.getInstance())
            .addInterceptor(PlainRequestInterceptor.getInstance())
            .build()

    /**
     * This has the same chain as baseClient but is a separate instance, so services on the two
     * clients do not share connections.
     */
    private val httpClient: OkHttpClient =
        addCommonInterceptors(createClientBuilder())
            .addInterceptor(DeviceUserHeaderInterceptor.getInstance())
            .addInterceptor(PlainRequestInterceptor.getInstance())
            .build()

    /**
     * Both getAdService and timeoutService build on this client and so inherit its 10-second
     * connect and read limits.
     */
    private val timeoutClient: OkHttpClient =
        addCommonInterceptors(createClientBuilder())
            .addInterceptor(DeviceUserHeaderInterceptor.getInstance())
            .addInterceptor(PlainRequestInterceptor.getInstance())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

    // 懒加载单例
    private val defaultServiceLazy = lazy { createBaseService() }
    /**
     * Kotlin lazy defaults to synchronized mode, so each service is built once even if several
     * threads ask for it at the same moment.
     */
    private val timeoutService by lazy { createDefaultService() }
    private val longTimeoutServiceLazy = lazy { createLongTimeoutService() }
    private val qServiceLazy = lazy { createQService() }
    private val tServiceLazy = lazy { createTService() }
    private val dServiceLazy = lazy { createDdService() }
    private val nodeServiceLazy = lazy { createNodeService() }
    private val cdnServiceLazy = lazy { createCdnService() }
    private val logServiceLazy = lazy { createLogService() }
    private val userServiceLazy = lazy { createHttpService() }
    private val adService by lazy { createTimeoutService() }
    private val debugServiceLazy = lazy { createDebugService() }
    private val uaServiceLazy = lazy { createUaService() }
    private val configServiceLazy = lazy { createConfigService() }
    private val baseServiceExLazy = lazy { createBaseServiceEx() }
    private val altServiceLazy = lazy { createAltService() }


    // Getter
    fun getGson(): Gson = gson
    @JvmStatic fun getDefaultService(): ServiceApi = defaultServiceLazy.value
    @JvmStatic fun getLongTimeoutService(): ServiceApi = longTimeoutServiceLazy.value
    @JvmStatic fun getUaService(): ServiceApi = uaServiceLazy.value
    @JvmStatic fun getAdService(): ServiceApi = adService
    @JvmStatic fun getQService(): ServiceApi = qServiceLazy.value
    @JvmStatic fun getTService(): ServiceApi = tServiceLazy.value
    @JvmStatic fun getDDService(): ServiceApi = dServiceLazy.value
    @JvmStatic fun getNodeService(): ServiceApi = nodeServiceLazy.value
    @JvmStatic fun getV2CdnService(): ServiceApi = cdnServiceLazy.value
    @JvmStatic fun getConfigService(): CampaignApi = configServiceLazy.value
    @JvmStatic fun getLogService(): ServiceApi = logServiceLazy.value
    @JvmStatic fun getUserService(): ServiceApi = userServiceLazy.value
    @JvmStatic fun getDebugService(): ServiceApi = debugServiceLazy.value
    fun getBaseServiceEx(): ServiceApi = baseServiceExLazy.value
    fun getV2Service(): ServiceApi = altServiceLazy.value

    private fun createBaseService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(httpClient)
        .b(EncryptingParamConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createDefaultService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(timeoutClient)
        .b(EncryptingParamConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    /**
     * This service gets its own client with 15-second connect and read limits, and unlike the
     * shared clients it omits DeviceUserHeaderInterceptor.
     */
    private fun createLongTimeoutService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(addCommonInterceptors(createClientBuilder())
            .addInterceptor(PlainRequestInterceptor.getInstance())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build())
        .b(EncryptingParamConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createQService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(httpClient)
        .b(AppConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createTService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(httpClient)
        .b(EncryptingConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createDdService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(httpClient)
        .b(ServiceConverterFactory())
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    /**
     * Only CdnFailoverInterceptor and PlainRequestInterceptor are kept, so failure reporting,
     * cipher mode and device headers are skipped.
     */
    private fun createNodeService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(createClientBuilder()
            .addInterceptor(CdnFailoverInterceptor.getInstance())
            .addInterceptor(PlainRequestInterceptor.getInstance())
            .build())
        .b(CompositeConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    /**
     * This starts from a bare OkHttpClient rather than createClientBuilder, so it never gets the
     * custom DNS or the CDN-aware hostname verifier.
     */
    private fun createCdnService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(OkHttpClient().newBuilder()
            .addInterceptor(PlainRequestInterceptor.getInstance())
            .build())
        .b(ki.a_2.f())
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createLogService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(baseClient)
        .b(DelegatingConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createHttpService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(httpClient)
        .b(ParamConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createTimeoutService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(timeoutClient)
        .b(ParamConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    /**
     * Only PassThroughInterceptor and PlainRequestInterceptor are added, with no failure
     * reporting, cipher mode, CDN failover or device headers.
     */
    private fun createDebugService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(createClientBuilder()
            .addInterceptor(PassThroughInterceptor.getInstance())
            .addInterceptor(PlainRequestInterceptor.getInstance())
            .build())
        .b(PlainConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createBaseServiceEx(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(baseClient)
        .b(FormConverterFactory)
        .a(ji.h_2.d())
        .e()
        .b(ServiceApi::class.java)

    private fun createUaService(): ServiceApi {
        // The user agent is read once, on the first getUaService call, and later changes to
        // DataStore.userAgentConfig do not reach the cached service.
        val userAgent = DeviceInfo2.getUa(DataStore.userAgentConfig)
        return i0_2.b_2()
            .c("https://api.service.example/")
            .g(OkHttpClient().newBuilder()
                .addInterceptor(UserAgentInterceptor(userAgent))
                .addInterceptor(PlainRequestInterceptor.getInstance())
                .build())
            .b(ServiceConverterFactory())
            .a(ji.h_2.d())
            .e()
            .b(ServiceApi::class.java)
    }
    /**
     * This returns CampaignApi, and like createAltService it skips the .a(ji.h_2.d()) step the
     * other builders share.
     */
    private fun createConfigService(): CampaignApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(httpClient)
        .b(PlainConverterFactory)
        .e()
        .b(CampaignApi::class.java)

    private fun createAltService(): ServiceApi = i0_2.b_2()
        .c("https://api.service.example/")
        .g(baseClient)
        .b(ki.a_2.f())
        .e()
        .b(ServiceApi::class.java)


    @JvmStatic
    fun checkMessage(msg: () -> String) {}

    /** Builds an observer from the given callbacks */
    @JvmStatic
    fun <T> createObserver(onNext: ld.c_2<in T>, onError: ld.c_2<in Throwable>): od.b_2<T> =
        od.b_2<T>(onNext, onError, nd.a_2.c, nd.a_2.a())

    /**
     * Installs the global RxJava error handler
     */
    @JvmStatic
    fun registerListeners() {
        sd.a_2.l(RxErrorHandler())
    }

    /**
     * Verify CDN hostname with SNI mapping support
     * Maps CDN addresses to their domains for SSL verification
     */
    private fun verifyCdnHostname(hostname: String, session: SSLSession): Boolean {
        val defaultVerifier = defaultHostnameVerifier

        // The list is read on every handshake, so changes to ipCdnResponse apply to new
        // connections without rebuilding any client.
        val cdnList = DataStore.ipCdnResponse.value.items
        // If an item's ip equals the hostname, the certificate is checked against that item's
        // domain, and the first match wins. With no match or an empty list, the hostname is
        // checked as is, so connections made by domain name behave as under the default verifier.
        val snihostname = cdnList.find { it.ip == hostname }?.domain ?: hostname
        return defaultVerifier.verify(snihostname, session)
    }
}
