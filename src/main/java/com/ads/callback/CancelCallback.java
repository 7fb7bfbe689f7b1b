/*
 * Single-method callback, so a lambda can be passed for it.
 */
package com.ads.callback;

/**
 * 取消回调接口
 *
 */
public interface CancelCallback {
    void onCanceled();
}
