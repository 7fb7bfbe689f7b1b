/*
 * Holds one preloaded interstitial ad in a static slot shared by all callers. SplashPreLoader
 * checks it before starting a preload and reads it to show the ad.
 */
package com.galtenor.kxqp.ads.util;

import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.galtenor.kxqp.util.LogUtil;

/**
 * @Description 缓存预加载的广告对象
 */
public class InterstitialCache {
    /**
     * Holds at most one ad; each set replaces the previous one, and clear empties the slot.
     */
    private static BaseInterstitialAd interstitialAd;

    /**
     * 获取缓存的广告
     *
     * @return 缓存的广告对象
     */
    public static BaseInterstitialAd getInterstitialCache() {
        LogUtil.logDebug("CacheUtil", "getInterstitialCache: baseInterstitialAd = " + interstitialAd);
        return interstitialAd;
    }

    /**
     * 记录广告对象，避免多次创建新对象
     *
     * @param interstitialAd 广告对象
     */
    public static void setInterstitialCache(BaseInterstitialAd interstitialAd) {
        InterstitialCache.interstitialAd = interstitialAd;
    }

    /**
     * 用来判断当前是否有可用的缓存广告
     *
     * @return true: 当前有缓存的广告且已就绪
     */
    public static boolean hasInterstitialCache() {
        // A stored ad that is not ready yet counts as no cache here, although getInterstitialCache
        // still returns it.
        boolean hasCache = interstitialAd != null && interstitialAd.isReady();
        LogUtil.logDebug("CacheUtil", "hasInterstitialCache: hasCache = " + hasCache);
        return hasCache;
    }

    public static void clearInterstitialCache() {
        interstitialAd = null;
    }

}
