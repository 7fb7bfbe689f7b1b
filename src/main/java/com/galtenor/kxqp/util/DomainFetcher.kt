/*
 * Maps each origin domain (a host minus its first label) to a fetcher that holds a backup domain,
 * and rewrites URLs from the origin to that backup. The shared cache is filled from the
 * domain_fetcher preferences on the first lookup. Later misses create fetchers with no backup, and
 * those report the origin itself. After a request fails, the two request methods ask a remote
 * service for a backup domain, persist any domain they adopt through save, and notify the
 * registered observer via the backupDomain setter. Both request methods block the calling thread
 * on the network response.
 */
package com.galtenor.kxqp.util

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.galtenor.kxqp.model.DomainException
import app.net.api.ApiClient
import com.galtenor.kxqp.provider.AppContextHolder
import app.prefs.SpManager
import okhttp3.HttpUrl
import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashMap

class DomainFetcher(
    val originDomain: String,
    rawBackupDomain: String
) {
    /**
     * Empty means no backup is known. It is volatile so that getBackUpDomain, which is not
     * synchronized, reads the value last written by the synchronized request methods.
     */
    @Volatile
    private var rawBackupDomain: String = rawBackupDomain

    companion object {
        /**
         * Set once the first lookup has loaded the persisted backups, so the preferences are read
         * only on that first call.
         */
        private var init = false
        private const val TAG = "DomainFetcher"
        /**
         * Holds one fetcher per origin, so every caller for an origin shares one instance with its
         * backup and observer. It is only touched while the map lock is held in getDomainFetcher.
         */
        private val cacheFetcherMap: MutableMap<String, DomainFetcher> = HashMap()

        /**
         * Loads persisted entries before the first lookup. It then returns the cached fetcher, or
         * creates and caches one with an empty backup, so repeated calls for the same origin
         * return the same instance.
         */
        @JvmStatic
        @Synchronized
        fun getDomainFetcher(origin: String): DomainFetcher {
            synchronized(cacheFetcherMap) {
                if (!init) {
                    /**
                     * 加载缓存的域名列表
                     */
                    init()
                    init = true
                }
                return cacheFetcherMap[origin] ?: run {
                    DomainFetcher(origin, "").apply {
                        cacheFetcherMap[origin] = this
                    }
                }
            }
        }

        /**
         * 方便java调用
         */
        @JvmStatic
        fun getDomainFetcher(origin: HttpUrl): DomainFetcher {
            // Drops everything up to the first dot of the host, so api.example.com looks up
            // example.com. A host without a dot is used whole, since indexOf returns -1 and
            // substring(0) keeps everything.
            return getDomainFetcher(origin.host.run {
                substring(indexOf('.') + 1)
            })
        }

        /**
         * Each stored key is an origin, and its value is the backup domain that save wrote for it.
         */
        private fun init() {
            val all = SpManager.getSpPreferences(
                AppContextHolder.getInstance().application,
                "domain_fetcher"
            )?.all
            all?.run {
                keys.forEach { origin ->
                    get(origin).toString().let {
                        cacheFetcherMap[origin] = DomainFetcher(origin, it)
                    }
                }
            }
        }

        fun getBackUpDomain(url: String): String {
            if (checkIsDebug(url)) return url
            return getDomainFetcher(urlToDomain(url).run {
                substring(indexOf('.') + 1)
            }).getBackUpDomain(url)
        }

        private fun urlToDomain(url: String): String {
            var domain = url
            var index = url.indexOf("//")
            if (index != -1) {
                index += 2
                val rest = url.substring(index)
                index = rest.indexOf("/")
                if (index != -1) {
                    domain = rest.substring(0, index)
                }
            }
            return domain
        }

        private fun save(origin: String, domain: String) {
            // Only a real replacement is persisted. An empty backup, or one equal to the origin,
            // removes the key instead, so init will not reload it.
            if (domain.isNotEmpty() && origin != domain)
                SpManager.putSpString(
                    AppContextHolder.getInstance().application,
                    "domain_fetcher",
                    origin,
                    domain
                )
            else SpManager.removeSpValue(
                AppContextHolder.getInstance().application,
                "domain_fetcher",
                origin
            )
        }

        @JvmStatic
        fun checkIsDebug(url: String): Boolean{
            return false
        }

        /**
         * 方便java调用
         */
        @JvmStatic
        fun checkIsDebug(url: HttpUrl): Boolean {
            return false
        }
    }

    /**
     * Falls back to the origin when no backup is set, so callers get a host even before any backup
     * is known.
     */
    var backupDomain: String
        get() = if (TextUtils.isEmpty(rawBackupDomain)) {
            originDomain
        } else rawBackupDomain
        set(value) {
            // The observer fires only when the raw value actually changes, and it receives the new
            // raw value.
            if (value != rawBackupDomain) {
                rawBackupDomain = value
                obServer?.onChanged(rawBackupDomain)
            }
        }

    /**
     * Holds a single observer; each call to obServer replaces the previous one.
     */
    private var obServer: Observer<String>? = null

    fun obServer(obServer: Observer<String>) {
        this.obServer = obServer
    }

    /**
     * Synchronized per fetcher, so concurrent failures for one origin run their lookups one at a
     * time.
     */
    @Synchronized
    fun requestBackupDomain(currentDomain: String, e: Exception): String {
        // If the caller's domain no longer matches, an earlier call already switched the backup
        // while this one waited on the lock. The new value is then returned without a network
        // request.
        if (!TextUtils.equals(currentDomain, backupDomain)) {//已经有新的备用域名
            return backupDomain
        }
        // Reports the failing domain and the failure text. When Mock.isBackUp1() is true, a fixed
        // trace is sent in place of the stack trace of e.
        val domainException = DomainException(
            currentDomain,
            if (Mock.isBackUp1()) {
                "java.net.UnknownHostException: Unable to resolve host " +
                        "\"api.app.example\": No address associated with hostname\n" +
                        "at java.net.Inet6AddressImpl.lookupHostByName(Inet6AddressImpl.java:111)\n" +
                        "at java.net.Inet6AddressImpl.lookupAllHostAddr(Inet6AddressImpl.java:90)\n" +
                        "at java.net.InetAddress.getAllByName(InetAddress.java:787)\n" +
                        "at okhttp3.q\$a\$a.a(Dns.kt:49)\n" +
                        "at okhttp3.internal.d.k.a(RouteSelector.kt:164)\n" +
                        "at okhttp3.internal.d.k.d(RouteSelector.kt:129)\n" +
                        "at okhttp3.internal.d.k.b(RouteSelector.kt:71)\n" +
                        "at okhttp3.internal.d.d.a(ExchangeFinder.kt:205)\n" +
                        "at okhttp3.internal.d.d.a(ExchangeFinder.kt:106)\n" +
                        "at okhttp3.internal.d.d.a(ExchangeFinder.kt:74)\n" +
                        "at okhttp3.internal.d.e.a(RealCall.kt:255)\n" +
                        "at okhttp3.internal.d.a.intercept(ConnectInterceptor.kt:32)\n" +
                        "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                        "at okhttp3.internal.b.a.intercept(CacheInterceptor.kt:95)\n" +
                        "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                        "at okhttp3.internal.e.a.intercept(BridgeInterceptor.kt:83)\n" +
                        "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                        "at okhttp3.internal.e.j.intercept(RetryAndFollowUpInterceptor.kt:76)\n" +
                        "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                        "at com.galtenor.kxqp.h.c.d.intercept(LogInterceptor.kt:31)\n" +
                        "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                        "at com.galtenor.kxqp.h.c.c.intercept(DomainInterceptor.kt:37)\n" +
                        "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                        "at com.galtenor.kxqp.h.c.b.intercept(DebugInterceptor.kt:23)\n" +
                        "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                        "at com.galtenor.kxqp.h.c.a.intercept(CipherInterceptor.kt:18)\n" +
                        "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                        "at okhttp3.internal.d.e.i(RealCall.kt:201)\n" +
                        "at okhttp3.internal.d.e\$a.run(RealCall.kt:517)\n" +
                        "at java.util.concurrent.ThreadPoolExecutor.runWorker(ThreadPoolExecutor.java:1162)\n" +
                        "at java.util.concurrent.ThreadPoolExecutor\$Worker.run(ThreadPoolExecutor.java:636)\n" +
                        "at java.lang.Thread.run(Thread.java:764)"
            } else {
                stackTrace(e)
            }
        )
        try {
            // toFuture().get() blocks the calling thread until the service answers or fails, and
            // any failure lands in the catch below.
            val responseData = ApiClient.getDefaultService()
                .getBackupDomain(domainException).toFuture().get()
            LogUtil.d(TAG, "getBackupDomain: onSuccess: responseData = $responseData")
            if (responseData.isSuccess()) {
                // With the flag set, the answer is adopted, persisted and returned. Without the
                // flag, the domain is returned for this call only (or the origin if it is empty),
                // and the stored backup is left alone.
                return if (responseData.data.isFlagSet()) {
                    if (backupDomain != responseData.data.domain) {
                        backupDomain = responseData.data.domain
                        save(originDomain, responseData.data.domain)
                    }
                    backupDomain
                } else {
                    if (TextUtils.isEmpty(responseData.data.domain)) originDomain
                    else responseData.data.domain
                }
            }
        } catch (e: Exception) {
            LogUtil.d(TAG, "getBackupDomain: onError: e = $e")
        }
        // A non-success response or an error returns the caller's own domain unchanged.
        return currentDomain
    }

    /**
     * Uses the same short-circuit and fallback as requestBackupDomain, but queries the CDN service
     * and adopts any non-null answer without a flag check.
     */
    @Synchronized
    fun requestBackupDomainJson(currentDomain: String): String {
        if (!TextUtils.equals(currentDomain, backupDomain)) {//已经有新的备用域名
            return backupDomain
        }
        try {
            // A null service result throws inside the try, so that case also ends by returning
            // currentDomain.
            val responseData = ApiClient.getV2CdnService()
                .getBackupServiceDomain()!!.toFuture().get()
            LogUtil.d(TAG, "getBackupDomainJson: onSuccess: responseData = $responseData")
            if (responseData != null) {
                if (backupDomain != responseData.domain) {
                    backupDomain = responseData.domain
                    save(originDomain, responseData.domain)
                }
            }
            return backupDomain
        } catch (e: Exception) {
            LogUtil.d(TAG, "getBackupDomainJson: onError: e = $e")
        }
        return currentDomain
    }

    fun getBackUpDomain(url: String): String {
        if (checkIsDebug(url)) return url
        return if (originDomain != backupDomain) {
            url.replace(originDomain, backupDomain)
        } else url
    }

    /**
     * Renders the full trace, causes included, as text for the DomainException.
     */
    fun stackTrace(throwable: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        return sw.buffer.toString()
    }
}
