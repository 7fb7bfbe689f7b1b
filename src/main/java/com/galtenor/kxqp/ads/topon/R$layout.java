/*
 * Layout ids native_ad_topon, native_icon_ad_topon and layout_topon_splash; not instantiable.
 */
package com.galtenor.kxqp.ads.topon;

/**
 * topon 自定义的布局
 */
public final class R$layout {
  public static final int native_ad_topon = 2131558767;
  public static final int native_icon_ad_topon = 2131558770;
  public static final int layout_topon_splash = 2131558571;

  private R$layout() {
  }
}
