/*
 * Concrete callback whose three required handlers do nothing, so callers can override only the
 * events they need.
 */
package com.galtenor.kxqp.ads;

import android.view.ViewGroup;

public class AdCallBackImp extends AdCallBack {
    public AdCallBackImp() {
    }

    @Override
    public void onAdClick(Ads_TongjiData data) {
    }

    @Override
    public void onAdLoaded(ViewGroup viewGroup, Ads_TongjiData data) {
    }

    @Override
    public void onError(Ads_TongjiData tongji, String message, int index) {
    }
}
