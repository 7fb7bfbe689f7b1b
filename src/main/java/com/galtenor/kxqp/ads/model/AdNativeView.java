/*
 * Bundles an ad's view, title and subtitle with a layout type and a small indicator image meant
 * for a LinearLayout parent. The three static factories build the same object and differ only in
 * the type they set, 1, 2 or 3; the public constructor leaves type at 0. Each instance creates its
 * own indicator ImageView during construction, so the Context passed in must be able to create
 * views and resolve the app's drawables.
 */
package com.galtenor.kxqp.ads.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AdNativeView {
    private View view;
    private String title;
    private String subtitle;
    private ImageView indicator;
    private int type;

    public AdNativeView(Context context, View view, String title, String subtitle) {
        this.view = view;
        this.title = title;
        this.subtitle = subtitle;
        indicator = createIndicator(context);
    }

    public static AdNativeView createType2(Context context, View view, String title, String subtitle) {
        AdNativeView adNativeView = new AdNativeView(context, view, title, subtitle);
        adNativeView.type = 2;
        return adNativeView;
    }

    public static AdNativeView createType1(Context context, View view, String title, String subtitle) {
        AdNativeView adNativeView = new AdNativeView(context, view, title, subtitle);
        adNativeView.type = 1;
        return adNativeView;
    }

    public static AdNativeView createType3(Context context, View view, String title, String subtitle) {
        AdNativeView adNativeView = new AdNativeView(context, view, title, subtitle);
        adNativeView.type = 3;
        return adNativeView;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ImageView getIndicator() {
        return indicator;
    }

    public int getType() {
        return type;
    }

    /**
     * Builds a wrap-content ImageView with a 24-pixel left margin (raw pixels, not dp), looks up
     * the drawable by name at runtime and leaves the view disabled; if the name is not found,
     * getIdentifier returns 0 and setBackgroundResource sets no background.
     */
    private ImageView createIndicator(Context context) {

        ImageView imageView = new ImageView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(24, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundResource(context.getResources().getIdentifier("img_indicator_select", "drawable", context.getPackageName()));
        imageView.setEnabled(false);

        return imageView;
    }

}
