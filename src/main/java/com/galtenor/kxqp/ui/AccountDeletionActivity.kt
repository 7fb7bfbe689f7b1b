/*
 * Shows the account's name, VIP expiry and crown badge, and lets the user open subscription
 * management or delete the account. The views are filled once in onCreate from VipPrefs and
 * VipStatus; onResume runs a purchase check and opens MainActivity if the VIP flag is gone
 * afterwards. Deletion passes through a confirm dialog to requestAccountDeletion, which posts the
 * stored account name and token on an IO thread and, on a success code, resets purchase state and
 * returns to MainActivity.
 */
package com.galtenor.kxqp.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.meldara.VipPrefs
import app.net.api.ApiClient
import app.util.text.dismissDialogSafely
import app.util.text.gone
import app.util.text.subscribeSafely
import app.util.text.visible
import com.app.main.NoticeDialogUtil
import com.app.ui.dragsort.MainActivity
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.PurchaseManager
import com.galtenor.kxqp.util.VipStatus
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.ui.base.BaseActivity

class AccountDeletionActivity : BaseActivity() {
    /**
     * Assigned in onCreate before initViews runs, since the lookups in initViews read it.
     */
    private lateinit var mContext: android.content.Context

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(com.galtenor.kxqp.main.R.layout.activity_account_deletion)
        initViews()
    }

    private fun initViews() {
        // 设置标题栏
        findViewById<TextView>(R.id.tv_title).setText(com.galtenor.kxqp.main.R.string.account_deletion_title)
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val tvNickName = findViewById<TextView>(R.id.tv_nickname)
        val tvStatus = findViewById<TextView>(R.id.tv_status)
        val ivVipSign = findViewById<ImageView>(R.id.iv_vip_sign)

        // Read once and used for both the status text and the crown, so the two agree within one
        // pass.
        val isVip = VipStatus.isVipAccess(mContext)

        // 显示用户信息
        if (VipPrefs.isVipFlagSet(mContext)) {
            // Reached only with the VIP flag set; without it the name and status views keep
            // whatever the layout gives them.
            val nickname = VipPrefs.getAccountName(mContext)
            // An empty or null name hides the view, and that visibility also feeds the text-size
            // choice further down.
            if (android.text.TextUtils.isEmpty(nickname)) {
                tvNickName.gone()
            } else {
                tvNickName.visible()
                tvNickName.text = nickname
            }

            if (isVip) {
                val expireTime = VipPrefs.getExpireTime(mContext)
                // Zero means no known expiry, so the dashed placeholder is shown instead of a
                // date.
                if (expireTime != 0L) {
                    // The stored value is multiplied by 1000 before formatting as year.month.day,
                    // so it is read in seconds rather than milliseconds.
                    val re =
                        com.galtenor.kxqp.util.CommonUtil.formatTime(
                            "yyyy.MM.dd",
                            (1000 * expireTime)
                        )
                    tvStatus.text =
                        String.format(mContext.getString(com.galtenor.kxqp.main.R.string.expire_on_time), re)
                } else {
                    tvStatus.text =
                        String.format(mContext.getString(com.galtenor.kxqp.main.R.string.expire_on_time), "----.--.--")
                }
            } else {
                tvStatus.setText(com.galtenor.kxqp.main.R.string.status_no_vip)
            }
        }

        // 设置VIP标识
        if (isVip) {
            // Gold crown for active access, silver for expired access, and no crown for neither.
            ivVipSign.visibility = android.view.View.VISIBLE
            ivVipSign.setImageResource(com.galtenor.kxqp.main.R.drawable.crown_gold)
        } else if (VipStatus.isVipExpired(mContext)) {
            ivVipSign.visibility = android.view.View.VISIBLE
            ivVipSign.setImageResource(com.galtenor.kxqp.main.R.drawable.crown_silver)
        } else {
            ivVipSign.visibility = android.view.View.GONE
        }

        // 调整状态文字大小
        if (tvNickName.visibility == android.view.View.GONE && ivVipSign.visibility == android.view.View.GONE) {
            // Only when neither the nickname nor the crown is visible does the status line grow to
            // 18sp; otherwise it stays at 14sp.
            tvStatus.textSize = 18f
        } else {
            tvStatus.textSize = 14f
        }

        // A second tap within 300 ms of the last accepted one is ignored, so a double tap opens a
        // single subscription screen.
        findViewById<TextView>(R.id.tv_sub_manager).setOnClickListener(SubManagerClickListener(300, this))

        findViewById<TextView>(R.id.tv_account_deletion).setOnClickListener {
            // Nothing is sent to the server until the user confirms in the dialog.
            showConfirmDialog(mContext)
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including a return from the subscription screen.
        PurchaseManager.checkPurchaseIfDue(this) {
            // The server's answer may have ended the account (its login state is then reset).
            if (!VipPrefs.isVipFlagSet(mContext)) {
                // Opens MainActivity without finishing this screen.
                val intent = android.content.Intent(mContext, MainActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * The left button only closes the dialog; the right one closes it and then starts the deletion
     * request.
     */
    private fun showConfirmDialog(context: android.content.Context) {
        val dialog = NoticeDialogUtil.DialogBuilder()
            .setTitle(context.getString(com.galtenor.kxqp.main.R.string.account_deletion_title))
            .setContent(context.getString(com.galtenor.kxqp.main.R.string.account_deletion_confrim_dialog_content))
            .setLeftText(context.getString(com.galtenor.kxqp.main.R.string.dialog_obb_cancel))
            .setRightText(context.getString(com.galtenor.kxqp.main.R.string.ok))
            .setButtonListener(object : NoticeDialogUtil.ButtonCallback {
                override fun onLeftClick(dialog: android.app.Dialog) {
                    dialog.dismissDialogSafely()
                }

                override fun onRightClick(dialog: android.app.Dialog) {
                    dialog.dismissDialogSafely()
                    requestAccountDeletion(context)
                }
            }).create(context)
        CommonUtil.showDialog(dialog)
    }

    private fun requestAccountDeletion(context: android.content.Context) {
        // When offline, no request is made and no progress dialog appears; a network-error toast
        // is shown instead.
        if (!NetworkHelper.isAvailable()) {
            ToastHelper.showToastResId(context, com.galtenor.kxqp.main.R.string.obb_download_fetch_config_error_network)
            return
        }

        // Dismissed on the UI thread from both callbacks, so it closes on a success code, a
        // failure code or a thrown error.
        val progressDialog = ProgressDialogManager.getInstance().showProgressTracked(
            mContext, com.galtenor.kxqp.util.ResourceUtil.getString(mContext, com.galtenor.kxqp.main.R.string.uploading), false
        )

        // Both values are read from VipPrefs at the moment of the tap and sent under the keys
        // "gmail" and "purchaseToken".
        val jsonObject = org.json.JSONObject().apply {
            put("gmail", VipPrefs.getAccountName(context))
            put("purchaseToken", VipPrefs.getAccountToken(context))
        }

        AsyncExecutor.executeIo { ApiClient.getQService()
            .deleteAccount(jsonObject)
            .subscribeSafely(
                { responseData: ResponseData<Any?> ->
                    com.galtenor.kxqp.util.LogUtil.info("AccountDeletionActivity", "accountDeletion: onSuccess: responseData = $responseData")
                    runOnUiThread { progressDialog.dismissDialogSafely() }
                    // Only code 1 counts as success; any other code gets the same try-later toast
                    // as a thrown error.
                    if (responseData.code == 1) {
                        // Stored purchase state is reset before MainActivity is opened, so that
                        // screen reads the cleared state.
                        PurchaseManager.resetPurchaseState(context)
                        ToastHelper.showToastResId(context, R.string.account_deletion_success)
                        startActivity(Intent(mContext, MainActivity::class.java))
                    } else {
                        ToastHelper.showToastResId(context, com.galtenor.kxqp.main.R.string.network_error_later)
                    }
                },
                { throwable: Throwable ->
                    com.galtenor.kxqp.util.LogUtil.debug("AccountDeletionActivity", "requestServer: onError: throwable = $throwable")
                    runOnUiThread { progressDialog.dismissDialogSafely() }
                    ToastHelper.showToastResId(context, com.galtenor.kxqp.main.R.string.network_error_later)
                }
            ) }
    }

    companion object
}
