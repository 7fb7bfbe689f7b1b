package ads.applovin

import android.content.Context
import com.applovin.sdk.AppLovinSdk

/**
 * Starts the AppLovin SDK for the MAX mediation and tells the caller, once it has finished,
 * whether it is ready.
 */
object AppLovinInitializer2 {
    fun whenInitialized(context: Context, block: (Boolean) -> Unit) {
        AppLovinSdk.getInstance(context).mediationProvider = "max"
        AppLovinSdk.initializeSdk(context) { configuration -> block(configuration.isInitialized) }
    }
}
