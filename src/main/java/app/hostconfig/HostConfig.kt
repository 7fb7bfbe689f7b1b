package app.hostconfig

import com.galtenor.kxqp.model.IpCdnResponse
import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Every whitespace run is stripped, including inside values, so no host, ip or name may contain
 * spaces. Entries may omit cdn or ip, so readers must treat both as optional.
 */
object HostConfig {

    // 默认线路配置，去除全部空白字符后使用
    val hostConfigJson: String = """
        {
            "version": 1,
            "default": [
                {
                    "host": "api.appbackend.example",
                    "cdn": "cdn-a.appcdn.example",
                    "ip": "203.0.113.10",
                    "certificate_host" : "api.certhost.example"
                },
                {
                    "host": "log.appbackend.example",
                    "ip": "203.0.113.20",
                    "certificate_host" : "log.certhost.example"
                },
                {
                    "host": "ad.appbackend.example",
                    "cdn": "cdn-b.appcdn.example",
                    "certificate_host" : "api.adcert.example"
                },
                {
                    "host": "statis.appbackend.example",
                    "ip": "203.0.113.10",
                    "certificate_host" : "api.certhost.example"
                }
            ]
        }
    """
        .replace("\\s+".toRegex(), "")

    /** The lines above as read by the CDN failover and the certificate check. */
    val ipCdnResponse: IpCdnResponse by lazy { Gson().fromJson(hostConfigJson, IpCdnResponse::class.java) }

    /**
     * The server that stands in for every host above: the `app.backend` system property (tests
     * set it to their own server), else the backend stand-in's default place on this machine,
     * http://127.0.0.1:8080/ (stubs/backend/BackendServer). No request leaves this machine.
     */
    @JvmStatic
    val backend: HttpUrl?
        get() = (System.getProperty("app.backend") ?: "http://127.0.0.1:8080/").toHttpUrlOrNull()

    /** The url with its scheme, host and port replaced by the backend's. */
    @JvmStatic
    fun route(url: String): String {
        val server = backend ?: return url
        return url.toHttpUrl().newBuilder()
            .scheme(server.scheme).host(server.host).port(server.port)
            .build().toString()
    }
}
