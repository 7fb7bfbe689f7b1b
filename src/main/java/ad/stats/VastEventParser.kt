/*
 * Maps VAST tracking event names to VastTrackingEvent values.
 */
package ad.stats

/**
 * 上报事件类型的解析器
 */
object VastEventParser {
    /**
     * Matching is exact and case-sensitive, so any other name, e.g. "pause", gives UNKNOWN.
     */
    fun parseEvent(action: String) = when (action) {
        "creativeView" -> VastTrackingEvent.CREATIVE_VIEW
        "start" -> VastTrackingEvent.START
        "firstQuartile" -> VastTrackingEvent.FIRST_QUARTILE
        "midpoint" -> VastTrackingEvent.MIDPOINT
        "thirdQuartile" -> VastTrackingEvent.THIRD_QUARTILE
        "complete" -> VastTrackingEvent.COMPLETE
        else -> VastTrackingEvent.UNKNOWN
    }
}
