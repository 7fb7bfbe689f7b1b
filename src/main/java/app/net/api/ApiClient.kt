/*
 * Builds and hands out the app's Retrofit services, all on the same routed base URL but each with
 * its own mix of OkHttp client, interceptor chain, timeouts and converter factory. Every client
 * starts from createClientBuilder, which adds the CDN-aware hostname verifier and, on API 26 and
 * above, the pre-resolving DNS when the AB default is on. addCommonInterceptors then appends the
 * shared interceptor chain. The three shared clients are built when the object initializes, while
 * each service is created lazily on its first getter call and reused after that. The object also
 * installs the global RxJava error handler and builds LambdaObservers from callbacks.
 */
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
import app.hostconfig.HostConfig
import app.network.ServiceApi
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import unnamed.ServiceConverterFactory
import unnamed.TextPlainConverterFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager

/** Centralized API client for all domain services */
object ApiClient {

    /**
     * Exposed only through getGson; the GsonConverterFactory.create() calls below each build their
     * own Gson rather than using this one.
     */
    private val gson: Gson = Gson()
    /**
     * Captured once at initialization; verifyCdnHostname delegates to it after swapping a CDN
     * address for its certificate host.
     */
    private val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    // Custom DNS for domain pre-resolution
    private val dns: CustomDns = CustomDns(Dns.SYSTEM).apply {
        // The domain list is handed to the resolver once, on first access to ApiClient; the
        // resolver only reaches a client when createClientBuilder takes its API 26+ branch.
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

    /**
     * Both values come from OkHttp's Platform at object initialization, so they reflect the
     * runtime's default trust store and SSL provider.
     */
    private val trustManager: X509TrustManager = Platform.get().platformTrustManager()
    /**
     * Wraps the platform factory so sockets opened to a CDN address carry that address's mapped
     * SNI name.
     */
    private val socketFactory = SniSocketFactory(Platform.get().newSslSocketFactory(trustManager))

    /**
     * Returns a new builder from a new OkHttpClient on each call, so no two clients share a
     * connection pool, dispatcher or interceptor list. There are three cases: with the AB flag
     * off, system DNS and the default verifier; with it on at API 26+, custom DNS plus the CDN
     * verifier; with it on below 26, the CDN verifier only.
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
     * OkHttp runs application interceptors in the order they are added, so the failure reporter is
     * outermost and wraps cipher mode, pass-through and CDN failover. Interceptors that callers
     * add afterwards run closer to the network.
     */
    private fun addCommonInterceptors(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
            .addInterceptor(ApiFailureReportInterceptor.instance)
            .addInterceptor(CipherModeInterceptor.instance)
            .addInterceptor(PassThroughInterceptor.instance)
            .addInterceptor(CdnFailoverInterceptor.instance)
    }

    // Base client
    private val baseClient: OkHttpClient =
        addCommonInterceptors(createClientBuilder())
            .addInterceptor(DeviceUserHeaderInterceptor.instance)
            .addInterceptor(PlainRequestInterceptor.instance)
            .build()

    /**
     * Has the same chain as baseClient: the common interceptors, then DeviceUserHeaderInterceptor
     * and PlainRequestInterceptor. It backs the base, Q, T, DD, user and config services.
     */
    private val httpClient: OkHttpClient =
        addCommonInterceptors(createClientBuilder())
            .addInterceptor(DeviceUserHeaderInterceptor.instance)
            .addInterceptor(PlainRequestInterceptor.instance)
            .build()

    /**
     * Has the same chain as httpClient, plus explicit 10-second connect and read timeouts.
     * createDefaultService and createTimeoutService use it, the latter for the ad service.
     */
    private val timeoutClient: OkHttpClient =
        addCommonInterceptors(createClientBuilder())
            .addInterceptor(DeviceUserHeaderInterceptor.instance)
            .addInterceptor(PlainRequestInterceptor.instance)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

    // 懒加载单例
    private val defaultServiceLazy = lazy { createBaseService() }
    /**
     * Unlike its neighbours this is a delegated property, so reading timeoutService itself
     * triggers creation. The others hold the Lazy object and are read through .value in the
     * getters.
     */
    private val timeoutService by lazy { createDefaultService() }
    private val longTimeoutServiceLazy = lazy { createLongTimeoutService() }
    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls still build each
     * service only once.
     */
    private val qServiceLazy = lazy { createQService() }
    private val tServiceLazy = lazy { createTService() }
    private val dServiceLazy = lazy { createDdService() }
    private val nodeServiceLazy = lazy { createNodeService() }
    private val cdnServiceLazy = lazy { createCdnService() }
    private val logServiceLazy = lazy { createLogService() }
    /**
     * Here the user service comes from createHttpService, and on the next line the ad service
     * comes from createTimeoutService; the factory names do not match the getter names.
     */
    private val userServiceLazy = lazy { createHttpService() }
    private val adServiceLazy = lazy { createTimeoutService() }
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
    @JvmStatic fun getAdService(): ServiceApi = adServiceLazy.value
    @JvmStatic fun getQService(): ServiceApi = qServiceLazy.value
    @JvmStatic fun getTService(): ServiceApi = tServiceLazy.value
    @JvmStatic fun getDDService(): ServiceApi = dServiceLazy.value
    @JvmStatic fun getNodeService(): ServiceApi = nodeServiceLazy.value
    @JvmStatic fun getV2CdnService(): ServiceApi = cdnServiceLazy.value
    /**
     * This is the only getter typed CampaignApi. Because its service has no RxJava2 adapter,
     * CampaignApi methods must return types Retrofit handles on its own, such as Call.
     */
    @JvmStatic fun getConfigService(): CampaignApi = configServiceLazy.value
    @JvmStatic fun getLogService(): ServiceApi = logServiceLazy.value
    @JvmStatic fun getUserService(): ServiceApi = userServiceLazy.value
    @JvmStatic fun getDebugService(): ServiceApi = debugServiceLazy.value
    fun getBaseServiceEx(): ServiceApi = baseServiceExLazy.value
    fun getV2Service(): ServiceApi = altServiceLazy.value
    // The same services under the property names that some callers use.
    val defaultService: ServiceApi @JvmName("defaultService") get() = getDefaultService()
    val uaService: ServiceApi @JvmName("uaService") get() = getUaService()
    val altService: ServiceApi @JvmName("altService") get() = getV2Service()

    /**
     * The base URL is fixed when the service is built, so a later change in what HostConfig.route
     * returns does not reach a service that already exists. Retrofit's baseUrl throws if the
     * routed URL has a path that does not end in '/'.
     */
    private fun createBaseService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(httpClient)
        .addConverterFactory(EncryptingParamConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Uses the same converter as createBaseService but runs on timeoutClient; it backs the
     * timeoutService property.
     */
    private fun createDefaultService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(timeoutClient)
        .addConverterFactory(EncryptingParamConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Builds a private client instead of sharing one: the common interceptors and
     * PlainRequestInterceptor, but no DeviceUserHeaderInterceptor, with 15-second connect and read
     * timeouts.
     */
    private fun createLongTimeoutService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(addCommonInterceptors(createClientBuilder())
            .addInterceptor(PlainRequestInterceptor.instance)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build())
        .addConverterFactory(EncryptingParamConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Runs on httpClient and differs from the base service only in using AppConverterFactory.
     */
    private fun createQService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(httpClient)
        .addConverterFactory(AppConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Runs on httpClient with EncryptingConverterFactory in place of the parameter-encrypting one.
     */
    private fun createTService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(httpClient)
        .addConverterFactory(EncryptingConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Retrofit asks converter factories in the order they were added, so TextPlainConverterFactory
     * gets the first chance at each type and ServiceConverterFactory handles the types it
     * declines.
     */
    private fun createDdService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(httpClient)
        .addConverterFactory(TextPlainConverterFactory())
        .addConverterFactory(ServiceConverterFactory())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Skips addCommonInterceptors and the device header, so only CdnFailoverInterceptor and
     * PlainRequestInterceptor run. DNS and the verifier still follow createClientBuilder's branch.
     */
    private fun createNodeService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(createClientBuilder()
            .addInterceptor(CdnFailoverInterceptor.instance)
            .addInterceptor(PlainRequestInterceptor.instance)
            .build())
        .addConverterFactory(CompositeConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Starts from a bare OkHttpClient rather than createClientBuilder, so neither the AB-tested
     * DNS nor the CDN hostname verifier applies.
     */
    private fun createCdnService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(OkHttpClient().newBuilder()
            .addInterceptor(PlainRequestInterceptor.instance)
            .build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Shares baseClient, and TextPlainConverterFactory is consulted before
     * DelegatingConverterFactory.
     */
    private fun createLogService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(baseClient)
        .addConverterFactory(TextPlainConverterFactory())
        .addConverterFactory(DelegatingConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Backs getUserService, pairing httpClient with ParamConverterFactory.
     */
    private fun createHttpService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(httpClient)
        .addConverterFactory(ParamConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Backs getAdService with the same converter as the user service, but on timeoutClient.
     */
    private fun createTimeoutService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(timeoutClient)
        .addConverterFactory(ParamConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Builds its own client with only PassThroughInterceptor and PlainRequestInterceptor, so
     * failure reporting, cipher mode and CDN failover do not run for it.
     */
    private fun createDebugService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(createClientBuilder()
            .addInterceptor(PassThroughInterceptor.instance)
            .addInterceptor(PlainRequestInterceptor.instance)
            .build())
        .addConverterFactory(PlainConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    /**
     * Runs on baseClient with FormConverterFactory.
     */
    private fun createBaseServiceEx(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(baseClient)
        .addConverterFactory(FormConverterFactory)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)

    private fun createUaService(): ServiceApi {
        // The user agent is read once, on the first getUaService call; later changes to
        // DataStore.userAgentConfig do not reach the cached service.
        val userAgent = DeviceInfo2.getUserAgent(DataStore.userAgentConfig)
        // Uses a bare builder like the CDN service, so neither the AB-tested DNS and verifier nor
        // the common interceptors apply.
        return Retrofit.Builder()
            .baseUrl(HostConfig.route("https://api.service.example/"))
            .client(OkHttpClient().newBuilder()
                .addInterceptor(UserAgentInterceptor(userAgent))
                .addInterceptor(PlainRequestInterceptor.instance)
                .build())
            .addConverterFactory(TextPlainConverterFactory())
        .addConverterFactory(ServiceConverterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ServiceApi::class.java)
    }
    /**
     * This returns CampaignApi, and it skips the .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) step the
     * other builders share.
     */
    private fun createConfigService(): CampaignApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(httpClient)
        .addConverterFactory(PlainConverterFactory)
        .build()
        .create(CampaignApi::class.java)

    /**
     * Runs on baseClient and decodes with plain Gson conversion.
     */
    private fun createAltService(): ServiceApi = Retrofit.Builder()
        .baseUrl(HostConfig.route("https://api.service.example/"))
        .client(baseClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ServiceApi::class.java)


    @JvmStatic
    fun checkMessage(msg: () -> String) {}

    /** Builds an observer from the given callbacks */
    @JvmStatic
    fun <T> createObserver(onNext: Consumer<in T>, onError: Consumer<in Throwable>): LambdaObserver<T> =
        LambdaObserver<T>(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer())

    /**
     * Installs the global RxJava error handler
     */
    @JvmStatic
    fun registerListeners() {
        // Replaces any handler set earlier. RxJava sends errors that cannot reach a subscriber,
        // such as those raised after disposal, here instead of to the thread's uncaught-exception
        // handler.
        RxJavaPlugins.setErrorHandler(RxErrorHandler())
    }

    /**
     * Verify CDN hostname with SNI mapping support
     * Maps CDN addresses to their domains for SSL verification
     */
    private fun verifyCdnHostname(hostname: String, session: SSLSession): Boolean {
        // The CDN entries are matched by exact ip equality, and find takes the first match if
        // there are duplicates. When an entry matches, the session must hold a certificate valid
        // for its certificateHost; a hostname with no entry is verified unchanged.
        val cdnList = HostConfig.ipCdnResponse.defaultInfoList
        val snihostname = cdnList.find { it.ip == hostname }?.certificateHost ?: hostname
        return defaultHostnameVerifier.verify(snihostname, session)
    }
}
