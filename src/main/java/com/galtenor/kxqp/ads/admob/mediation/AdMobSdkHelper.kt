/*
 * Builds AdMob ad requests and sets up the mediation partner SDKs with user consent granted.
 * initSdk hands AppLovin, Vungle and Unity setup to an IO task and returns at once, so its end log
 * can print before that work runs. AdColony options are set only through initAdColony.
 * createDefaultRequest, createPlainRequest and createBasicRequest each build a request with no
 * extras, while buildAdRequest attaches the banner's collapsible value.
 */
package com.galtenor.kxqp.ads.admob.mediation

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.galtenor.kxqp.ads.model2.BannerAdConfig
import com.galtenor.kxqp.util.AsyncExecutor
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.unity3d.ads.metadata.MetaData
import com.vungle.mediation.VungleConsent
import com.vungle.warren.Vungle

/**
 * Description: 主要针对 AdMob mediation
 */
object AdMobSdkHelper {

    fun createDefaultRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    fun createPlainRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * 支持 collapsible
     */
    fun buildAdRequest(adConfig: BannerAdConfig): AdRequest {
        val builder = AdRequest.Builder()
        // isEmpty covers both null and "", so only a non-empty collapsible value adds the
        // AdMobAdapter extras bundle; otherwise the request is plain.
        if (!TextUtils.isEmpty(adConfig.collapsible)) {
            val extras = Bundle().apply {
                putString("collapsible", adConfig.collapsible)
            }
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    fun createBasicRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    fun initAdColony(context: Context) {
        configureAdColony()
    }

    fun initSdk(context: Context) {
        Log.d("WaterFall", "initSdk: ")
        AsyncExecutor.executeIo(object : Runnable {
            override fun run() {
                runInitSdkThread(context)
            }
        })
        Log.d("WaterFall", "initSdk end")
    }

    /**
     * Runs on the IO thread in a fixed order: AppLovin first, then Vungle, then Unity.
     */
    private fun runInitSdkThread(context: Context) {
        initAppLovin(context)
        configureVungle()
        setupUnityConsent(context)
        Log.d("WaterFall", "initSdk thread end")
    }

    private fun initAppLovin(context: Context) {
        Log.d("WaterFall", "initAppLovin: ")
        // The provider is set to admob here, whereas AppLovinFactory sets max; consent is granted
        // before initializeSdk starts the SDK.
        AppLovinSdk.getInstance(context).mediationProvider = "admob"
        AppLovinPrivacySettings.setHasUserConsent(true, context)
        AppLovinSdk.initializeSdk(context)
    }

    private fun configureAdColony() {
        val adColonyAppOptions = AdColonyMediationAdapter.getAppOptions()

        adColonyAppOptions.a("GDPR", true)
        adColonyAppOptions.a("GDPR", "1")
        adColonyAppOptions.b(true)
    }

    private fun configureVungle() {
        VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, "4.6.5.0")
    }

    private fun setupUnityConsent(context: Context) {
        // Configure Unity Ads.
        val metaData = MetaData(context)
        metaData.set("gdpr.consent", true)
        // Values set on the MetaData take effect only once commit is called.
        metaData.commit()
    }
}
