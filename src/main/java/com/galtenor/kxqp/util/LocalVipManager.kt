/*
 * Sends local VIP requests to the default API service and applies the rights that come back. Each
 * public entry point picks an action code (1 check, 2 reward exchange, 4, 5 cancel) and moves the
 * work to the IO executor, where doRequestLocalVip builds the JSON body and subscribes the two
 * callback classes to the returned Single. On success, LocalVipSuccessCallback stores the request
 * time in USER_INFO preferences, which refreshLocalVip reads to skip calls within 30 minutes. It
 * then turns the rights into a bit mask, passes it to VipFeatureChecker.updateVipStatus and
 * reports changes through VipStatus.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import app.net.api.ApiClient
import app.prefs.SpManager
import app.util.text.subscribeSafely
import com.galtenor.kxqp.model.LocalVip
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.RewardGetVipBean
import io.reactivex.functions.Consumer
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * 描述：本地VIP管理对象
 */
object LocalVipManager {

    /**
     * Only this path passes an onExpire that shows a dialog, so it is the single route here by
     * which lost rights reach the user.
     */
    @JvmStatic
    fun refreshLocalVip(activity: Activity) {
        // Defaults to 0, so the first call always passes the interval check; Math.abs also lets a
        // request through when the stored time lies more than 30 minutes in the future.
        val lastTime = SpManager
            .getSpLong(activity, USER_INFO, LocalVipManager.KEY_LAST_TIME_REQUEST_LOCAL_VIP, 0)

        // 过滤一下，间隔为30分钟
        if (Math.abs(System.currentTimeMillis() - lastTime) > TimeUnit.MINUTES.toMillis(30L)) {
            // action 1：检查vip，权益丢失时弹窗
            requestLocalVip(activity, 1, onExpire = {
                if (!activity.isFinishing) {
                    // isFinishing is checked before the dialog is posted to the main thread.
                    // The VIP update is sent even when the activity is finishing.
                    AsyncExecutor.runOnMain {
                        PayDialogUtil.showPayDialog(activity, 19)
                    }
                }
                VipStatus.notifyVipUpdate(activity)
            })
        }
    }

    /**
     * Every shown caller runs this on the IO executor; on a JSON error it returns without calling
     * any callback, so onFailed is not reached in that case.
     */
    private fun doRequestLocalVip(
        action: Int,
        bean: RewardGetVipBean?,
        context: Context,
        onSuccess: () -> Unit,
        onFailed: (Int) -> Unit,
        onExpire: () -> Unit
    ) {
        val json = JSONObject()
        // action 5：取消vip，请求不带参数
        val isCancel: Boolean = action == 5

        try {
            if (!isCancel) {
                // action 2：积分兑换，需带上兑换信息
                if (action == 2) {
                    json.put(
                        "reward",
                        JsonUtils.toJsonObject(bean)
                    )
                }
                // For actions other than 5 the body is {"action": n}, with "reward" added for
                // action 2; for action 5 it stays {}.
                json.put("action", action)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // Action 5 goes to the cancel endpoint, every other action to requestLocalVip, both with
        // the same JSON object.
        val rxSingle =
            if (isCancel)
                ApiClient.getDefaultService().requestCancelVip(json)
            else
                ApiClient.getDefaultService().requestLocalVip(json)
        // If the service returns null, nothing is subscribed and none of the callbacks runs.
        rxSingle?.subscribeSafely(
            LocalVipSuccessCallback(
                context,
                onSuccess,
                action,
                onExpire,
                onFailed
            ), LocalVipErrorCallback(onFailed)
        )
    }

    /**
     * Open vip=1, noAd=2, multiOpen=4, secretZone=8; e.g. vip and multiOpen open give 1|4 = 5, and
     * null rights give 0.
     */
    private fun rightsMaskOf(vip: LocalVip): Int {
        var rightsMask = 0
        if (vip.rights != null) {
            if (vip.rights.vip?.isOpen == true) {
                rightsMask = rightsMask or 1
            }
            if (vip.rights.noAd?.isOpen == true) {
                rightsMask = rightsMask or 2
            }
            if (vip.rights.multiOpen?.isOpen == true) {
                rightsMask = rightsMask or 4
            }
            if (vip.rights.secretZone?.isOpen == true) {
                rightsMask = rightsMask or 8
            }
        }
        return rightsMask
    }

    /**
     * True when any of the five checked features is enabled in old but not in new; features that
     * were gained never count.
     */
    private fun isRightLost(old: Int, new: Int): Boolean {
        return ((VipFeatureChecker.isVipFeatureOneEnabled(old) && !VipFeatureChecker.isVipFeatureOneEnabled(new)) ||
                (VipFeatureChecker.isVipFeatureSevenEnabled(old) && !VipFeatureChecker.isVipFeatureSevenEnabled(new)) ||
                (VipFeatureChecker.isVipFeatureFiveEnabled(old) && !VipFeatureChecker.isVipFeatureFiveEnabled(new)) ||
                (VipFeatureChecker.isVipFeatureNineEnabled(old) && !VipFeatureChecker.isVipFeatureNineEnabled(new)) ||
                (VipFeatureChecker.isVipFeatureThreeEnabled(old) && !VipFeatureChecker.isVipFeatureThreeEnabled(new)))
    }

    /**
     * 从积分兑换会员
     *
     * @param context   上下文
     * @param bean      积分兑换信息
     * @param onSuccess 成功回调
     * @param onFailed  失败回调
     */
    fun exChangeLocalVipFromReward(
        context: Context, bean: RewardGetVipBean?,
        onSuccess: () -> Unit,
        onFailed: (Int) -> Unit
    ) {
        AsyncExecutor.executeIo {
            doRequestLocalVip(
                2,
                bean, context,
                onSuccess,
                onFailed, {}
            )
        }
    }

    fun requestCancelVipOneHours(
        context: Context,
        onSuccess: () -> Unit,
        onFailed: (Int) -> Unit
    ) {
        AsyncExecutor.executeIo {
            LocalVipManager.doRequestLocalVip(
                5, null,
                context, onSuccess,
                onFailed, {}
            )
        }
    }

    /**
     * Action 4 is the only action whose non-success response hands the server's own code to
     * onFailed instead of 3.
     */
    fun requestLocalVip2(
        context: Context,
        onSuccess: () -> Unit,
        onFailed: (Int) -> Unit
    ) {
        requestLocalVip(
            context,
            4,
            null,
            onSuccess = onSuccess,
            onFailed = onFailed,
            onExpire = {})
    }

    /**
     * Keeps the action so handling can differ: only action 1 may call onExpire, and only action 4
     * forwards the server code.
     */
    private class LocalVipSuccessCallback(
        private val context: Context,
        private val onSuccess: () -> Unit,
        private val action: Int,
        private val onExpire: () -> Unit,
        private val onFailed: (Int) -> Unit
    ) :
        Consumer<ResponseData<LocalVip>> {
        override fun accept(localVipResposeData: ResponseData<LocalVip>) {
            if (localVipResposeData.isSuccess) {
                SpManager.putSpLong(
                    context,
                    USER_INFO,
                    KEY_LAST_TIME_REQUEST_LOCAL_VIP,
                    System.currentTimeMillis()
                )
                // Both the old feature code and the isVipBlocked value must be read before
                // updateVipStatus, since the comparison below needs the pre-update state.
                val lastVipFeatureCode = VipFeatureChecker.getFeatureCode(context)
                val vipStatusBeforeUpdate = VipStatus.isVipBlocked(context)
                val currentVipFeatureCode =
                    rightsMaskOf(localVipResposeData.data)
                VipStatus.logVipStatus(context, "LocalVipUtil", "requestLocalVip onSuccess before:")
                VipFeatureChecker.updateVipStatus(context, currentVipFeatureCode)
                val vipStatusAfterUpdate = VipStatus.isVipBlocked(context)
                VipStatus.logVipStatus(context, "LocalVipUtil", "requestLocalVip onSuccess after:")
                // Runs on every successful response, before notifyVipUpdate and onExpire.
                onSuccess()
                // A change in rights without a change in isVipBlocked triggers neither the
                // notification nor onExpire.
                if (vipStatusAfterUpdate != vipStatusBeforeUpdate) {
                    VipStatus.notifyVipUpdate(context)
                    /* 若用户权益丢失，则需要弹窗通知 */
                    if (action == 1) {
                        if (!vipStatusAfterUpdate
                            && isRightLost(lastVipFeatureCode, currentVipFeatureCode)){
                            onExpire()
                        }
                    }
                }
            } else {
                // No timestamp is stored here, so refreshLocalVip requests again on its next call.
                onFailed(if (action == 4) localVipResposeData.code else 3)
            }
        }
    }

    private class LocalVipErrorCallback(private val onFailed: (Int) -> Unit) :
        Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // Any thrown error maps to code 3, the same code that non-success responses give for
            // actions other than 4.
            onFailed(3)
        }
    }

    /**
     * 在后台线程按action请求本地vip
     */
    private fun requestLocalVip(
        context: Context,
        action: Int,
        bean: RewardGetVipBean? = null,
        onSuccess: () -> Unit = {},
        onFailed: (Int) -> Unit = {},
        onExpire: () -> Unit = {}
    ) {
        AsyncExecutor.executeIo {
            doRequestLocalVip(
                action, bean,
                context, onSuccess,
                onFailed, onExpire
            )
        }
    }

    const val USER_INFO = "user_info"

    /**
     * Written only by LocalVipSuccessCallback and read by refreshLocalVip.
     */
    const val KEY_LAST_TIME_REQUEST_LOCAL_VIP: String = "last_time_request_local_vip"
}
