/*
 * Resolves hostnames for OkHttp by trying a ranked chain of resolvers: the wrapped Dns, two plain
 * DNS resolvers queried through dnsjava, and a JSON DNS-over-HTTPS endpoint fetched with a private
 * OkHttp client. lookup walks the chain. It starts at the resolver remembered for that host when
 * that record is younger than three days, and resolveWith checks a per-resolver in-memory cache
 * with its own TTL before querying. The remembered resolver per host, the DoH failure count and
 * cooldown, and the DoH answers are stored in SharedPreferences, and init reloads them before
 * first use. Preference writes and DoH refreshes run in background coroutines.
 */
package app.dns

import android.content.SharedPreferences
import app.prefs.SpManager
import app.util.text.launchInScope
import app.meldara.ConfigPrefKeys
import com.galtenor.kxqp.datastore.DataStore
import app.hostconfig.HostConfig
import org.xbill.DNS.ARecord
import org.xbill.DNS.Lookup
import org.xbill.DNS.SimpleResolver
import org.xbill.DNS.Type
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.json.JSONObject

class CustomDns(private val defaultDns: Dns) : Dns {
    // DataStore相关常量（支持多主机）
    private val prefs by lazy { createPrefs() }
    /**
     * Joined with the hostname, this keys the stored comma-separated DoH answer; the same key plus
     * "_time" holds when that answer was written.
     */
    private val dnsDohCacheKey = "dns_over_https_cache_"
    private val dnsDohFailCountKey = "dns_over_https_fail_count"
    private val dnsDohCooldownKey = "dns_over_https_cooldown_until"
    /**
     * Each key is this prefix plus a hostname; loadHostnameCache finds entries only by this prefix
     * and takes the rest of the key as the hostname.
     */
    private val dnsHostResolverCacheKeyPrefix = "dns_hostname_resolver_cache_"
    /**
     * Age limit for a remembered per-host resolver; once an entry is older than this, lookup
     * starts again at the first resolver in the order.
     */
    private val cacheExpiryMillis = TimeUnit.DAYS.toMillis(3)
    // DOH 10分钟退避机制
    private var failCount = 0
    /**
     * Epoch millis until which lookup skips DoH, with 0 meaning no cooldown; saveDohState and
     * loadDohState keep it and failCount across restarts.
     */
    private var cooldownUntil = 0L

    // OkHttp client for DNS-over-HTTPS
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .build()

    // 每个 host 的解析器缓存
    private val hostnameCache = ConcurrentHashMap<String, HostResolverCacheEntry>()

    /**
     * updateTime is set only when a host's resolver type changes, so a host that keeps succeeding
     * with the same resolver keeps its first timestamp and goes back to the full order three days
     * later.
     */
    private data class HostResolverCacheEntry(val resolverType: ResolverType, var updateTime: Long)

    // 解析器类型优先级（越靠前优先级越高）
    private val resolverOrder = listOf(
        ResolverType.DEFAULT,
        ResolverType.GOOGLE,
        ResolverType.CLOUDFLARE,
        ResolverType.DNS_OVER_HTTPS
    )

    // 各解析器独立缓存
    private val resolverCaches =
        ConcurrentHashMap<ResolverType, ConcurrentHashMap<String, DnsCacheEntry>>()
    /**
     * expireTime is an absolute epoch-millis value: insertion time plus that resolver's TTL from
     * resolverTtls.
     */
    private data class DnsCacheEntry(val addresses: List<InetAddress>, val expireTime: Long)

    // 缓存有效期
    private val resolverTtls = mapOf(
        ResolverType.DEFAULT to TimeUnit.MINUTES.toMillis(5),
        ResolverType.GOOGLE to TimeUnit.MINUTES.toMillis(10),
        ResolverType.CLOUDFLARE to TimeUnit.MINUTES.toMillis(10),
        ResolverType.DNS_OVER_HTTPS to TimeUnit.MINUTES.toMillis(15)
    )

    // 其它DNS服务器IP
    // The lookups go to the backend stand-in on this machine (HostConfig) instead.
    private val googleDns = listOf(HostConfig.backend?.host ?: "8.8.8.8")
    /**
     * Each plain-DNS list holds one server: HostConfig.backend's host when it is set, otherwise
     * the literal address; queryPlainDns tries the entries in list order.
     */
    private val cloudflareDns = listOf(HostConfig.backend?.host ?: "1.1.1.1")

    // 退避参数
    private val maxFailures = 3
    /**
     * With maxFailures at 3, a third consecutive DoH failure at time t blocks DoH until t plus
     * 600000 ms.
     */
    private val cooldownMillis = TimeUnit.MINUTES.toMillis(10)

    /**
     * The per-resolver maps must exist before resolveWith reads them, and loading the stored state
     * here lets the first lookup already see remembered resolvers and any active cooldown.
     */
    init {
        for (type in ResolverType.values()) {
            resolverCaches[type] = ConcurrentHashMap()
        }
        log("CustomDns", "[init] loadHostnameResolverCacheFromMMKV start")
        loadHostnameCache()
        loadDohState()
        log("CustomDns", "[init] loadHostnameResolverCacheFromMMKV done, cache size: ${hostnameCache.size}")
    }

    /**
     * 在应用作用域中启动后台任务
     */
    private fun launchInAppScope(block: suspend () -> Unit) {
        // Fire-and-forget: callers never wait for the block, and every block passed in catches its
        // own exceptions or has none to throw.
        launchInScope { block() }
    }
    // 枚举解析器类型
    private enum class ResolverType { DEFAULT, GOOGLE, CLOUDFLARE, DNS_OVER_HTTPS }

    // 日志辅助
    private fun log(tag: String, msg: String) {
    }

    /**
     * 普通 DNS 解析
     */
    private fun queryPlainDns(
        hostname: String,
        timeoutMs: Long,
        label: String,
        dnsServers: List<String>
    ): List<InetAddress> {
        // Only the most recent server's failure is kept and reported in the final exception.
        var lastError: Throwable? = null
        for (server in dnsServers) {
            try {
                val lookup = Lookup(hostname, Type.A)
                val resolver = SimpleResolver(server).apply {
                    // The timeout is turned into whole seconds by integer division, so the 2000 ms
                    // passed by resolveWith becomes 2.
                    setTimeout((timeoutMs / 1000).toInt())
                }
                lookup.setResolver(resolver)
                // A null result means dnsjava could not resolve the name; throwing here hands
                // control to the catch, which moves on to the next server.
                val records = lookup.run() ?: throw UnknownHostException("Unable to resolve host $hostname, dns,$label,$server")
                val addresses = mutableListOf<InetAddress>()
                for (record in records) {
                    // Only A records are kept, so other record types in the answer are dropped; if
                    // none remain, the loop continues with the next server.
                    if (record is ARecord) {
                        addresses.add(record.address)
                    }
                }
                if (addresses.isNotEmpty()) return addresses
            } catch (e: Throwable) {
                lastError = e
            }
        }
        // Reached when every server threw or returned no A records, or when the list is empty, in
        // which case lastError is null.
        throw UnknownHostException("Unable to resolve host $hostname, dns,$label, all servers failed: ${lastError?.message}")
    }

    // 系统默认解析
    private fun queryDefault(hostname: String): List<InetAddress> =
        defaultDns.lookup(hostname)

    // DOH 解析
    private fun lookupDnsOverHttps(hostname: String): List<InetAddress> {
        val cacheKey = dnsDohCacheKey + hostname
        val cacheTimeKey = cacheKey + "_time"
        val cacheStr = prefs.getString(cacheKey, null)
        val cacheTime = prefs.getLong(cacheTimeKey, 0L)
        val ttl = resolverTtls[ResolverType.DNS_OVER_HTTPS]!!
        // The DoH TTL is 15 minutes, so an answer written 10 minutes ago is served, while one
        // written 20 minutes ago forces a foreground query.
        val isCacheValid = cacheStr != null && cacheStr.isNotEmpty() && (System.currentTimeMillis() - cacheTime < ttl)

        // A cached answer is returned at once and refreshed in the background; the stored time
        // changes only when the new answer string differs, so an unchanged answer still expires 15
        // minutes after it was first written.
        if (isCacheValid) {
            // 立即返回缓存
            val ips = cacheStr!!.split(",").map { InetAddress.getByName(it) }
            // 后台异步刷新，无论成功失败都静默处理
            launchInAppScope {
                try {
                    val newIps = queryDnsOverHttps(hostname)
                    if (newIps.isNotEmpty()) {
                        val newStr = newIps.joinToString(",")
                        if (newStr != cacheStr) {
                            prefs.edit()
                                .putString(cacheKey, newStr)
                                .putLong(cacheTimeKey, System.currentTimeMillis())
                                .apply()
                        }
                    }
                } catch (_: Exception) {
                    // 后台刷新失败静默忽略
                }
            }
            return ips
        } else {
            // 缓存不可用，前台请求
            val addrs = queryDnsOverHttps(hostname)
            // The strings come from the JSON data fields of A records, so getByName parses IP
            // literals here instead of making another name lookup.
            val ips = addrs.map { InetAddress.getByName(it) }
            // Any exception from queryDnsOverHttps propagates before this write, so a failed query
            // never replaces the stored answer.
            prefs.edit()
                .putString(cacheKey, addrs.joinToString(","))
                .putLong(cacheTimeKey, System.currentTimeMillis())
                .apply()
            return ips
        }
    }

    private fun queryDnsOverHttps(hostname: String): List<String> {
        val url = HostConfig.route("https://cloudflare-dns.com/dns-query?name=$hostname&type=A")
        val request = okhttp3.Request.Builder()
            .url(url)
            .header("accept", "application/dns-json")
            .build()
        // The call runs synchronously on the calling thread, bounded by this client's 2 s connect
        // and 3 s read timeouts.
        val response = httpClient.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw UnknownHostException("DNS-over-HTTPS request failed with code: ${response.code}")
        }
        val json = response.body?.string() ?: throw UnknownHostException("Empty response")
        val jsonObj = JSONObject(json)
        // Status carries the DNS response code, and 0 is NOERROR; any other code rejects the whole
        // answer.
        val status = jsonObj.getInt("Status")
        if (status != 0) {
            throw UnknownHostException("DNS-over-HTTPS returned error status: $status")
        }
        // getJSONArray throws when Answer is absent; lookup catches that like any other resolver
        // failure.
        val answer = jsonObj.getJSONArray("Answer")
        val ips = mutableListOf<String>()
        for (i in 0 until answer.length()) {
            val record = answer.getJSONObject(i)
            // The answer may also hold CNAME entries; only entries whose numeric type equals
            // dnsjava's A type are kept.
            if (record.getInt("type") == Type.A) {
                ips.add(record.getString("data"))
            }
        }
        if (ips.isEmpty()) throw UnknownHostException("No A records found for host: $hostname")
        return ips
    }

    /**
     * Called from background coroutines after lookup has changed the counters; apply() commits the
     * edit asynchronously.
     */
    private fun saveDohState() {
        prefs.edit()
            .putInt(dnsDohFailCountKey, failCount)
            .putLong(dnsDohCooldownKey, cooldownUntil)
            .apply()
        log("CustomDns", "[mmkv] save DNS_OVER_HTTPS state: failCount=$failCount, cooldownUntil=$cooldownUntil")
    }

    private fun loadDohState() {
        failCount = prefs.getInt(dnsDohFailCountKey, 0)
        cooldownUntil = prefs.getLong(dnsDohCooldownKey, 0L)
        log("CustomDns", "[mmkv] load DNS_OVER_HTTPS state: failCount=$failCount, cooldownUntil=$cooldownUntil")
    }

    private fun loadHostnameCache() {
        // One try wraps the whole loop, so a malformed entry or an unknown resolver name stops
        // loading: earlier hosts stay cached and later ones are skipped.
        try {
            val keys = prefs.all.keys.filter { it.startsWith(dnsHostResolverCacheKeyPrefix) }

            for (key in keys) {
                val hostname = key.removePrefix(dnsHostResolverCacheKeyPrefix)
                val jsonStr = prefs.getString(key, null)
                if (jsonStr != null) {
                    val json = JSONObject(jsonStr)
                    val resolverTypeName = json.getString("resolverType")
                    val resolverType = ResolverType.valueOf(resolverTypeName)
                    val updateTime = json.getLong("updateTime")
                    hostnameCache[hostname] = HostResolverCacheEntry(resolverType, updateTime)
                    log(
                        "CustomDns",
                        "[mmkv] load cache: $hostname -> $resolverType, updateTime=$updateTime"
                    )
                }
            }
        } catch (e: Exception) {
            log("CustomDns", "[mmkv] load cache error: ${e.message}")
        }
    }

    // 保存单个元素到缓存（异步执行）
    private fun saveHostnameCacheEntry(hostname: String, entry: HostResolverCacheEntry) {
        // 使用协程异步保存元素，不阻塞主线程
        launchInAppScope {
            try {
                val key = dnsHostResolverCacheKeyPrefix + hostname
                val json = JSONObject()
                json.put("resolverType", entry.resolverType.name)
                json.put("updateTime", entry.updateTime)
                prefs.edit().putString(key, json.toString()).apply()
                log(
                    "CustomDns",
                    "[mmkv] save cache: $hostname -> ${entry.resolverType}, updateTime=${entry.updateTime}"
                )
            } catch (e: Exception) {
                log("CustomDns", "[mmkv] save cache error: $hostname, ${e.message}")
            }
        }
    }

    /**
     * 按指定解析器解析，先查该解析器的缓存；结果含 127.0.0.1 时视为无效并抛出。
     */
    private fun resolveWith(hostname: String, resolverType: ResolverType): List<InetAddress> {
        // 循环依赖防护
        if (resolverType == ResolverType.CLOUDFLARE && hostname.equals("cloudflare-dns.com", ignoreCase = true)) {
            throw UnknownHostException("Skip CLOUDFLARE for cloudflare-dns.com to avoid recursion")
        }

        // 先查缓存
        val cacheEntry = resolverCaches[resolverType]?.get(hostname)
        // Expired entries are removed so the map does not keep stale answers.
        if (cacheEntry != null && System.currentTimeMillis() < cacheEntry.expireTime) {
            val ips = cacheEntry.addresses
            if (!ips.any { it.hostAddress == "127.0.0.1" }) return ips
            else resolverCaches[resolverType]?.remove(hostname)
        } else {
            resolverCaches[resolverType]?.remove(hostname)
        }

        // 解析
        val result = when (resolverType) {
            ResolverType.DEFAULT -> queryDefault(hostname)
            ResolverType.GOOGLE -> queryPlainDns(hostname, 2000L, "Google", googleDns)
            ResolverType.CLOUDFLARE -> queryPlainDns(hostname, 2000L, "Cloudflare", cloudflareDns)
            ResolverType.DNS_OVER_HTTPS -> lookupDnsOverHttps(hostname)
        }
        // The throw happens before caching, so this answer never enters resolverCaches and lookup
        // goes on to the next resolver.
        if (result.any { it.hostAddress == "127.0.0.1" }) {
            throw UnknownHostException("解析结果包含127.0.0.1, 视为无效: $hostname, $resolverType")
        }

        resolverCaches[resolverType]?.put(
            hostname,
            DnsCacheEntry(
                result,
                System.currentTimeMillis() + (resolverTtls[resolverType] ?: TimeUnit.MINUTES.toMillis(5))
            )
        )
        return result
    }

    /**
     * 主流程：按优先级逐个解析器尝试，成功后记录该 host 使用的解析器类型，
     * 全部失败则抛出 UnknownHostException。
     */
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        var lastError: String? = null
        // now is taken once and becomes the updateTime of any new per-host entry.
        val now = System.currentTimeMillis()
        val cacheEntry = hostnameCache[hostname]

        // cloudflare-dns.com 走特定解析器顺序，避免把 DOH 作为自身解析链路
        val effectiveOrder = if (hostname.equals("cloudflare-dns.com", ignoreCase = true)) {
            // This order leaves out DNS_OVER_HTTPS, whose endpoint is this same host.
            listOf(ResolverType.DEFAULT, ResolverType.GOOGLE, ResolverType.CLOUDFLARE)
        } else {
            resolverOrder
        }

        // Example: a host remembered as CLOUDFLARE two days ago gives startIdx 2, so only
        // CLOUDFLARE and DNS_OVER_HTTPS are tried. coerceAtLeast(0) covers a remembered type
        // missing from effectiveOrder, where indexOf returns -1.
        val startIdx = if (cacheEntry != null && now - cacheEntry.updateTime < cacheExpiryMillis)
            effectiveOrder.indexOf(cacheEntry.resolverType).coerceAtLeast(0)
        else 0

        for (i in startIdx until effectiveOrder.size) {
            val resolverType = effectiveOrder[i]
            // DOH 冷却期跳过
            if (resolverType == ResolverType.DNS_OVER_HTTPS && cooldownUntil > System.currentTimeMillis()) continue

            try {
                val result = resolveWith(hostname, resolverType)

                // DOH 成功刷新失败计数
                if (resolverType == ResolverType.DNS_OVER_HTTPS && (failCount > 0 || cooldownUntil > 0L)) {
                    synchronized(this) {
                        failCount = 0
                        cooldownUntil = 0L
                    }
                    launchInAppScope { saveDohState() }
                }

                val last = hostnameCache[hostname]
                // A repeat success with the same resolver leaves the entry and its timestamp
                // untouched.
                if (last == null || last.resolverType != resolverType) {
                    val newEntry = HostResolverCacheEntry(resolverType, now)
                    hostnameCache[hostname] = newEntry
                    saveHostnameCacheEntry(hostname, newEntry)
                }
                return result
            } catch (e: Exception) {
                // DOH 失败累计，达到阈值进入冷却
                if (resolverType == ResolverType.DNS_OVER_HTTPS) {
                    synchronized(this) {
                        failCount++
                        if (failCount >= maxFailures) {
                            // Every failure at or past the threshold moves cooldownUntil forward,
                            // and since failCount only resets on success, a single failure after a
                            // cooldown starts a new one.
                            cooldownUntil = System.currentTimeMillis() + cooldownMillis
                        }
                    }
                    launchInAppScope { saveDohState() }
                }
                // Only the last failing resolver's message reaches the final exception.
                lastError = e.message
            }
        }

        // 所有解析器都失败
        throw UnknownHostException("无法解析域名: $hostname${if (lastError != null) ", last error: $lastError" else ""}")
    }

    /**
     * 预热：与 lookup 复用同一条解析路径，成功即写入缓存，失败静默。
     */
    fun preResolveDomains(domains: List<String>) {
        // Each domain gets its own coroutine, so the lookups run concurrently and share the caches
        // and DoH counters.
        domains.forEach { domain ->
            launchInAppScope {
                try {
                    lookup(domain)
                    log("CustomDns", "[preResolve] $domain success")
                } catch (e: Exception) {
                    log("CustomDns", "[preResolve] $domain fail: ${e.message}")
                }
            }
        }
    }

    companion object {}

    private fun createPrefs(): SharedPreferences {
        // Called lazily the first time prefs is read, which happens during init.
        return SpManager.openSharedPrefs(DataStore.defaultStore(), ConfigPrefKeys.CUSTOM_DNS.key)
    }
}
