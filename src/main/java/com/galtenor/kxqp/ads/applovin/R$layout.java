/*
 * Single layout resource id; the class is not instantiable.
 */
package com.galtenor.kxqp.ads.applovin;

/**
 * applovin 自定义的布局文件
 */
public final class R$layout {
  public static final int navtive_ad_applovin = 2131558772;


  private R$layout() {
  }
}
