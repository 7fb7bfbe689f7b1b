/*
 * Sends each request to the domain its DomainFetcher currently chooses, and when sending throws an
 * IOException, walks a failover ladder. First it tries a freshly fetched backup domain, then the
 * primary CDN host configured for the request host in HostConfig.ipCdnResponse, then that entry's
 * IP with the original host kept in headers. When every step fails, a HostFailoverException
 * carrying the last exception and the host tried last is thrown. Debug URLs bypass all of this.
 */
package app.net.interceptor

import android.text.TextUtils
import app.net.api.HostHeaderHelper
import app.net.error.HostFailoverException
import android.util.Log
import app.hostconfig.HostConfig
import com.galtenor.kxqp.model.IpCdnInfo
import com.galtenor.kxqp.util.DomainFetcher
import com.galtenor.kxqp.util.NetworkHelper
import java.io.IOException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

class CdnFailoverInterceptor : Interceptor {

    // Retries on the primary CDN host configured for the request host, then falls back to the secondary one.
    @Throws(HostFailoverException::class)
    private fun retryWithPrimaryCdn(
        chain: Interceptor.Chain,
        e: IOException,
        serverDomain: String
    ): Response {
        // chain.request() is the request this interceptor received, not the domain-switched one
        // built in intercept, so the lookup uses the original host.
        val uri = chain.request().url
        val host = uri.host
        val cdnResponse = HostConfig.ipCdnResponse
        var cdnInfo: IpCdnInfo? = null
        // The first entry whose host matches is used. With no match, both CDN steps are skipped
        // and the ladder ends with a HostFailoverException.
        for (info in cdnResponse.defaultInfoList) {
            if (info.host == host) {
                cdnInfo = info
                break
            }
        }
        var domain = cdnInfo?.cdn
        // A null or empty cdn goes straight to the secondary step with serverDomain unchanged.
        if (domain.isNullOrEmpty()) domain = ""
        if (TextUtils.isEmpty(domain)) {
            return retryWithSecondaryCdn(chain, e, serverDomain)
        }

        // Only the host changes; scheme, path and query are kept.
        val cdnUri = uri.newBuilder().host(domain).build()
        return try {
            chain.proceed(chain.request().newBuilder().url(cdnUri).build()).also {
                it.code
            }
        } catch (ex: IOException) {
            retryWithSecondaryCdn(chain, e, domain)
        }
    }

    // Last retry on the secondary CDN host; keeps the original host in the request headers.
    @Throws(HostFailoverException::class)
    private fun retryWithSecondaryCdn(
        chain: Interceptor.Chain,
        e: IOException,
        serverDomain: String
    ): Response {
        val uri = chain.request().url
        val host = uri.host
        val cdnResponse = HostConfig.ipCdnResponse
        var cdnInfo: IpCdnInfo? = null
        for (info in cdnResponse.defaultInfoList) {
            if (info.host == host) {
                cdnInfo = info
                break
            }
        }
        var domain = cdnInfo?.ip
        if (domain.isNullOrEmpty()) domain = ""
        if (TextUtils.isEmpty(domain)) {
            // With no IP entry, the ladder ends here, naming serverDomain as the failed host.
            throw HostFailoverException(e, serverDomain)
        }

        val cdnUri = uri.newBuilder().host(domain).build()
        try {
            return chain.proceed(
                with(HostHeaderHelper) {
                    chain.request().newBuilder()
                        .url(cdnUri).applyHostHeader(cdnUri.host, uri.host)
                }.build()
            ).also {
                it.code
            }
        } catch (ex: IOException) {
            // A failure on the IP reports that IP as the failed host, with this newer exception.
            throw HostFailoverException(ex, domain)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val originUri = request.url
        if (DomainFetcher.checkIsDebug(originUri)) {
            return chain.proceed(request)
        }
        // The query is dropped first, so the backup-domain endpoint matches whatever query it
        // carries.
        val isBackupDomainUrl = TextUtils.equals(
            originUri.newBuilder().query(null).build().toString(),
            "https://fallback.example/backup/domain/v1"
        )
        val domainSwitcher = if (isBackupDomainUrl) {
            DomainFetcher.getDomainFetcher(originUri.host)
        } else {
            DomainFetcher.getDomainFetcher(originUri)
        }
        val originDomain = domainSwitcher.originDomain
        val activeDomain = domainSwitcher.backupDomain

        // Replacement is textual over the whole URL, so the origin domain is swapped wherever it
        // appears, path and query included.
        if (!TextUtils.equals(originDomain, activeDomain)) {
            request = request.newBuilder()
                .url(originUri.toString().replace(originDomain, activeDomain))
                .build()
        }

        return try {
            chain.proceed(request)
        } catch (e: IOException) {
            // Offline failures skip fetching a new domain and go straight to the CDN steps.
            if (NetworkHelper.isNetworkConnected()) {
                // Only an unknown host, or a stack trace naming either address in the pattern,
                // triggers a fetch. Other IO errors keep activeDomain.
                val isUnknownHost = (e is UnknownHostException) ||
                        (Regex("127\\.0\\.0\\.1|0\\.0\\.0\\.0").containsMatchIn((Log.getStackTraceString(e))))
                val domain = if (isUnknownHost) {
                    if (isBackupDomainUrl) domainSwitcher.requestBackupDomainJson(activeDomain)
                    else domainSwitcher.requestBackupDomain(activeDomain, e)
                } else activeDomain
                // Getting the same domain back means no switch happened, so the CDN steps run with
                // activeDomain as the failed host.
                if (TextUtils.equals(activeDomain, domain)) {
                    retryWithPrimaryCdn(chain, e, activeDomain)
                } else {
                    try {
                        chain.proceed(
                            request.newBuilder()
                                .url(request.url.toString().replace(activeDomain, domain))
                                .build()
                        )
                    } catch (ex: IOException) {
                        // If the new domain also fails, the CDN steps get this newer exception and
                        // that domain.
                        retryWithPrimaryCdn(chain, ex, domain)
                    }
                }
            } else {
                retryWithPrimaryCdn(chain, e, activeDomain)
            }
        }
    }

    companion object {
        val instance: CdnFailoverInterceptor by lazy { CdnFailoverInterceptor() }
    }
}
