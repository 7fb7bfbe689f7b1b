/*
 * Six layout resource ids held as int constants; the private constructor prevents instances.
 */
package com.galtenor.kxqp.ads.api;

/**
 * 定义插件中自定义的布局
 */
public final class R$layout {
  public static final int api_video = 2131558468;
  public static final int splash_api_image_v = 2131559009;
  public static final int splash_api_image_h = 2131559008;
  public static final int activty_api_splash = 2131558452;
  public static final int native_banner_api = 2131558768;
  public static final int native_icon_api = 2131558771;

  private R$layout() {
  }
}
