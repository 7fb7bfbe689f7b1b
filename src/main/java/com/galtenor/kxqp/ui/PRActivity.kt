/*
 * Runs a runtime-permission request for a PermissionConfig that createIntent hands over in memory,
 * keyed by a timestamp extra. onCreate takes the config, registers both result launchers and
 * either skips or calls checkAndRequestPermissions. That method shows a dialog or asks directly,
 * depending on whether the target package is this app. Every permission or settings result comes
 * back to handlePermissions. That method re-checks the grants and then finishes with a callback or
 * loops back to ask again. onDestroy puts the config back on a configuration change, so the
 * recreated instance's takeConfig finds it.
 */
package com.galtenor.kxqp.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.galtenor.kxqp.bean.PermissionConfig
import com.galtenor.kxqp.util.PermissionUtils
import com.galtenor.kxqp.util.VersionUtils
import com.platform.virtual.core.PermissionDialog
import com.platform.virtual.core.VirtualAppManager

/**
 * 权限请求的Activity。
 * 创建该Activity时必须通过 [createIntent] 方法创建Intent。
 */
class PRActivity : ComponentActivity() {

    companion object {
        /**
         * Shared by every instance. Entries are added by createIntent and by onDestroy on a
         * configuration change, and removed by takeConfig.
         */
        private val pendingConfigs: MutableMap<Long, PermissionConfig> = HashMap()

        /**
         * 创建 [PRActivity] 的Intent。
         */
        fun createIntent(context: Context?, config: PermissionConfig): Intent {
            val intent = Intent(context, PRActivity::class.java)
            // The millisecond timestamp, moved past any key still pending, serves as both the extra
            // and the map key, so the Intent carries only a long.
            var timestamp = System.currentTimeMillis()
            while (pendingConfigs.containsKey(timestamp)) timestamp++
            intent.putExtra("time_stamp", timestamp)
            // 配置对象保存在内存中，以时间戳为键传递给Activity。
            pendingConfigs[timestamp] = config
            return intent
        }

        fun takeConfig(intent: Intent): PermissionConfig {
            // The entry is removed, so a second call for the same key returns a fresh
            // PermissionConfig. The same happens for an Intent whose extra is missing, which reads
            // as key 0.
            return pendingConfigs.remove(intent.getLongExtra("time_stamp", 0L)) ?: PermissionConfig()
        }
    }

    private lateinit var config: PermissionConfig
    private lateinit var context: Context
    /**
     * Used for every direct permission request, whether from a dialog confirm or without a dialog.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Carries the return from the app settings screen, after which grants are checked again.
     */
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this

        config = takeConfig(intent)

        // Registration happens in onCreate because ActivityResult launchers must be registered
        // before the activity reaches STARTED.
        registerLaunchers()

        if (config.needRequest) {
            checkAndRequestPermissions()
        } else {
            // With needRequest false, nothing is checked, and the caller only hears onSkipped.
            config.callback.onSkipped()
            finish()
        }
    }

    private fun registerLaunchers() {
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The result map is ignored. handlePermissions asks PermissionUtils for the current
            // grant state instead.
            handlePermissions(config.permissions)
        }
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handlePermissions(config.permissions)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isChangingConfigurations) {
            // Re-stores the config under the same key so the recreated activity's takeConfig gets
            // it back. Without this, the new instance would fall back to a default config.
            pendingConfigs[intent.getLongExtra("time_stamp", 0L)] = config
        }
        permissionLauncher.unregister()
        activityLauncher.unregister()
    }

    /**
     * 处理权限。权限授权的回调。
     */
    private fun handlePermissions(permissions: Array<String>) {
        if (PermissionUtils.hasPermissions(context, permissions)) {
            // Enabling the services package happens before onGranted, so the callback runs after
            // that attempt.
            if (config.needEnableGms) {
                enableGms()
            }
            config.callback.onGranted()
            finish()
        } else if (config.requestDirectly) {
            // Clearing the flag means requestDirectly gives one plain system prompt. If that is
            // denied, the next pass shows a dialog instead of asking directly again.
            config.requestDirectly = false
            checkAndRequestPermissions()
        } else if (config.retryOnDenied) {
            // Each denial brings the dialog back. The loop ends only through a grant or the
            // dialog's cancel or close.
            checkAndRequestPermissions()
        } else {
            config.callback.onDenied()
            finish()
        }
    }

    /**
     * 检查权限的，完成了权限检查和请求的逻辑。
     */
    private fun checkAndRequestPermissions() {
        // For this app's own package, the generic dialogs are used. For any other target, the
        // dialogs that take the config are used.
        if (context.packageName == config.targetPackage) {
            if (config.requestDirectly) {
                PermissionUtils.requestPermissions(context, permissionLauncher, config.permissions)
            } else {
                // On Tiramisu or above, a request that includes POST_NOTIFICATIONS gets the
                // notification-specific dialog.
                if (VersionUtils.isTiramisuOrAbove() &&
                    config.permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                    PermissionDialog.showNotificationDialog(
                        this,
                        if (PermissionUtils.shouldOpenSettings(this, *config.permissions)) {
                            createSettingsCallback()
                        } else {
                            createPermissionCallback()
                        }
                    )
                } else {
                    PermissionDialog.showPermissionDialog(
                        this,
                        if (PermissionUtils.shouldOpenSettings(this, *config.permissions)) {
                            createSettingsCallback()
                        } else {
                            createPermissionCallback()
                        }
                    )
                }
            }
        } else {
            if (PermissionUtils.shouldOpenSettings(this, *config.permissions)) {
                PermissionDialog.showAppSettingsDialog(this, config, createSettingsCallback())
            } else {
                // requestWithoutDialog goes straight to the system prompt, but only when settings
                // are not needed.
                if (config.requestWithoutDialog) {
                    PermissionUtils.requestPermissions(context, permissionLauncher, config.permissions)
                } else {
                    PermissionDialog.showAppPermissionDialog(this, config, createPermissionCallback())
                }
            }
        }
    }

    /**
     * 创建请求权限的弹窗回调。
     */
    private fun createPermissionCallback(): PermissionDialog.Callback {
        return object : PermissionDialog.Callback {
            override fun onConfirm() {
                // The outcome returns through permissionLauncher to handlePermissions. Cancel and
                // close end the activity with the matching callback instead.
                PermissionUtils.requestPermissions(context, permissionLauncher, config.permissions)
            }

            override fun onCancel() {
                config.callback.onCancel()
                finish()
            }

            override fun onClose() {
                config.callback.onClose()
                finish()
            }
        }
    }

    /**
     * 创建跳转系统设置的弹窗回调。
     */
    private fun createSettingsCallback(): PermissionDialog.Callback {
        return object : PermissionDialog.Callback {
            override fun onConfirm() {
                PermissionUtils.openAppSettings(this@PRActivity, activityLauncher)
            }

            override fun onCancel() {
                config.callback.onCancel()
                finish()
            }

            override fun onClose() {
                config.callback.onClose()
                finish()
            }
        }
    }

    /**
     * 启用谷歌服务包。
     */
    private fun enableGms() {
        try {
            val helper = VirtualAppManager.getInstance()
            // Any exception is printed and swallowed, so onGranted still follows a failed enable.
            helper.enableApp(config.userId, "com.google.android.gms")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
