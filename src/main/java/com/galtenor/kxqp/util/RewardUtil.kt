package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import app.net.api.ApiClient
import app.prefs.SpManager
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.RewardPlace
import com.galtenor.kxqp.model.RewardRuleInfo
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The rewarded-ad VIP offer: the server's reward config (places where the offer shows, the
 * exchange rules), kept in the "reward_config" preferences and pulled again when it is older than
 * an hour.
 */
object RewardUtil {
    private const val SP = "reward_config"
    private const val KEY_RULE_INFO = "rule_info"
    private const val KEY_PULL_TIME = "rule_pull_time"

    /** The reward config last pulled from the server, or null before the first pull. */
    fun getOrLoadRewardRuleInfo(context: Context): RewardRuleInfo? {
        val json = SpManager.getSpString(context, SP, KEY_RULE_INFO, "")
        if (json.isEmpty()) return null
        return runCatching { JsonUtils.getGson().fromJson(json, RewardRuleInfo::class.java) }.getOrNull()
    }

    fun getRewardPlace(context: Context, placeId: Int): RewardPlace? =
        getOrLoadRewardRuleInfo(context)?.places?.firstOrNull { it.placeId == placeId }

    fun findRewardPlace(context: Context, placeId: Int): RewardPlace? = getRewardPlace(context, placeId)

    /** The offer shows at the place when the config has the place and at least one rule. */
    fun isRewardPlaceAvailable(context: Context, placeId: Int): Boolean =
        getRewardPlace(context, placeId) != null && !getOrLoadRewardRuleInfo(context)?.rules.isNullOrEmpty()

    fun checkNeedToShowReward(context: Context, placeId: Int): Boolean = isRewardPlaceAvailable(context, placeId)

    /** Pulls the config when the last pull is an hour old or more. */
    fun pullRewardConfigIfDue(context: Context) {
        val last = SpManager.getSpLong(context, SP, KEY_PULL_TIME, 0L)
        if (Math.abs(System.currentTimeMillis() - last) >= TimeUnit.HOURS.toMillis(1)) {
            pullRewardConfig(context)
        }
    }

    /** The pay pop-up brings the offer's config up to date, so the reward page opens with it. */
    fun cacheRewardFp1(activity: Activity) {
        pullRewardConfigIfDue(activity.applicationContext)
    }

    private fun pullRewardConfig(context: Context) {
        AsyncExecutor.executeIo {
            ApiClient.getQService().getRewardRule(JSONObject())?.subscribe(
                { response: ResponseData<RewardRuleInfo?>? ->
                    val info = response?.data
                    if (response != null && response.isSuccess && info != null) {
                        SpManager.putSpString(context, SP, KEY_RULE_INFO, JsonUtils.toJsonString(info))
                        SpManager.putSpLong(context, SP, KEY_PULL_TIME, System.currentTimeMillis())
                    }
                },
                { _: Throwable -> }
            )
        }
    }
}
