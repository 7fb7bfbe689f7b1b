package ads

import app.ads.model.VastEvent
import app.ads.util.VastParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastParserTest {

    private val xml = """
        <VAST version="3.0"><Ad id="a1"><InLine>
          <AdSystem>house</AdSystem><AdTitle>Clone</AdTitle>
          <Impression>https://t.example/imp1</Impression><Impression>https://t.example/imp2</Impression>
          <Creatives><Creative><Linear>
            <Duration>00:01:30</Duration>
            <TrackingEvents>
              <Tracking event="start">https://t.example/start</Tracking>
              <Tracking event="complete">https://t.example/
complete</Tracking>
            </TrackingEvents>
            <VideoClicks><ClickThrough>https://land.example</ClickThrough>
              <ClickTracking>https://t.example/click</ClickTracking></VideoClicks>
            <MediaFiles><MediaFile type="video/mp4" width="640" height="360x" delivery="progressive"
              maintainAspectRatio="TRUE">https://cdn.example/v.mp4</MediaFile></MediaFiles>
          </Linear></Creative></Creatives>
        </InLine></Ad></VAST>
    """.trimIndent()

    @Test
    fun parsesLinearAdWithTrackingAndJoinsWrappedUrls() {
        val ad = VastParser.safeParseXml(xml)!!
        assertEquals("a1", ad.id)
        assertEquals(listOf("https://t.example/imp1", "https://t.example/imp2"), ad.impressions)
        assertEquals(90, ad.linear.duration)
        assertEquals(640, ad.linear.width)
        assertEquals(0, ad.linear.height)
        assertEquals(true, ad.linear.maintainAspectRatio)
        assertEquals("https://cdn.example/v.mp4", ad.videoInfo.url)
        assertEquals("https://t.example/start", ad.trackingEvents[VastEvent.START])
        assertEquals("https://t.example/complete", ad.trackingEvents[VastEvent.COMPLETE])
        assertEquals(listOf("https://t.example/click"), ad.linear.clickTracking)
    }

    @Test
    fun brokenXmlGivesNull() {
        assertNull(VastParser.safeParseXml("<VAST><Ad id=\"x\"><AdTitle>t</Ad>"))
    }
}
