/*
 * Lists integer codes for ad sources and gives factories default getters that return null, so an
 * implementation overrides only the ad formats it supplies.
 */
package com.galtenor.kxqp.ads.base;

public interface BaseFactory {

    // 广告来源类型
    int DEFAULT_AD_TYPE = -1;
    int BD = 1;
    int WDJ = 2;
    int OWNBANNERTYPE = 3;
    int ZH = 4;
    int JC = 5;
    int AL = 6;
    int JD = 7;
    int FB = 8;
    int ADMOB = 9;
    int GDT = 10;
    int CC = 11;
    int MT = 12;
    int AYD = 13;
    int YZX = 14;
    int JRTT = 15;
    int TOUTIAO_STREAM = 16;
    int GDTNEW = 17;
    int XF = 18;
    int PP = 19;
    int YC = 20;
    int KX = 21;
    int IT = 22;
    int YZ = 23;
    int LS = 24;
    int HT = 25;

    /**
     * The codes jump from 25 to 51 here; AD_TYPE_MAX still exceeds every code, so comparisons
     * against it keep working.
     */
    int APPLOVIN = 51;
    int SMAATO = 58;
    int ADMOB_APP_OPEN = 65;

    int AD_TYPE_MAX = 66; //比前面定义的广告类型数字都大，用于与其他广告类型错开判断

    default BaseInterstitialAd getSplashAd() {
        return null;
    }

    default BaseRewardAd getRewardAd() {
        return null;
    }

    default BaseBannerAd getBannerAd() {
        return null;
    }

}
