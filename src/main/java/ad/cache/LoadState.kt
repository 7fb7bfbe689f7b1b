package ad.cache

/**
 * Load state of one ad config. The priority orders configs that are not both loaded: a lower
 * value sorts first.
 */
enum class LoadState(private val priority: Int) {
    NORMAL(3),
    LOADING(4),
    LOADED(7),
    LOAD_FAILED(1),
    TIMEOUT(2),
    TIMEOUT_LOADED(6),
    TIMEOUT_LOAD_FAILED(0),
    END(5);

    fun getPriority(): Int = priority
}
