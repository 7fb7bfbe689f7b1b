package app.ads.model

/**
 * The playback events a VAST ad carries tracking urls for.
 */
enum class VastEvent(val eventName: String) {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    UNKNOWN("");

    companion object {
        /** Exact, case-sensitive match on the VAST event name; any other name is UNKNOWN. */
        fun fromName(name: String): VastEvent = entries.firstOrNull { it != UNKNOWN && it.eventName == name } ?: UNKNOWN
    }
}
