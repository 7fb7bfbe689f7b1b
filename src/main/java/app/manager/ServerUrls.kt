/*
 * Returns fixed server addresses. getUrl maps "privacy" and "agreement" to their URLs and any
 * other tag to an empty string. The statis and behavior count URLs are mutable vars.
 */
package app.manager

object ServerUrls {
    private val privacyUrl = "https://api.appvendor.example" + "/ma/privacy/"
    private val agreementUrl = "https://api.appvendor.example" + "/ma/agreement/"
    var statisUrl = "https://statis.appvendor.example" + "/newactiveoversea"
    var behaviorCountUrl = "https://statis.appvendor.example" + "/behavecount"
    private val defaultList: List<String> by lazy { emptyList<String>() }

    fun getUrl(tag: String): String {
        return when (tag) {
            "privacy" -> privacyUrl
            "agreement" -> agreementUrl
            else -> ""
        }
    }

}
