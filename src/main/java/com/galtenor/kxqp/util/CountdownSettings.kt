package com.galtenor.kxqp.util

import java.util.concurrent.TimeUnit

/**
 * The seconds that the api ads' splash screen counts down before its close button shows: the
 * server's api ad skip timeout (DynamicConfig, in milliseconds).
 */
object CountdownSettings {
    fun countdownSeconds(): Int = TimeUnit.MILLISECONDS.toSeconds(DynamicConfig.apiAdSkipTimeout).toInt()
}
