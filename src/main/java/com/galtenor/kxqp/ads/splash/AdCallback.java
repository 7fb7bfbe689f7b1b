/*
 * Two-outcome callback interface that reports only success or failure, with no payload.
 */
package com.galtenor.kxqp.ads.splash;

public interface AdCallback {

    void onSuccess();

    void onFailure();
}
