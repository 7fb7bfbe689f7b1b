/*
 * Answers membership questions about ad place ids from hard-coded lists; no answer changes at
 * runtime.
 */
package ads

/**
 * 广告开关管理类
 * 管理各个广告位的开关状态
 */
object AdSwitches {
    
    private val allPlaceIds =
        listOf(1, 2, 3, 8, 13, 5, 9, 10, 11, 12)

    private val primaryIds =
        listOf(1, 2, 3, 13)

    private val secondaryIds =
        listOf(5, 9)

    private val tertiaryIds =
        listOf(10, 11)

    private val singleId12 =
        listOf(12)

    private val singleId14 =
        listOf(14)

    private val fixedSetIds =
        listOf(1, 2, 3, 13, 5, 9)

    fun isInAll(placeId: Int): Boolean =
        allPlaceIds.contains(placeId)

    /**
     * This fixed set (1, 2, 3, 13, 5, 9) differs from the boxed set below, which has 8 and 14 but
     * not 5 or 9.
     */
    fun isInFixedSet(placeId: Int): Boolean =
        fixedSetIds.contains(placeId)
    
    // ===== 插页广告开关 ===== 
    /**
     * 插页广告开关，目前固定为不允许
     * @return true 允许请求插页广告，false 不允许
     */
    fun isInterstitialSwitchEnabled(placeId: Int): Boolean = false
    
    // ===== 激励广告开关 =====
    /**
     * 激励广告开关（暂时放开，不做校验）
     * @return true 允许请求激励广告，false 不允许
     */
    fun isRewardedSwitchEnabled(placeId: Int): Boolean = true

    /**
     * Ignores both arguments and always allows.
     */
    fun isRewardedSwitchEnabled2(placeId: Int, platform: Int?): Boolean = true

    /**
     * A null place id is never in the primary set.
     */
    fun isInPrimary(placeId: Int?): Boolean =
        placeId != null && primaryIds.contains(placeId)

    /**
     * Builds a new list on each call: the primary ids plus 8.
     */
    fun isInPrimaryOr8(placeId: Int): Boolean =
        (primaryIds + 8).contains(placeId)

    fun isSingleId12(placeId: Int): Boolean =
        singleId12.contains(placeId)

    fun isInSecondary(placeId: Int): Boolean =
        secondaryIds.contains(placeId)

    fun isInTertiary(placeId: Int): Boolean =
        tertiaryIds.contains(placeId)

    /**
     * Accepts null, which yields false; it also accepts 14, which allPlaceIds lacks.
     */
    fun isInFixedSetBoxed(placeId: Int?): Boolean =
        placeId in listOf(1, 2, 3, 8, 13, 14)
}
