/*
 * Mutable static holders for six AdMob ad unit IDs. They are not final, so they can be reassigned
 * at runtime and readers see the current value.
 */
package com.ads.vip;

/**
 * AdMob 广告单元ID
 */
public class AdUnitIds {

    public static String adUnitIdFirst = "<ADMOB_AD_UNIT_ID_1>";
    public static String adUnitIdSecond = "<ADMOB_AD_UNIT_ID_2>";
    public static String adUnitIdThird = "<ADMOB_AD_UNIT_ID_3>";
    public static String adUnitIdFourth = "<ADMOB_AD_UNIT_ID_4>";
    public static String adUnitIdFifth = "<ADMOB_AD_UNIT_ID_5>";
    public static String adUnitIdSixth = "<ADMOB_AD_UNIT_ID_6>";

}
