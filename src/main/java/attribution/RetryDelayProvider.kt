package attribution

/**
 * The delayed checks of the attribution retry, after the ten per-second ones: four within the
 * first 48 seconds (the only ones that may retry connect), then two passive ones after the
 * 60-second timeout.
 */
internal object RetryDelayProvider {
    fun delays(): List<Long> = listOf(15_000L, 25_000L, 35_000L, 48_000L, 90_000L, 180_000L)
}
