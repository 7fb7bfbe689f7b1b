/*
 * Defines what one ad network adapter must provide: an init step that reports completion through
 * FinishCallback, then getters that hand out a factory for each ad format. Optional formats
 * default to null, so an adapter overrides only the formats it supports, while the app-open and
 * native getters must be implemented. The companion object holds the integer codes that identify
 * each network.
 */
package com.galtenor.kxqp.ads.base

import android.content.Context
import com.galtenor.kxqp.ads.callback.FinishCallback

interface BaseFactory {

    companion object {

        /**
         * Marks that no network type has been chosen; every other code here is positive.
         */
        const val DEFAULT_AD_TYPE = -1
        const val BD = 1
        const val WDJ = 2
        const val OWNBANNERTYPE = 3//自有
        const val ZH = 4
        const val JC = 5//竞彩
        const val AL = 6
        const val JD = 7
        const val FB = 8
        const val ADMOB = 9
        const val GDT = 10//广点通
        const val CC = 11//传承
        const val MT = 12
        const val AYD = 13//艾意得
        const val YZX = 14//亿在线
        const val JRTT = 15//今日头条
        const val TOUTIAO_STREAM = 16//今日头条
        const val GDTNEW = 17//广点通
        const val XF = 18
        const val PP = 19
        const val YC = 20
        const val KX = 21
        const val IT = 22
        const val YZ = 23
        const val LS = 24
        const val HT = 25
        const val APPLOVIN = 51
        const val ADMOB_APP_OPEN = 66
        const val APPLOVIN_MAX = 67
        const val SMAATO = 58
    }

    var hasInit: Boolean

    fun init(context: Context, callback: FinishCallback)

    fun getSplashAd(): InterstitialAd2? = null

    fun getRewardAd(): RewardAdFactory? = null

    fun getAppOpen(): InterstitialAd2

    fun getInterRewardAd(): RewardAdFactory? = null

    fun getBannerAd(): ViewAdFactory? = null

    fun getIconAd(): IconAdFactory? = null

    fun getNativeAd(): NativeAdFactory
}
