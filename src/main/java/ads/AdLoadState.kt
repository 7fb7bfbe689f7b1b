/*
 * Lists ad load states; each has a priority that does not follow declaration order.
 */
package ads

/**
 * 广告加载状态，每个状态带有一个优先级
 */
enum class AdLoadState(val priority: Int) {
    NORMAL(0),
    LOADING(5),
    LOADED(7),
    LOAD_FAILED(3),
    TIMEOUT(4),
    TIMEOUT_LOADED(6),
    TIMEOUT_LOAD_FAILED(2),
    END(1);
}
