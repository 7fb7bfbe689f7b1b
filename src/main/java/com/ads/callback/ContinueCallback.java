/*
 * Single-method callback, so a lambda can be passed for it.
 */
package com.ads.callback;

/**
 * 继续回调接口
 *
 */
public interface ContinueCallback {
    void onContinue();
}
