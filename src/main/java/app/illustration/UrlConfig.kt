package app.illustration

/**
 * Holds the stats endpoints as mutable JVM fields and maps the tags "privacy" and "agreement" to
 * their page URLs. Any other tag gives an empty string.
 */
object UrlConfig {

    @JvmField
    var activeStatsUrl = "https://stats.app.example/newactiveoversea"

    @JvmField
    var behaviorStatsUrl = "https://stats.app.example/behavecount"

    private val privacyUrl = "https://api.app.example/ma/privacy/"
    private val agreementUrl = "https://api.app.example/ma/agreement/"

    private val defaultList: List<String> by lazy { emptyList() }

    fun getUrl(tag: String): String {
        return when (tag) {
            "privacy" -> privacyUrl
            "agreement" -> agreementUrl
            else -> ""
        }
    }
}
