/*
 * Works out the revenue value of a TopOn ad and reports shown impressions. getRevenue tries, for
 * ad info whose networkFirmId is 2, to read a value from an SDK object held in a property the
 * public API does not expose, found by reflection on the property's Java type. Otherwise, or when
 * that read gives no positive value, it uses the ad info's ecpm; both results pass through
 * MoneyUtil.toPercent. reportImpression sends one revenue figure to the analytics event, to
 * Singular and to Galdelia.
 */
package app.topon

import ad.cache.logd
import android.content.Context
import app.ads.model.PreloadedAd
import attribution.galdelia.GaldeliaManager
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.SingularTracker
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.bridge.ATBaseAdAdapter
import com.brilano.sdk.nativead.api.NativeAd
import com.brilano.sdk.nativead.unitgroup.mm
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.javaType
import kotlin.reflect.jvm.isAccessible
import ad.cache.MoneyUtil
import app.util.text.orDefault

object RevenueUtil {

    // Reads the ecpm from the adapter held in a hidden property of the ad info
    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("UNCHECKED_CAST")
    private fun getReflectEcpm(atAdInfo: ATAdInfo, config: PreloadedAd): Double {
        try {
            // Picks the first member property whose Java type is exactly ATBaseAdAdapter; a
            // property declared as a subtype or supertype does not match, and if none matches the
            // method returns -1.0.
            val aTBaseAdAdapterField = atAdInfo::class.memberProperties.firstOrNull {
                it.returnType.javaType == ATBaseAdAdapter::class.java
            }
            val aTBaseAdAdapter = aTBaseAdAdapterField?.let {
                // Makes a private property readable; if the runtime refuses, the exception is
                // caught below and -1.0 is returned.
                it.isAccessible = true
                (it as KProperty1<ATAdInfo, *>).get(atAdInfo)
            }
            logd("TopOnUtil_${config.showPlaceId}") { "getReflectEcpm: aTBaseAdAdapter = $aTBaseAdAdapter" }
            if (aTBaseAdAdapter is ATBaseAdAdapter) {
                return aTBaseAdAdapter.trackingInfo.uv()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // -1.0 marks a failed lookup; getRevenue treats any value not above zero as a miss.
        return -1.0
    }


    // Reads the ecpm from the detail object held in a hidden property of the native ad
    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("UNCHECKED_CAST")
    private fun getReflectNativeEcpm(nativeAd: NativeAd, config: PreloadedAd): Double {
        try {
            // Same lookup as getReflectEcpm, but matched against mm and read from the native ad
            // instead of the ad info.
            val nativeAdDetailField = nativeAd::class.memberProperties.firstOrNull {
                it.returnType.javaType == mm::class.java
            }
            val nativeAdDetail = nativeAdDetailField?.let {
                it.isAccessible = true
                (it as KProperty1<NativeAd, *>).get(nativeAd)
            }
            logd("TopOnUtil_${config.showPlaceId}") { "getReflectEcpm1: a = $nativeAdDetail" }
            if (nativeAdDetail is mm) {
                return nativeAdDetail.detail.uv()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1.0

    }

    fun getRevenue(atAdInfo: ATAdInfo?, config: PreloadedAd, nativeAd: NativeAd? = null): Double {
        logd("TopOnUtil_${config.showPlaceId}") { "getRevenue: networkFirmId = ${atAdInfo?.networkFirmId} networkName = ${atAdInfo?.networkName} nativeAd = $nativeAd" }
        // Only networkFirmId 2 takes the reflection path; a null atAdInfo skips it because the
        // comparison is then false.
        if (atAdInfo?.networkFirmId == 2) {
            // A native ad, when given, is read instead of the ad info.
            val reflectEcpm = if (nativeAd != null) getReflectNativeEcpm(nativeAd, config)
            else getReflectEcpm(atAdInfo, config)
            logd("TopOnUtil_${config.showPlaceId}") { "getRevenue: reflectEcpm = $reflectEcpm" }
            // Zero, negative and the -1.0 failure value all fall through to the ecpm. Example:
            // reflection yields 0.0 and ecpm is 1.5, so toPercent(1.5) is returned.
            if (reflectEcpm > 0) return MoneyUtil.toPercent(reflectEcpm)
        }
        return MoneyUtil.toPercent(atAdInfo?.ecpm)
    }

    fun reportImpression(context: Context, atAdInfo: ATAdInfo?, revenue: Double) {
        // Missing network, format or placement fields are sent as empty strings; value is the
        // revenue passed through fromMicros and labelled USD.
        AnalyticsTracker.trackEvent(
            context, "ad_impression", mapOf(
                "ad_platform" to "TopOn",
                "ad_source" to atAdInfo?.networkName.orDefault(""),
                "ad_format" to atAdInfo?.format.orDefault(""),
                "ad_unit_name" to atAdInfo?.placementId.orDefault(""),
                "value" to MoneyUtil.fromMicros(revenue),
                "currency" to "USD"
            )
        )
        // Singular gets the same converted amount as the analytics event.
        SingularTracker.trackAdRevenue(
            "TopOn",
            "USD",
            MoneyUtil.fromMicros(revenue)
        )
        // Galdelia receives the raw ad info and is skipped only when it is null.
        atAdInfo?.let { GaldeliaManager.trackAdImpressionTopOn(it) }
    }
}
