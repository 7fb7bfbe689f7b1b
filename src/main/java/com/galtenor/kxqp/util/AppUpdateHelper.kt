/*
 * Decides when to offer an app update and shows the update dialog. Update state lives in the
 * "app_update_config" preferences, and each key holds the build's own version code, so a flag only
 * counts for the build that wrote it. checkToShowUpdateDialog waits on an IO thread, then asks the
 * server and rewrites those flags. checkAndShow reads the stored flags directly. Both paths reach
 * checkForUpdate, which asks Play Core for update info and shows the dialog on the main thread. In
 * the dialog, one action starts an immediate in-app update or falls back to the app store.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.Log
import androidx.annotation.ChecksSdkIntAtLeast
import app.net.api.ApiClient
import base.BaseVersionStore
import app.prefs.SpManager
import app.manager.AppStoreNavigator
import app.util.text.subscribeSafely
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.UpdateInfo
import com.galtenor.kxqp.top.R
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.tellatia.l6v.dragsort.CustomDialog
import io.reactivex.functions.Consumer
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * 应用升级管理器
 * 使用 Google Play Core API 来检查和更新内部版本
 * 如果不支持内部应用更新，则回退到应用商店更新
 */
class AppUpdateHelper private constructor() {

    /**
     * Created on first use by fetchUpdateInfo or startUpdateFlow, from whichever activity arrives
     * first, and reused after that.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Read once when the singleton is built. The flag checks and the availability check all
     * compare against this value.
     */
    private val currentVersionCode: Int = BaseVersionStore.getVersionCode(DataStore.getInstance())

    companion object {
        // Kotlin's default lazy is synchronized, so concurrent getInstance calls share one helper.
        private val lazyInstance = lazy { AppUpdateHelper() }
        fun getInstance(): AppUpdateHelper = lazyInstance.value
    }

    // ===== Play Core 内部版本更新 =====

    private fun requestUpdateInfo(
        activity: Activity,
        successListener: OnSuccessListener<AppUpdateInfo>,
        failureListener: OnFailureListener
    ) {
        // Success and failure listeners are passed on in swapped order to match fetchUpdateInfo's
        // parameters. They then fire from the Play Core task.
        AsyncExecutor.executeIo { fetchUpdateInfo(activity, failureListener, successListener) }
    }

    // ===== 版本状态检查 =====

    private fun isForceUpdateVersion(context: Context): Boolean {
        // A missing key reads as 0. A value written by another build does not match. For example,
        // stored 41 against current 42 gives false, so the flags clear when the version changes.
        return SpManager.getSpLong(context, "app_update_config", "force_version_code", 0L) == currentVersionCode.toLong()
    }

    private fun isUpdateVersion(context: Context): Boolean {
        return SpManager.getSpLong(context, "app_update_config", "update_version_code", 0L) == currentVersionCode.toLong()
    }

    private fun isNotRemindVersion(context: Context): Boolean {
        return SpManager.getSpLong(context, "app_update_config", "not_remind_version_code", 0L) == currentVersionCode.toLong()
    }

    // ===== 更新弹窗检查 =====

    private fun isUpdateDue(activity: Activity): Boolean {
        val isForceUpdate = isForceUpdateVersion(activity)
        val isUpdate = isUpdateVersion(activity)
        val isNotRemindUpdate = isNotRemindVersion(activity)
        "checkToShowUpdateDialogAndRequest: update = $isUpdate neverMind = $isNotRemindUpdate forceUpdate = $isForceUpdate"
        // Equivalent to force || (update && !notRemind). For example, force=false, update=true,
        // notRemind=true gives false. A force flag overrides a not-remind choice.
        return !(!isForceUpdate && (!isUpdate || isNotRemindUpdate))
    }

    /**
     * The cached pass, run by the home screen on resume: returns true when it shows the dialog.
     */
    fun checkAndShow(activity: Activity): Boolean {
        // When this returns true, the dialog request has only been queued, because checkForUpdate
        // finishes asynchronously.
        val toShowUpdate = isUpdateDue(activity)

        if (toShowUpdate) {
            checkForUpdate(activity, isForceUpdate = isForceUpdateVersion(activity))
        }
        return toShowUpdate
    }

    private fun checkAndShowUpdateDialog(activity: Activity) {
        val isNotRemindUpdate = isNotRemindVersion(activity)
        // The home screen's resume check (checkAndShow) already showed what the stored flags call
        // for, so this start check only refreshes them.
        val toShowUpdate = isUpdateDue(activity)

        // 等待2秒后再请求更新信息
        runBlocking {
            // Runs on the IO thread started by checkToShowUpdateDialog and holds that thread for
            // two seconds before the server request.
            delay(2000)
        }

        // The server response goes to UpdateCheckCallback with the flags read before the wait.
        // Errors go to UpdateCheckErrorCallback, which only builds a string.
        subscribeSafely(
            ApiClient.defaultService.getUpdateInfo(JSONObject()),
            UpdateCheckCallback(activity, this@AppUpdateHelper, toShowUpdate, isNotRemindUpdate),
            UpdateCheckErrorCallback
        )
    }

    private fun showUpdateDialog(
        activity: Activity,
        isForceUpdate: Boolean,
        appUpdateInfo: AppUpdateInfo?
    ) {
        // Captured by both the checkbox listener and the dismiss listener. The choice is persisted
        // only when the dialog closes.
        var notRemind = false
        val currentDialog = CustomDialog.Builder()
            .setTitle(ResourceUtil.getFormattedStringRes(activity, R.string.update_dialog_title, R.string.da_app_name))
            .setMessage(ResourceUtil.getFormattedStringRes(activity, R.string.update_dialog_content, R.string.da_app_name))
            .setLeftAligned(true)
            .setLeftText(
                ResourceUtil.getString(activity, if (isForceUpdate) R.string.update_dialog_exit else R.string.update_dialog_no_thanks)
            )
            .setRightText(ResourceUtil.getString(activity, R.string.update_dialog_update))
            .setShowCheckBox(!isForceUpdate)
            .setCheckBoxText(ResourceUtil.getString(activity, R.string.update_dialog_no_prompt))
            .setCheckListener { isChecked: Boolean ->
                "onCheckedChanged: checked = $isChecked"
                notRemind = isChecked
            }
            .setActionListener(UpdateDialogListener(isForceUpdate, activity, this, appUpdateInfo))
            .setOnDismissListener(DialogInterface.OnDismissListener {
                // Storing the current version code makes isNotRemindVersion true for this build
                // only. A forced dialog never records it, and its checkbox is hidden anyway.
                if (!isForceUpdate && notRemind) {
                    SpManager.putSpLong(activity, "app_update_config", "not_remind_version_code", currentVersionCode.toLong())
                }
            })
            .show(activity)
        // If show returns null, these settings and showDialog are skipped. A forced dialog cannot
        // be closed by back or by an outside touch.
        currentDialog?.apply {
            setCanceledOnTouchOutside(!isForceUpdate)
            setCancelable(!isForceUpdate)
            CommonUtil.showDialog(this)
        }
    }

    private fun startUpdateFlow(activity: Activity, appUpdateInfo: AppUpdateInfo): Boolean {
        // Same lazy creation as in fetchUpdateInfo, so whichever path runs first creates the
        // manager.
        if (!::appUpdateManager.isInitialized) {
            appUpdateManager = AppUpdateManagerFactory.create(activity)
        }

        return try {
            // Request code handed to Play Core's startUpdateFlowForResult with the IMMEDIATE
            // update type.
            val request = 1001
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.IMMEDIATE,
                activity,
                request
            )
            true
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            Log.e("UpdateUtil", "startUpdateFlowForResult: ", throwable)
            false
        }
    }

    private fun startUpdateFlowOrFallback(activity: Activity, appUpdateInfo: AppUpdateInfo?) {
        // The store opens in three cases: the info is null, the info shows no newer version, or
        // startUpdateFlow returns false after an exception.
        if (isInAppUpdateSupported() && appUpdateInfo != null && isUpdateAvailable(appUpdateInfo)) {
            if (startUpdateFlow(activity, appUpdateInfo)) return
        }
        AppStoreNavigator.openAppStore(activity)
    }

    // ===== 版本比较 =====

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    private fun isInAppUpdateSupported(): Boolean = true

    /**
     * Requires both Play's UPDATE_AVAILABLE state and a strictly higher available version code.
     * For example, 42 available against current 42 gives false.
     */
    private fun isUpdateAvailable(appUpdateInfo: AppUpdateInfo?): Boolean {
        return appUpdateInfo != null &&
                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.availableVersionCode() > currentVersionCode
    }

    private fun checkForUpdate(activity: Activity, isForceUpdate: Boolean) {
        if (isInAppUpdateSupported()) {
            // Every outcome shows a dialog. With available info, the dialog carries it. With no
            // update available or a failed request, it carries null, so its update action goes to
            // the app store.
            requestUpdateInfo(
                activity,
                successListener = { appUpdateInfo: AppUpdateInfo ->
                    if (isUpdateAvailable(appUpdateInfo)) {
                        AsyncExecutor.runOnMain { showDialogForInfo(activity, isForceUpdate, appUpdateInfo) }
                    } else {
                        AsyncExecutor.runOnMain { showDialogWithoutInfo(activity, isForceUpdate) }
                    }
                },
                failureListener = { it: Exception ->
                    AsyncExecutor.runOnMain { retryShowDialog(activity, isForceUpdate) }
                }
            )
        } else {
            AsyncExecutor.runOnMain { fallbackShowDialog(activity, isForceUpdate) }
        }
    }

    // ===== 链式辅助方法 =====

    private fun fetchUpdateInfo(
        activity: Activity,
        onFailureListener: OnFailureListener,
        onSuccessListener: OnSuccessListener<AppUpdateInfo>
    ) {
        // The task's listeners are registered without an executor, so Play Core delivers them on
        // its default thread. Callers therefore hop to the main thread themselves.
        if (!::appUpdateManager.isInitialized) {
            appUpdateManager = AppUpdateManagerFactory.create(activity)
        }
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask
            .addOnSuccessListener { appUpdateInfo -> dispatchUpdateInfo(onSuccessListener, appUpdateInfo) }
            .addOnFailureListener(onFailureListener)
    }

    private fun dispatchUpdateInfo(
        onSuccessListener: OnSuccessListener<AppUpdateInfo>,
        appUpdateInfo: AppUpdateInfo
    ) {
        "checkAvailableVersion onSuccess: appUpdateInfo = $appUpdateInfo"
        onSuccessListener.onSuccess(appUpdateInfo)
    }

    private fun showDialogForInfo(
        activity: Activity,
        isForceUpdate: Boolean,
        appUpdateInfo: AppUpdateInfo
    ) {
        showUpdateDialog(activity, isForceUpdate, appUpdateInfo)
    }

    private fun showDialogWithoutInfo(activity: Activity, isForceUpdate: Boolean) {
        showUpdateDialog(activity, isForceUpdate, null)
    }

    private fun retryShowDialog(activity: Activity, isForceUpdate: Boolean) {
        showUpdateDialog(activity, isForceUpdate, null)
    }

    private fun fallbackShowDialog(activity: Activity, isForceUpdate: Boolean) {
        showUpdateDialog(activity, isForceUpdate, null)
    }

    // ===== 外部入口 =====

    fun checkToShowUpdateDialog(activity: Activity) {
        AsyncExecutor.executeIo { checkAndShowUpdateDialog(activity) }
    }

    // ===== 内部类 =====

    /**
     * 更新检查回调
     */
    private class UpdateCheckCallback(
        private val activity: Activity,
        private val helper: AppUpdateHelper,
        private val toShowUpdate: Boolean,
        private val isNotRemindUpdate: Boolean
    ) : Consumer<ResponseData<UpdateInfo>> {
        override fun accept(responseData: ResponseData<UpdateInfo>) {
            "checkToShowUpdateDialogAndRequest: onSuccess: responseData = $responseData"
            // Any code other than 1 returns without touching the stored flags.
            if (responseData.code != 1) return
            val updateInfo = responseData.data
            if (updateInfo != null) {
                // Server data marks this build as needing an update. forceUpdate then sets or
                // clears the force flag for it.
                SpManager.putSpLong(activity, "app_update_config", "update_version_code", helper.currentVersionCode.toLong())
                val isForceUpdate = updateInfo.forceUpdate
                if (isForceUpdate) {
                    SpManager.putSpLong(activity, "app_update_config", "force_version_code", helper.currentVersionCode.toLong())
                } else {
                    SpManager.removeSpValue(activity, "app_update_config", "force_version_code")
                }
                // The dialog opens here only if the pre-wait flags did not already call for it and
                // the user has not opted out for this build. This avoids a second dialog after
                // checkAndShow.
                if (!toShowUpdate && !isNotRemindUpdate) {
                    helper.checkForUpdate(activity, isForceUpdate)
                }
            } else {
                // With no update data, both flags are cleared, so isUpdateDue becomes false unless
                // they are written again. The not-remind flag is kept.
                SpManager.removeSpValue(activity, "app_update_config", "force_version_code")
                SpManager.removeSpValue(activity, "app_update_config", "update_version_code")
            }
        }
    }

    /**
     * 更新检查错误回调
     */
    private object UpdateCheckErrorCallback : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            "checkToShowUpdateDialogAndRequest: onError: throwable = $throwable"
        }
    }

    /**
     * Update dialog button actions.
     */
    private class UpdateDialogListener(
        private val isForceUpdate: Boolean,
        private val activity: Activity,
        private val helper: AppUpdateHelper,
        private val appUpdateInfo: AppUpdateInfo?
    ) : CustomDialog.ActionListener {
        override fun onPositive(dialog: Dialog) {
            // This action always closes the dialog, and for a forced update it also finishes the
            // activity.
            CommonUtil.dismissDialog(dialog)
            if (isForceUpdate) {
                activity.finish()
            }
        }

        override fun onNegative(dialog: Dialog) {
            // A forced dialog stays open while the update flow or the store opens.
            if (!isForceUpdate) {
                CommonUtil.dismissDialog(dialog)
            }
            helper.startUpdateFlowOrFallback(activity, appUpdateInfo)
        }
    }
}
