/*
 * Static, reassignable Smaato ad space IDs read at load time: SmaatoInterstitialAd picks one of
 * the three interstitial IDs by placement type, and SmaatoNativeAd reads nativeAdUnitId.
 */
package com.galtenor.kxqp.ads.smaato;

public class AdUnitIds {

    public static String splashAdUnitId = "YOUR_SMAATO_AD_SPACE_ID_1";
    public static String splashAdUnitIdBackup = "YOUR_SMAATO_AD_SPACE_ID_2";
    public static String bannerAdUnitId = "YOUR_SMAATO_AD_SPACE_ID_3";
    public static String bannerAdUnitIdBackup = "YOUR_SMAATO_AD_SPACE_ID_4";

    public static String interstitialDefaultAdUnitId = "YOUR_SMAATO_AD_SPACE_ID_5";
    public static String interstitialType2AdUnitId = "YOUR_SMAATO_AD_SPACE_ID_6";
    public static String interstitialType3AdUnitId = "YOUR_SMAATO_AD_SPACE_ID_7";
    public static String nativeAdUnitId = "YOUR_SMAATO_AD_SPACE_ID_8";
}
