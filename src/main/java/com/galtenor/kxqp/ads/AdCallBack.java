/*
 * Abstract listener for ad events: subclasses must handle click, load and error, while the
 * progress, install, download and status hooks default to doing nothing.
 */
package com.galtenor.kxqp.ads;

import android.view.ViewGroup;

public abstract class AdCallBack {
    /**
     * Starts false; nothing in this class changes it.
     */
    public boolean isAttached = false;
    public ViewGroup native_contain;

    public AdCallBack() {
    }

    public abstract void onAdClick(Ads_TongjiData tongji);

    public abstract void onAdLoaded(ViewGroup viewGroup, Ads_TongjiData tongji);

    public abstract void onError(Ads_TongjiData tongji, String message, int index);

    public void onProgress(int progress, int max, NativeListAd nativeAd) {
    }

    public void onRequestInstall() {
    }

    public void onInstallComplete() {
    }

    public void onDownloadSuccess(String path) {
    }

    public void onGetStatusCode(int status, int packageCode, String appName) {
    }
}
