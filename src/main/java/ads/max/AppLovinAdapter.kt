/*
 * Supplies AppLovin MAX ad loaders and starts the SDK. A single lazily created instance returns a
 * new native, interstitial or rewarded loader on each factory call. initialize starts the SDK for
 * the given Context with MAX as the mediation provider.
 */
package ads.max

import android.content.Context
import adbase.AdFactory
import adbase.AdRewardProvider
import adbase.BaseAdLoader
import adbase.InterstitialAdLoader
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

class AppLovinAdapter private constructor() : AdFactory() {
    companion object {
        val instance: AppLovinAdapter by lazy { AppLovinAdapter() }
    }

    override fun createNativeLoader(): BaseAdLoader {
        return AppLovinNativeAdapter()
    }

    override fun createInterstitialLoader(): InterstitialAdLoader {
        return AppLovinInterstitialAdapter()
    }

    override fun createRewardProvider(): AdRewardProvider {
        return RewardedAdLoader()
    }

    override fun initialize(context: Context, successCallback: () -> Unit, failedCallback: () -> Unit) {
        
        val initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY")
            .setMediationProvider("max")
            .build()
            
        val sdk = AppLovinSdk.getInstance(context)
        
        
        // successCallback runs from the SDK's initialization completion listener, so it fires
        // asynchronously once the SDK reports that initialization has finished.
        sdk.initialize(initConfig) { successCallback() }
    }
}
