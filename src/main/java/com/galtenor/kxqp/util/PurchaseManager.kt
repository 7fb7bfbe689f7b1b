/*
 * Keeps local VIP purchase state in step with Google Play Billing and with the account server.
 * listenPurchaseUpdates queries the billing client and writes the VIP type, purchase token and
 * order id into VipPrefs, clearing them when no purchase comes back. It then hands the purchase to
 * a caller-supplied callback and passes a second callback through to the billing manager.
 * Restoring runs checkPurchases, then resetPurchaseState, then checkPurchaseWithFallback, then
 * Google sign-in, then a purchase query or the fallback purchase, then
 * PurchaseReporter.acknowledge and finally a server login. Expiry checks go through
 * checkExpireStatus and checkPurchaseIfDue, both gated by the 30-minute window in
 * isLoginRequestDue.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import billing.BillingManager
import billing.BillingUtils
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.top.R
import app.util.text.orDefault
import callback.LoginCallback
import purchase.PurchaseProductIds
import app.manager.ToastHelper
import app.prefs.SpManager
import abtest.ProductCatalog
import purchase.PurchaseReporter
import app.meldara.VipPrefs
import java.util.concurrent.TimeUnit

/**
 * 购买记录管理
 *
 * 负责查询、验证、恢复购买记录，以及处理过期提醒。
 */
object PurchaseManager {

    // ==================== 购买记录查询 ====================

    /**
     * 查询购买记录并保存到本地
     *
     * @param purchaseSupplier 购买记录回调，null 表示未购买或查询失败
     * @param expireListener 过期监听
     */
    private fun listenPurchaseUpdates(
        context: Context,
        purchaseSupplier: (Purchase?) -> Unit,
        expireListener: () -> Unit = { },
    ) {
        val billingManager = BillingManager.instance

        // The first lambda handles the query result; the second is passed through unchanged as
        // expireListener.
        billingManager.queryPurchases(
            { billingResult, purchases ->
                if (BillingUtils.isOk(billingResult)) {
                    // A successful query with no purchase clears the stored VIP type, token and
                    // order id, so values from an earlier purchase do not survive.
                    if (purchases != null) {
                        // The VIP type is derived from the purchase's product id via
                        // ProductCatalog.productTypeCode.
                        VipPrefs.setGoogleVipType(context, ProductCatalog.productTypeCode(PurchaseProductIds.getProductId(purchases)))
                        VipPrefs.setPurchaseToken(context, purchases.purchaseToken)
                        // A null order id is stored as an empty string.
                        VipPrefs.setOrderId(context, purchases.orderId.orDefault(""))
                    } else {
                        VipPrefs.setGoogleVipType(context, 0)
                        VipPrefs.setPurchaseToken(context, null)
                        VipPrefs.setOrderId(context, "")
                    }
                    // saveInfo runs for both a purchase and null, after the prefs have been
                    // updated.
                    PayStatisticUtil.saveInfo(purchases)
                    purchaseSupplier.invoke(purchases)
                } else {
                    // On a failed query the prefs are left as they were, and the caller receives
                    // null, the same value it gets for a successful query with no purchase.
                    purchaseSupplier.invoke(null)
                }
            },
            { expireListener.invoke() }
        )
    }

    // ==================== 过期弹窗 ====================

    /**
     * 在主线程展示会员过期弹窗
     *
     * @param activity 当前 Activity
     */
    private fun showExpireDialog(activity: Activity?) {
        // A null or finishing activity skips the dialog; this check runs on the calling thread,
        // before the post to the main thread.
        if (activity == null || activity.isFinishing) return
        AsyncExecutor.runOnMain { PayDialogUtil.showPayDialog(activity,9) }
    }

    // ==================== 购买恢复 ====================

    /**
     * 恢复/确认购买
     *
     * 完整流程：
     * 1. 重置本地购买状态
     * 2. 未设置 VIP 标记时触发 Google 登录
     * 3. 登录成功后查询购买记录并校验
     */
    fun checkPurchases(
        activity: Activity,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        // Sign-out and local VIP info are cleared before the check, so the result comes only from
        // the fresh sign-in and query.
        resetPurchaseState(activity)
        checkPurchaseWithFallback(activity, null, successCallback, failedCallback)
    }

    /**
     * 未设置 VIP 标记时先登录 Google 账号，再校验购买记录
     *
     * @param fallbackPurchade 回退的购买记录，为 null 时重新查询购买记录
     */
    fun checkPurchaseWithFallback(
        activity: Activity,
        fallbackPurchade: Purchase?,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        // Sign-in, the query and both callbacks run only when the VIP flag is unset.
        if (!VipPrefs.isVipFlagSet(activity)) {
            GoogleSignInHelper.signIn(
                activity,
                successCallback = {
                    if (fallbackPurchade == null) {
                        // Without a fallback purchase, the billing query supplies one and also
                        // refreshes VipPrefs before applyPurchase runs.
                        listenPurchaseUpdates(
                            activity,
                            { purchase -> applyPurchase(activity, successCallback, purchase) },
                        )
                    } else {
                        // A supplied purchase skips the billing query, so VipPrefs is not
                        // rewritten on this path.
                        handlePurchase(activity, fallbackPurchade, successCallback)
                    }
                },
                failedCallback = { failedCallback.invoke() }
            )
        }
    }

    /**
     * 重置购买状态（登出 + 清除本地 VIP 信息）
     */
    fun resetPurchaseState(context: Context) {
        GoogleSignInHelper.signOut2(context)
        VipPrefs.clearVipInfo(context)
    }

    /**
     * 通过账号服务器校验购买记录
     */
    private fun applyPurchase(activity: Activity, successCallback: () -> Unit, purchases: Purchase?) {
        handlePurchase(activity, purchases, successCallback)
    }

    fun handlePurchase(context: Context, purchase: Purchase?, successCallback: () -> Unit = {}) {
        // The server login starts only inside the callback passed to acknowledge, so the purchase
        // is reported before the account is checked.
        PurchaseReporter.acknowledge(context, purchase) { checkPurchase(context, successCallback) }
    }

    // ==================== 会员过期 ====================

    /**
     * 登录服务器校验购买状态
     */
    private fun checkPurchase(context: Context, successCallback: () -> Unit) {
        ZmLoginRequester.login(
            context,
            VipPrefs.getAccountName(context),
            VipPrefs.getUserId(context),
            object : LoginCallback {
                // Only the end of the request is handled.
                override fun onFinished() {
                    successCallback.invoke()
                }
            }
        )
    }

    /**
     * Key in the pay_config preferences that isLoginRequestDue reads as epoch milliseconds.
     */
    private val LAST_REQUEST_LOGIN_TIME = "last_request_login_time"

    /**
     * 查询购买记录并检查会员是否过期（登录请求间隔 30 分钟）
     */
    fun checkExpireStatus(activity: Activity, showExpireDialog: Boolean = true) {
        //超过30分钟时重新请求登录接口
        val needLoginRequested = isLoginRequestDue(activity)

        // needLoginRequested is computed once, before the query, so both callbacks act on the same
        // decision.
        listenPurchaseUpdates(
            activity,
            { purchase -> handleExpiredPurchase(needLoginRequested, activity, showExpireDialog, purchase) },
            {
                // The expiry callback shows the dialog and notifies only when no login is due;
                // when a login is due, handleExpiredPurchase starts the server login instead.
                if (!needLoginRequested) {
                    if (showExpireDialog) {
                        this@PurchaseManager.showExpireDialog(activity)
                    }
                    VipStatus.notifyVipUpdate(activity)
                }
            }
        )
    }

    private fun handleExpiredPurchase(
        needLoginRequested: Boolean,
        activity: Activity,
        showExpireDialog: Boolean,
        purchase: Purchase?) {
        // When no login is due, the purchase is not acted on here; listenPurchaseUpdates has
        // already written it to VipPrefs.
        if (needLoginRequested) {
            PurchaseReporter.acknowledge(activity, purchase) { checkExpiredPurchase(activity, showExpireDialog) }
        }
    }

    /**
     * 服务端校验购买过期情况
     */
    private fun checkExpiredPurchase(activity: Activity, showExpireDialog: Boolean) {
        // Only onVipChanged and onReLoginRequired are overridden, so other login outcomes produce
        // no UI.
        ZmLoginRequester.login(activity, VipPrefs.getAccountName(activity), VipPrefs.getUserId(activity), object : LoginCallback {
            override fun onVipChanged() {
                if (showExpireDialog) {
                    this@PurchaseManager.showExpireDialog(activity)
                }
                VipStatus.notifyVipUpdate(activity)
            }

            override fun onReLoginRequired() {
                // The toast appears only when dialogs are allowed and the activity is not
                // finishing.
                if (showExpireDialog && !activity.isFinishing) {
                    ToastHelper.showToastResId(activity, R.string.google_account_switch_devices)
                }
            }
        })
    }

    /**
     * 距上次请求登录超过 30 分钟时重新请求登录，校验通过后回调
     */
    fun checkPurchaseIfDue(activity: Activity, callback: () -> Unit) {
        val isLoginRequestDue = isLoginRequestDue(activity)
        // Inside the 30-minute window nothing happens and callback is never invoked, so callers
        // must not depend on it running.
        if (isLoginRequestDue) {
            ZmLoginRequester.login(
                activity,
                VipPrefs.getAccountName(activity),
                VipPrefs.getUserId(activity),
                object : LoginCallback {
                    override fun onFinished() {
                        callback.invoke()
                    }
                }
            )
        }
    }

    private fun isLoginRequestDue(activity: Activity): Boolean {
        val spTime = SpManager.getSpLong(activity, "pay_config", LAST_REQUEST_LOGIN_TIME, 0L)
        val currentTime = System.currentTimeMillis()
        // A stored 0 gives the full epoch offset, so the first check is always due; abs also
        // counts a stored time in the future as elapsed.
        val count = Math.abs(currentTime - spTime)
        val north = TimeUnit.MINUTES.toMillis(30)
        //距上次请求登录超过30分钟时重新登录
        val lPerRequestTime = TimeUnit.MILLISECONDS.toMillis(count)
        // Example: a request 29 minutes ago gives 1,740,000 ms, below 1,800,000 ms, so the result
        // is false; exactly 30 minutes gives true because the test is >=.
        val shouldCheckLogin = lPerRequestTime >= north
        return shouldCheckLogin
    }
}
