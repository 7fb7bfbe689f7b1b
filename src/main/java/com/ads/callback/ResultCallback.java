package com.ads.callback;

/**
 * 结果回调接口
 * 用于传递异步操作的结果
 *
 * @param <T> 结果类型
 */
public interface ResultCallback<T> {
    /**
     * Single-method interface, so a lambda works; whether result may be null is left to callers.
     */
    void onResult(T result);
}
