/*
 * Drives a cached ad's lifecycle state with a per-instance Timer. startTimeout sets REQUESTING and
 * arms a one-minute load timeout. scheduleExpiry cancels that timeout and arms expiry after
 * getTimeoutMillis, which is four hours unless overridden. markLoadFailed and markUsed cancel the
 * timer.
 */
package com.galtenor.kxqp.ads.base

import com.galtenor.kxqp.ads.util.AdCacheState
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.concurrent.schedule

abstract class TimedAd {

    private var timer = Timer()
    private var timeoutTask: TimerTask? = null
    private val timeoutMillis = TimeUnit.HOURS.toMillis(4)
    var state = AdCacheState.NORMAL

    open fun getTimeoutMillis(): Long {
        return timeoutMillis
    }

    fun startTimeout() {
        state = AdCacheState.REQUESTING
        // A cancelled Timer rejects new tasks, so a fresh one is created after cancelling any
        // previous tasks.
        timer.cancel()
        timer = Timer()
        timeoutTask = timer.schedule(TimeUnit.MINUTES.toMillis(1)) {
            timeout()
        }
    }

    protected open fun scheduleExpiry() {
        timeoutTask?.cancel()
        state = AdCacheState.LOADED
        timer.schedule(getTimeoutMillis()) {
            expire()
            timer.cancel()
        }
    }

    fun markLoadFailed() {
        timeoutTask?.cancel()
        timer.cancel()
        state = AdCacheState.LOAD_FAILED
    }

    open fun expire() {
        state = AdCacheState.EXPIRED
    }

    open fun timeout() {
        state = AdCacheState.TIMEOUT
    }

    fun markUsed() {
        timer.cancel()
        state = AdCacheState.USED
    }
}
