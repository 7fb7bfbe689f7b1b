/*
 * View id constants for this package; the class cannot be instantiated.
 */
package com.galtenor.kxqp.ads.aggregate;

/**
 * 定义插件中新用到的控件id
 */
public final class R$id {
  public static final int image = 2131362410;
  public static final int ll_indicator = 2131362612;
  /**
   * Same value as rl_bottom in the admob, applovin and topon classes.
   */
  public static final int rl_bottom = 2131363179;
  public static final int text = 2131363914;
  public static final int title = 2131363939;
  public static final int tv_remove_ad = 2131364047;
  public static final int viewpager_native_ad = 2131364153;

  private R$id() {
  }
}
