/*
 * View id constants for this package, held in a class that cannot be instantiated.
 */
package com.galtenor.kxqp.ads.api;

/**
 * 定义插件中新用到的控件id
 */
public final class R$id {
  public static final int cl_root = 2131362093;
  public static final int cv_icon = 2131362131;
  public static final int fl_video_content = 2131362316;
  public static final int cl_content = 2131362092;
  /**
   * rl_icon, root_relative, tv_title, rl_content, iv_sign and hint_point hold the same values as
   * the same-named ids in the admob and topon classes.
   */
  public static final int rl_icon = 2131363192;
  public static final int root_relative = 2131363232;
  public static final int tv_title = 2131364063;
  public static final int tv_count_down = 2131363996;
  public static final int iv_icon = 2131362494;
  public static final int iv_close = 2131362481;
  public static final int iv_muted = 2131362500;
  public static final int rl_content = 2131363181;
  public static final int iv_big_image = 2131362479;
  public static final int iv_sign = 2131362510;
  public static final int hint_point = 2131362383;
  public static final int player_view = 2131363022;
  public static final int iv_main_pic = 2131362497;
  /**
   * ad_call_to_action and ad_app_icon match the admob class, and ad_call_to_action also matches
   * the applovin class.
   */
  public static final int ad_call_to_action = 2131361887;
  public static final int ad_app_icon = 2131361885;
  public static final int cl_video = 2131362096;

  private R$id() {
  }
}
