package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import app.manager.ToastHelper
import app.net.api.ApiClient
import app.prefs.SpManager
import app.util.text.dismissDialogSafely
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.RewardPlace
import com.galtenor.kxqp.model.RewardReport
import com.galtenor.kxqp.model.RewardRule
import com.galtenor.kxqp.model.RewardRuleInfo
import com.galtenor.kxqp.model.RewardUserData
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.RewardActivity
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The rewarded-ad VIP offer: the server's reward config (places where the offer shows, the
 * exchange rules), kept in the "reward_config" preferences and pulled again when it is older than
 * an hour; the user's counts (videos left today, videos that can be exchanged), the report of a
 * watched video, and the pop-ups of the reward pages. A rule's rights time is in minutes.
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

    interface RewardUserCallback {
        fun onSuccess2(data: RewardUserData?)

        /** The server's code (0: the event is over, 2: no VIP to give), or -1 when unreachable. */
        fun onError(errorCode: Int)
    }

    interface RewardReportCallback {
        fun onSuccess()

        fun onError(errorCode: Int)
    }

    /** The user's counts of the current event; the callbacks run off the main thread. */
    fun pullRewardUserDataPublic(context: Context, callback: RewardUserCallback) {
        val body = JSONObject().put("event_id", getOrLoadRewardRuleInfo(context)?.eventId)
        AsyncExecutor.executeIo { ApiClient.getQService().getRewardExchangeNum(body).subscribe(
            { response: ResponseData<RewardUserData> ->
                if (response.isSuccess) callback.onSuccess2(response.data) else callback.onError(response.code)
            },
            { _: Throwable -> callback.onError(-1) }
        ) }
    }

    /** Tells the server that a rewarded video was watched to the end. */
    fun reportRewardPublic(context: Context, callback: RewardReportCallback) {
        val body = JSONObject().put("event_id", getOrLoadRewardRuleInfo(context)?.eventId)
        AsyncExecutor.executeIo { ApiClient.getQService().reportRewardDone(body)?.subscribe(
            { response: ResponseData<RewardReport?>? ->
                if (response != null && response.isSuccess) callback.onSuccess() else callback.onError(response?.code ?: -1)
            },
            { _: Throwable -> callback.onError(-1) }
        ) }
    }

    /** Minutes as whole hours, rounded: 1440 gives 24. */
    fun roundRightTime(rightsTime: Int): Int = Math.round(rightsTime / 60f)

    /** Minutes as the hours that the pages show: 1440 gives "24", 90 gives "1.5". */
    fun formatRightTime(rightsTime: Int): String = NumberFormatUtil.formatShort(rightsTime / 60.0)

    fun showNoRemainingTip(context: Context) {
        ToastHelper.showToastResId(context, R.string.daily_limit_try_again_tomorrow)
    }

    /** The pop-up after an exchange: the hours gained; onDone runs when it closes. */
    fun showCongratulationDialogFp2(context: Context, rightsTime: Int, onDone: () -> Unit) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val view = ResourceUtil.inflate(context, R.layout.dialog_reward_congrats_fp2)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_content).text =
            context.getString(R.string.any_hours, formatRightTime(rightsTime))
        view.findViewById<View>(R.id.btn_ok).setOnClickListener { dialog.dismissDialogSafely() }
        dialog.setOnDismissListener { onDone() }
        CommonUtil.showDialog(dialog)
    }

    /** Lets the user take the low rule now or go on to the high one; onPick gets the chosen rule. */
    fun showExchangeDialogFp2(context: Context, low: RewardRule, high: RewardRule, score: Int, onPick: (RewardRule) -> Unit) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val view = ResourceUtil.inflate(context, R.layout.dialog_reward_exchange_fp2)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_rule1).text = context.getString(R.string.any_hours, formatRightTime(low.rightsTime))
        view.findViewById<TextView>(R.id.tv_rule2).text = context.getString(R.string.any_hours, formatRightTime(high.rightsTime))
        view.findViewById<TextView>(R.id.tv_content).text =
            context.getString(R.string.requires_videos, high.videoNum, score, high.videoNum)
        view.findViewById<View>(R.id.tv_get_vip1).setOnClickListener { dialog.dismissDialogSafely(); onPick(low) }
        view.findViewById<View>(R.id.tv_get_vip2).setOnClickListener { dialog.dismissDialogSafely(); onPick(high) }
        CommonUtil.showDialog(dialog)
    }

    abstract class RewardAdListener {
        /** The user chose to watch a video. */
        open fun onAdWatched() {}
    }

    /** Offers a video when the videos watched are not yet enough for the chosen rule. */
    fun watchAd(context: Context, placeId: Int, listener: RewardAdListener) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val view = ResourceUtil.inflate(context, R.layout.dialog_reward_watch_video_fp1)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_content).text = getPlaceText(context, placeId)
        view.findViewById<View>(R.id.tv_watch_video).setOnClickListener {
            dialog.dismissDialogSafely()
            listener.onAdWatched()
        }
        CommonUtil.showDialog(dialog)
    }

    /**
     * The home screen's answer to a pay pop-up (of any [type]) closed unpaid: the offer of VIP for
     * videos at the home's place (1), when the server's config has it; its button opens the reward
     * page. The pay pop-up pulls that config when it opens (cacheRewardFp1).
     */
    fun showCancelPayDialog(activity: Activity, type: Int) {
        if (CommonUtil.isActivityDestroyed(activity) || !isRewardPlaceAvailable(activity, 1)) return
        watchAd(activity, 1, object : RewardAdListener() {
            override fun onAdWatched() {
                activity.startActivity(RewardActivity.createIntent(activity, 1))
            }
        })
    }

    /** What the place's offer gives, as the server names it. */
    fun getPlaceText(context: Context, placeId: Int): String = getRewardPlace(context, placeId)?.iconName.orEmpty()
}
