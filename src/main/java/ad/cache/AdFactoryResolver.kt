package ad.cache

import android.content.Context
import ads.base.BaseAdFactory
import app.ads.admob.AdMobProvider
import app.topon.TopOnAdapter
import ads.nativeicon.ApiAdSdk
import app.ads.levelplay.LevelPlayProvider
import ads.applovin.AppLovinInitializer

/**
 * The network factory for an ad type (the ad_plat of a parallel config), and its one-time init.
 */
object AdFactoryResolver {
    /** The app's own api ads. */
    const val API_AD_TYPE = 9999

    fun getFactoryByType(adType: Int?): BaseAdFactory? {
        return when (adType) {
            9, 105 -> AdMobProvider.instance
            102, 106 -> TopOnAdapter.instance
            104 -> AppLovinInitializer.get()
            107 -> LevelPlayProvider.getInstance()
            API_AD_TYPE -> ApiAdSdk.instance
            else -> null
        }
    }

    /** Runs [block] once [factory] has finished its init; at once when it already has. */
    fun initFactory(context: Context, factory: BaseAdFactory, block: () -> Unit) {
        factory.initWithCheck(context.applicationContext ?: context, block)
    }

    fun runWithFactory(context: Context, factory: BaseAdFactory, block: () -> Unit) = initFactory(context, factory, block)

    fun initSdk(context: Context, factory: BaseAdFactory, block: () -> Unit) = initFactory(context, factory, block)
}
