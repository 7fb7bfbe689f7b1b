/*
 * Holds one drawable resource id; not instantiable.
 */
package com.galtenor.kxqp.ads.aggregate;

/**
 * 定义插件中新用到的图片资源
 */
public final class R$drawable {
  public static final int bg_remove_ad = 2131231003;

  private R$drawable() {
  }
}
