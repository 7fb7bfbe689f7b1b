/*
 * Lifecycle states of a cached ad; TIMEOUT, LOAD_FAILED, USED and EXPIRED count as complete.
 */
package com.galtenor.kxqp.ads.util

enum class AdCacheState(private val complete: Boolean) {
    NORMAL(false),
    REQUESTING(false), TIMEOUT(true), LOADED(false), LOAD_FAILED(true),
    USING(false), USED(true), EXPIRED(true);

    fun isComplete(): Boolean {
        return complete
    }
}
