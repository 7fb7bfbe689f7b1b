/*
 * Exposes an inflated layout to the Smaato SDK as a NativeAdView: only iconView and mediaView
 * return views, found by id inside the stored root on each call, and all text, rating and privacy
 * slots return null so nothing is bound there.
 */
package com.galtenor.kxqp.ads.smaato.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.ads.smaato.Resources2;
import com.smaato.sdk.nativead.NativeAdView;

/**
 * 描述：Smaato原生广告界面，仅绑定图标与媒体视图
 */
public class SmaatoNativeAdView  implements NativeAdView {


    /**
     * Root searched by both lookups; a layout lacking those ids yields null from them.
     */
    private final View rootView;

    public SmaatoNativeAdView(View rootView) {
        this.rootView = rootView;
    }

    @Nullable
    @Override
    public TextView sponsoredView() {
        return null;
    }

    @Nullable
    @Override
    public TextView titleView() {
        return null;
    }

    @Nullable
    @Override
    public TextView ctaView() {
        return null;
    }

    @Nullable
    @Override
    public TextView textView() {
        return null;
    }

    @Nullable
    @Override
    public View iconView() {
        return rootView.findViewById(Resources2.Id.icon);
    }

    @Nullable
    @Override
    public View ratingView() {
        return null;
    }

    @Nullable
    @Override
    public View privacyView() {
        return null;
    }

    @Nullable
    @Override
    public View mediaView() {
return rootView.findViewById(Resources2.Id.media);
    }
}
