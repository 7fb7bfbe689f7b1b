/*
 * Drawable resource ids for this ad package; the private constructor keeps the class from being
 * instantiated.
 */
package com.galtenor.kxqp.ads.abs;

/**
 * 广告资源文件
 */
public final class R$drawable {
  public static final int bg_native_icon = 2131230978;
  public static final int point_act = 2131231778;
  public static final int point_normal = 2131231780;
  public static final int img_indicator_select = 2131231385;

  private R$drawable() {
  }
}
