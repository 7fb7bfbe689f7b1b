package app.net.error

import java.io.IOException

/**
 * Thrown by the CDN failover when the last fallback host failed too: carries the first failure
 * and the host that failed last, for the API failure report.
 */
class HostFailoverException(val originException: IOException, val failedHost: String) :
    IOException(originException)
