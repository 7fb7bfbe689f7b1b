/*
 * View id constants for this package; the class cannot be instantiated.
 */
package com.galtenor.kxqp.ads.topon;

/**
 * toponsdk 用到的控件
 */
public final class R$id {
  public static final int native_ad_content_image_area = 2131362929;
  public static final int native_ad_logo_container = 2131362931;
  public static final int rl_self_render_view = 2131363220;
  public static final int tv_cta = 2131363998;


  //====================以下控件不是 admob, topon 原生控件=======================
  public static final int tv_title = 2131364063;
  /**
   * From tv_title down, every id here has the same value as the same-named id in the admob class.
   */
  public static final int iv_sign = 2131362510;
  public static final int rl_bottom = 2131363179;
  public static final int rl_content = 2131363181;
  public static final int rl_icon = 2131363192;
  public static final int root_relative = 2131363232;
  public static final int root_ad_view = 2131363231;
  public static final int hint_point = 2131362383;

  private R$id() {
  }
}
