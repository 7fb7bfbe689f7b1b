/*
 * One drawable resource id; the class cannot be instantiated.
 */
package com.galtenor.kxqp.ads.api;

/**
 * 定义插件中新用到的图片资源
 */
public final class R$drawable {
  public static final int bg_gradient_gray = 2131230976;

  private R$drawable() {
  }
}
