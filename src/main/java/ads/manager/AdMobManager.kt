package ads.manager

import android.content.Context
import com.google.android.gms.ads.AdRequest

/**
 * AdMob's init steps around MobileAds.initialize and the ad requests its adapters load with.
 */
object AdMobManager {
    @Volatile
    var isInitialized = false
        private set

    fun prepareInit(context: Context) {
        isInitialized = false
    }

    fun finishInit(context: Context) {
        isInitialized = true
    }

    fun createAdRequest(): AdRequest = AdRequest.Builder().build()

    fun buildRequest(): AdRequest = createAdRequest()

    fun buildInterstitialRequest(): AdRequest = createAdRequest()
}
