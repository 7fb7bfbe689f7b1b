/*
 * Supplies LevelPlay-backed interstitial adapters and starts the LevelPlay SDK. startInit sends an
 * init request built from AdUnitIds.getTertiaryKey, with the device's Android id as the user id,
 * and LevelPlayInitCallback routes the result to the given callbacks. The constructor is private,
 * so getInstance is the only way to obtain an instance.
 */
package app.ads.levelplay

import ads.AdUnitIds
import ads.base.AdProviderBase
import ads.base.BaseAdFactory
import android.content.Context
import app.version.DeviceInfo2
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest

class LevelPlayProvider private constructor() : BaseAdFactory() {

    /**
     * Each call returns a new adapter, so each one keeps its own ad, info and callback state.
     */
    override fun createLoader(): AdProviderBase = LevelPlayInterstitialAdapter()

    override fun startInit(
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        val unityAppKey = AdUnitIds.getTertiaryKey()
        "init: unityAppKey = $unityAppKey"
        LevelPlay.init(
            context,
            LevelPlayInitRequest.Builder(unityAppKey).withUserId(DeviceInfo2.getAndroidId(context)).build(),
            LevelPlayInitCallback(failedCallback, successCallback)
        )
    }

    companion object {
        /**
         * A default lazy is synchronized, so the first getInstance call creates the single
         * instance even when several threads call at once.
         */
        private val instance: Lazy<LevelPlayProvider> = lazy { LevelPlayProvider() }

        fun getInstance(): LevelPlayProvider {
            return instance.value
        }
    }
}
