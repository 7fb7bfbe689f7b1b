/*
 * Turns a VAST XML string into a VastAd by walking it once with an Android pull parser. Element
 * text and attributes are copied into the ad, its linear media part and its companion part. Each
 * recognised start tag either sets a single field, so a later duplicate overwrites an earlier one,
 * or appends to a list, as Impression and the click tracking tags do. Numeric attributes and
 * durations fall back to 0 when they are missing or malformed. safeParseXml is the public entry:
 * it logs the input, strips line breaks and turns any parse exception into null.
 */
package app.ads.util

import android.util.Xml
import app.ads.model.VastAd
import app.ads.model.VastEvent as VastTrackingEvent
import com.galtenor.kxqp.util.SafeLogger
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayInputStream

object VastParser {

    private fun getAttributeOrEmpty(parser: XmlPullParser, name: String): String {
        // A null namespace looks the attribute up without a namespace. A missing attribute becomes
        // "", which parseIntOrZero then maps to 0 and toBoolean maps to false.
        return parser.getAttributeValue(null, name) ?: ""
    }

    private fun parseVastXml(xml: String): VastAd {
        val vastAd = VastAd()
        val input = ByteArrayInputStream(xml.toByteArray())
        input.use {
            val parser = Xml.newPullParser()
            parser.setInput(it, "UTF-8")
            // eventType starts as the document-start event, so the first pass matches no tag. The
            // loop condition reads the parser's live state, not this copy.
            var eventType = parser.eventType
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "Ad" -> {
                            vastAd.id = getAttributeOrEmpty(parser, "id")
                        }
                        "AdSystem" -> {
                            // nextText consumes the element's text and leaves the parser on its
                            // end tag, so the next() at the bottom of the loop moves past that end
                            // tag.
                            vastAd.adSystem = parser.nextText()
                        }
                        "AdTitle" -> {
                            vastAd.adTitle = parser.nextText()
                        }
                        "Impression" -> {
                            vastAd.impressions.add(parser.nextText())
                        }
                        "Tracking" -> {
                            val event = getAttributeOrEmpty(parser, "event")
                            // Entries are keyed by event, so a second Tracking tag for the same
                            // event replaces the first URL.
                            vastAd.trackingEvents.put(VastTrackingEvent.fromName(event), parser.nextText())
                        }
                        "Companion" -> {
                            vastAd.companionAd.assetWidth = parseIntOrZero(getAttributeOrEmpty(parser, "assetWidth"))
                            vastAd.companionAd.assetHeight = parseIntOrZero(getAttributeOrEmpty(parser, "assetHeight"))
                            vastAd.companionAd.width = parseIntOrZero(getAttributeOrEmpty(parser, "width"))
                            vastAd.companionAd.height = parseIntOrZero(getAttributeOrEmpty(parser, "height"))
                        }
                        "StaticResource" -> {
                            vastAd.companionAd.creativeType = getAttributeOrEmpty(parser, "creativeType")
                            vastAd.companionAd.staticResource = parser.nextText()
                        }
                        "CompanionClickTracking" -> {
                            vastAd.companionAd.clickTracking.add(parser.nextText())
                        }
                        "CompanionClickThrough" -> {
                            vastAd.companionAd.clickThrough = parser.nextText()
                        }
                        "ClickTracking" -> {
                            vastAd.linear.clickTracking.add(parser.nextText())
                        }
                        "ClickThrough" -> {
                            vastAd.linear.clickThrough = parser.nextText()
                        }
                        "MediaFile" -> {
                            // When several MediaFile tags are present, only the last one survives,
                            // because each one overwrites the same linear fields.
                            vastAd.linear.type = getAttributeOrEmpty(parser, "type")
                            vastAd.linear.width = parseIntOrZero(getAttributeOrEmpty(parser, "width"))
                            vastAd.linear.height = parseIntOrZero(getAttributeOrEmpty(parser, "height"))
                            vastAd.linear.delivery = getAttributeOrEmpty(parser, "delivery")
                            vastAd.linear.bitrate = parseIntOrZero(getAttributeOrEmpty(parser, "bitrate"))
                            // toBoolean gives true only for "true" in any letter case; an empty
                            // value or any other text gives false.
                            vastAd.linear.maintainAspectRatio = getAttributeOrEmpty(parser, "maintainAspectRatio").toBoolean()
                            vastAd.linear.scalable = getAttributeOrEmpty(parser, "scalable").toBoolean()
                            vastAd.linear.mediaUrl = parser.nextText()
                        }
                        "Duration" -> {
                            vastAd.linear.duration = parseDurationSeconds(parser.nextText())
                        }
                    }
                }
                eventType = parser.next()
            }
        }
        return vastAd
    }

    private fun parseIntOrZero(value: String?): Int {
        return try {
            // Example: "480" gives 480, while "" or "12px" throws NumberFormatException and gives
            // 0.
            value?.toInt() ?: 0
        } catch (e: NumberFormatException) {
            0
        }
    }

    // Converts an "HH:MM:SS" duration into seconds; 0 if it does not match
    private fun parseDurationSeconds(time: String): Int {
        val pattern = """(\d{2}):(\d{2}):(\d{2})"""
        val regex = Regex(pattern)
        var ret = 0
        // find matches anywhere in the text. For "00:01:30.500" it matches "00:01:30", giving
        // 0*3600 + 1*60 + 30 = 90. "1:30" has no two-digit triple, so the result stays 0.
        val match = regex.find(time)
        match?.let {
            val (hours, minutes, seconds) = it.destructured
            ret = hours.toInt() * 3600 + minutes.toInt() * 60 + seconds.toInt()
        }
        return ret
    }

    fun safeParseXml(xml: String): VastAd? {
        // The value returned by logSupplied is ignored. The lambda only builds the log message,
        // which contains the full XML.
        return SafeLogger.logSupplied("VastParser") { "safeParseXml: xml = $xml" }.let {
            try {
                // Removing CR and LF keeps the text from nextText, such as URLs, free of line
                // breaks from pretty-printed XML. Spaces and tabs are kept.
                parseVastXml(xml.replace("[\\r\\n]".toRegex(), ""))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
