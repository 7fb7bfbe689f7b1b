/*
 * Runs one permission flow per launch. createIntent parks a config in a static map and passes only
 * its key; onCreate reads it back, registers both result launchers, and either dispatches a dialog
 * or reports onNotNeedRequest. Dialog callbacks finish, open app settings or request runtime
 * permissions. Both launchers return to checkPermissionStatus, which reports a grant or a refusal
 * or dispatches again. The map entry is dropped in onDestroy once the activity is finishing.
 */
package com.galtenor.kxqp.permission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.galtenor.kxqp.util.PermissionUtils
import app.manager.PlatformBridge
import app.util.text.orDefault

class PrActivity : ComponentActivity() {

    companion object {
        /**
         * Configs stay in this in-memory map and only their millisecond key travels in the Intent.
         * A second config created in the same millisecond takes the next free key.
         */
        private val pendingConfigs = HashMap<Long, PrConfig>()

        fun fromIntent(intent: Intent): PrConfig {
            val key = intent.getLongExtra("time_stamp", 0)
            // Each entry stays until its activity finishes, so a recreated activity reads it again.
            // A missing or released key, such as 0 when the extra is absent, yields a default
            // built config.
            return pendingConfigs[key].orDefault(PrConfig.Builder().build())
        }

        fun createIntent(context: Context, config: PrConfig): Intent {
            val intent = Intent(context, PrActivity::class.java)
            var key = System.currentTimeMillis()
            // Example: two configs created at millisecond 1000 get keys 1000 and 1001.
            while (pendingConfigs.containsKey(key)) key++
            intent.putExtra("time_stamp", key)
            pendingConfigs[key] = config
            return intent
        }

        fun launch(context: Context, config: PrConfig) {
            context.startActivity(createIntent(context, config))
        }
    }

    private lateinit var mContext: Context

    private lateinit var mConfig: PrConfig

    private lateinit var mPermissionResultLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var mActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Set in onCreate from isSpecialRequest, so after a direct request the first failed status
     * check falls back to the dialog once.
     */
    private var firstAttempt = false
    /**
     * Set in onDestroy, where both launchers are unregistered; dialog callbacks arriving later
     * then finish instead of using the launchers.
     */
    private var destroyed = false

    private fun createCallback(setting: Boolean): PermissionDialogs.Callback {
        return object : PermissionDialogs.Callback() {
            /**
             * Confirm and dismiss only report to the config callback and close the activity.
             */
            override fun onConfirm() {
                mConfig.callback.onDialogCanceled()
                finish()
            }

            override fun onDismiss() {
                mConfig.callback.onDialogBack()
                finish()
            }

            override fun onReject() {
                // setting chooses the app settings page over the runtime request; the settings
                // result also returns through checkPermissionStatus.
                if (setting) {
                    if (!destroyed) {
                        PermissionUtils.openAppSettings(this@PrActivity, mActivityResultLauncher)
                        return
                    }

                    finish()
                } else {
                    requestPermissions()
                }
            }
        }
    }

    private fun checkPermissionStatus() {
        // statusSupplier decides success. The optional package notification runs before onGrant,
        // and any exception it throws is only printed.
        if (mConfig.statusSupplier.invoke(mContext)) {
            if (mConfig.isKillGms) {
                setGmsPackage()
            }
            mConfig.callback.onGrant()
        } else {
            // Both re-dispatch branches return without finishing, so the activity stays open for
            // the next dialog. With isResumeCheck this repeats after every failed check until the
            // user confirms or dismisses.
            if (firstAttempt) {
                firstAttempt = false
                dispatchRequest(false)
                return
            } else if (mConfig.isResumeCheck) {
                dispatchRequest(false)
                return
            }
            mConfig.callback.onRefuse()
        }
        finish()
    }

    private fun setGmsPackage() {
        try {
            PlatformBridge.getInstance().notifyPackage(mConfig.uid, "com.google.android.gms")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestPermissions() {
        if (!destroyed) {
            PermissionUtils.requestPermissions(mContext, mPermissionResultLauncher, mConfig.permissions)
        } else {
            finish()
        }
    }

    /**
     * 按配置的模式分发：1、4 弹出说明框；2、3 已授权时弹出特殊框，否则弹出标准框；5、6 按 key 弹框
     */
    private fun dispatchRequest(isSpecialRequest: Boolean) {
        when (mConfig.index) {
            1, 4 -> {
                // A special request skips the explanation dialog and asks for the permissions at
                // once.
                if (isSpecialRequest) {
                    requestPermissions()
                } else if (mConfig.index == 1) {
                    // If all permissions are already held, the dialog's reject action opens app
                    // settings; otherwise it requests the permissions.
                    PermissionDialogs.showStoragePermissionDialog(
                        this,
                        createCallback(PermissionUtils.hasAllPermissions(this, mConfig.permissions))
                    )
                } else {
                    PermissionDialogs.showNotificationPermissionDialog(
                        this,
                        createCallback(PermissionUtils.hasAllPermissions(this, mConfig.permissions))
                    )
                }
            }
            2, 3 -> {
                if (PermissionUtils.hasAllPermissions(this, mConfig.permissions)) {
                    PermissionDialogs.showJumpPermissionDialog(this, mConfig, createCallback(true))
                } else if (mConfig.isNotShowGuide) {
                    requestPermissions()
                } else {
                    PermissionDialogs.showPermissionDialog(this, mConfig, createCallback(false))
                }
            }
            5, 6 -> {
                // Only mode 6 sends reject to app settings; mode 5 requests the runtime
                // permissions.
                PermissionDialogs.showActiveNotificationDialog(
                    this,
                    mConfig.packageName,
                    createCallback(mConfig.index == 6)
                )
            }
            else -> {
                // Any other index closes the activity and reports that no request was needed.
                finish()
                mConfig.callback.onNotNeedRequest()
            }
        }
    }

    private fun registerLaunchers() {
        // Registration happens in onCreate because the Activity Result API does not allow
        // registering once the activity is started.
        mPermissionResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            checkPermissionStatus()
        }
        mActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkPermissionStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mConfig = fromIntent(intent)

        registerLaunchers()
        // The launchers are registered above first, because the dispatched dialog's callbacks can
        // use them.
        if (PermissionRequester.needsRequest(mContext, mConfig)) {
            firstAttempt = mConfig.isSpecialRequest
            dispatchRequest(firstAttempt)
        } else {
            mConfig.callback.onNotNeedRequest()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        // Removal reads the same key extra that createIntent stored.
        if (isFinishing) {
            pendingConfigs.remove(intent.getLongExtra("time_stamp", 0))
        }

        mPermissionResultLauncher.unregister()
        mActivityResultLauncher.unregister()
    }
}
