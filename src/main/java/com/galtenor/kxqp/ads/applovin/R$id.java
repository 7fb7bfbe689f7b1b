/*
 * View ids; ad_body, ad_call_to_action and ad_media share values with the admob class, and
 * rl_bottom with the aggregate and topon classes.
 */
package com.galtenor.kxqp.ads.applovin;

/**
 * applovin SDK 用到的控件
 */
public final class R$id {
  //Applovin SDK 使用到 ID
  public static final int ad_body = 2131361886;
  public static final int ad_call_to_action = 2131361887;
  public static final int ad_media = 2131361893;
  public static final int ad_option_view = 2131361895;

  //====================根据业务，单独为applovin创建的id=======================
  public static final int rl_bottom = 2131363179;


  private R$id() {
  }
}
