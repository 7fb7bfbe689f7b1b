package com.ads.vip.sdk;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Pangle 瀑布流检查器
 * 负责检查广告加载响应中是否包含 Pangle 瀑布流信息
 */
public class PangleWaterfallChecker {

    /**
     * 检查 AdMob 广告加载响应是否包含 Pangle 瀑布流信息
     * @param loadAdErrorMediationResponseInfo AdMob 瀑布流响应信息 Bundle
     * @return 是否包含 Pangle 瀑布流
     */
    public static boolean isPangleWaterfall(@Nullable Bundle loadAdErrorMediationResponseInfo) {
        // 检查瀑布流响应信息
        if (loadAdErrorMediationResponseInfo == null) {
            return false;
        }
        
        // Only an exact, case-sensitive "pangle" matches. A missing key gives null, which equals()
        // treats as false.
        String platform = loadAdErrorMediationResponseInfo.getString("admob_waterfall_platform");
        return "pangle".equals(platform);
    }
}
