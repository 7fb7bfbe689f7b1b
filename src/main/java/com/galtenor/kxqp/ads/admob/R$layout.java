package com.galtenor.kxqp.ads.admob;

/**
 * admob 广告布局 layout
 */
public final class R$layout {
  /** admob 原生广告布局文件 */
  public static final int native_ad_admob = 2131558766;
  /**
   * Layout id. The value must match the resource generated for the host app.
   */
  public static final int native_icon_ad_admob = 2131558769;


  private R$layout() {
  }
}
