/*
 * Layout resource ids, each described by its existing comment; the private constructor blocks
 * instances.
 */
package com.galtenor.kxqp.ads.aggregate;

/**
 * 定义插件中自定义的布局
 */
public final class R$layout {
  //包含两个bannen移除广告
  public static final int layout_banner_common = 2131558565;
  //分享的橙色移除广告
  public static final int layout_banner_share = 2131558566;
  //一行多图的广告移除
  public static final int layout_native_banner = 2131558567;

  private R$layout() {
  }
}
