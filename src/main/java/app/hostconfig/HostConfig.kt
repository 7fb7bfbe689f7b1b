package app.hostconfig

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
}
