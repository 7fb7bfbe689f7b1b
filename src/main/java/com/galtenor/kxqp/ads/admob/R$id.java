/*
 * View id constants for native ad layouts in this package, split by the divider comment into two
 * groups; the private constructor blocks instances.
 */
package com.galtenor.kxqp.ads.admob;

/**
 * admob 广告控件 id
 */
public final class R$id {
  /**
   * ad_call_to_action and ad_app_icon share values with the api class, and ad_body, ad_media and
   * ad_call_to_action with the applovin class.
   */
  public static final int ad_advertiser = 2131361884;
  public static final int ad_app_icon = 2131361885;
  public static final int ad_body = 2131361886;
  public static final int ad_call_to_action = 2131361887;
  public static final int ad_headline = 2131361891;
  public static final int ad_image = 2131361892;
  public static final int ad_media = 2131361893;
  public static final int ad_price = 2131361898;
  public static final int ad_stars = 2131361899;
  public static final int ad_store = 2131361900;

  //====================以下控件不是 admob 原生控件=======================
  public static final int iv_sign = 2131362510;
  /**
   * Every id from iv_sign down has the same value as the same-named id in the topon class.
   */
  public static final int tv_title = 2131364063;
  public static final int rl_bottom = 2131363179;
  public static final int rl_content = 2131363181;
  public static final int rl_icon = 2131363192;
  public static final int root_relative = 2131363232;
  public static final int root_ad_view = 2131363231;
  public static final int hint_point = 2131362383;


  private R$id() {
  }
}
