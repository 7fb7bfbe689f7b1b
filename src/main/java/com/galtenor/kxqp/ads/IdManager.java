/*
 * Holds ad unit and app identifier strings as public static fields, grouped by the prefix of each
 * ad network, for other ad code to read directly. Most groups come as a first and a second set,
 * marked by a 1 or 2 suffix or by no suffix and a 2. Nothing here chooses between the two sets;
 * that choice is left to the code reading them.
 */
package com.galtenor.kxqp.ads;

public class IdManager {
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_INTERSTITIAL_SHORTCUT = "YOUR_ADMOB_INTERSTITIAL_SHORTCUT_ID";
    public static final String ADMOB_INTERSTITIAL_APP_OPEN = "YOUR_ADMOB_INTERSTITIAL_APP_OPEN_ID";
    public static final String ADMOB_INTERSTITIAL_CLONED_APP = "YOUR_ADMOB_INTERSTITIAL_CLONED_APP_ID";
    public static final String ADMOB_INTERSTITIAL_ADD_FINISH2 = "YOUR_ADMOB_INTERSTITIAL_ADD_FINISH2_ID";

    public static final String ADMOB_NATIVE = "YOUR_ADMOB_NATIVE_ID";
    public static final String ADMOB_ADWARD = "YOUR_ADMOB_ADWARD_ID";
    /**
     * The second AdMob set begins here and has the same roles as the first, except that it has no
     * interstitial for the add-finish step.
     */
    public static final String ADMOB_APP_ID2 = "YOUR_ADMOB_APP_ID2";
    public static final String ADMOB_INTERSTITIAL_SHORTCUT2 = "YOUR_ADMOB_INTERSTITIAL_SHORTCUT2_ID";
    public static final String ADMOB_INTERSTITIAL_APP_OPEN2 = "YOUR_ADMOB_INTERSTITIAL_APP_OPEN2_ID";
    public static final String ADMOB_INTERSTITIAL_CLONED_APP2 = "YOUR_ADMOB_INTERSTITIAL_CLONED_APP2_ID";

    public static final String ADMOB_NATIVE2 = "YOUR_ADMOB_NATIVE2_ID";
    public static final String ADMOB_ADWARD2 = "YOUR_ADMOB_ADWARD2_ID";

    //AdColony
    public static final String ADCOLONY_APPID1 = "YOUR_ADCOLONY_APPID1";
    public static final String ADCOLONY_INTERSTITIAL1 = "YOUR_ADCOLONY_INTERSTITIAL1_ID";
    public static final String ADCOLONY_BANNER1 = "YOUR_ADCOLONY_BANNER1_ID";
    public static final String ADCOLONY_REWARDED1 = "YOUR_ADCOLONY_REWARDED1_ID";
    public static final String ADCOLONY_APPID2 = "YOUR_ADCOLONY_APPID2";
    public static final String ADCOLONY_INTERSTITIAL2 = "YOUR_ADCOLONY_INTERSTITIAL2_ID";
    public static final String ADCOLONY_BANNER2 = "YOUR_ADCOLONY_BANNER2_ID";

    //applovin
    public static final String APPLOVIN_INTERSTITIAL1 = "YOUR_APPLOVIN_INTERSTITIAL1_ID";
    public static final String APPLOVIN_BANNER1 = "YOUR_APPLOVIN_BANNER1_ID";
    public static final String APPLOVIN_REWARDED1 = "YOUR_APPLOVIN_REWARDED1_ID";
    public static final String APPLOVIN_INTERSTITIAL2 = "YOUR_APPLOVIN_INTERSTITIAL2_ID";
    public static final String APPLOVIN_BANNER2 = "YOUR_APPLOVIN_BANNER2_ID";

    //smaato
    public static String SMAATO_INTERSTITIAL_APP_OPEN2 = "YOUR_SMAATO_INTERSTITIAL_APP_OPEN2_ID";
    public static String SMAATO_INTERSTITIAL_SHORTCUT2 = "YOUR_SMAATO_INTERSTITIAL_SHORTCUT2_ID";
    public static String SMAATO_INTERSTITIAL_CLONED_APP2 = "YOUR_SMAATO_INTERSTITIAL_CLONED_APP2_ID";
    public static String SMAATO_NATIVE2 = "YOUR_SMAATO_NATIVE2_ID";
    public static final String SMAATO_APPID2 = "YOUR_SMAATO_APPID2";

    //ironSource
    public static final String IRONSOURCE_APPID1 = "YOUR_IRONSOURCE_APPID1";
    public static final String IRONSOURCE_APPID2 = "YOUR_IRONSOURCE_APPID2";

}
