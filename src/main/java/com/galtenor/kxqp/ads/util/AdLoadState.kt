/*
 * Load and display states of an ad; TIMEOUT, LOAD_FAILED, IMPRESSION_ERROR and DISMISS count as
 * complete.
 */
package com.galtenor.kxqp.ads.util

enum class AdLoadState(private val complete: Boolean) {
    NORMAL(false),
    REQUESTING(false), LOADED(false), IMPRESSION(false),
    TIMEOUT(true), LOAD_FAILED(true), IMPRESSION_ERROR(true), IMPRESSION_SUCCESS(false),
    DISMISS(true);

    fun isComplete(): Boolean {
        return complete
    }

}
