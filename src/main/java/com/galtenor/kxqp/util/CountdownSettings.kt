package com.galtenor.kxqp.util

/**
 * The seconds that the api ads' splash screen counts down before its close button shows.
 */
object CountdownSettings {
    private const val DEFAULT_SECONDS = 3

    fun countdownSeconds(): Int = DEFAULT_SECONDS
}
