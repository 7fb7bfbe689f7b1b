/*
 * Decides whether to show a permission popup, then launches PrActivity with a PrConfig built from
 * a lazily created list of template builders. A template is found by its mode number, or, for
 * per-package phone-state checks, by mode 3 plus a package name. build() copies the template, so
 * the stored ones stay unchanged. needsRequest checks granted permissions, a stored never-mind
 * flag or a status supplier, and requestPermission adds a backoff kept in the permission_config
 * preferences. Results reach the caller through a PrResultCallback or an onNext/onCancel pair, and
 * analytics events record each show, grant and cancel.
 */
package com.galtenor.kxqp.permission

import app.bi.EventTracker
import android.Manifest
import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.PermissionUtils
import com.galtenor.kxqp.util.SdkVersionChecks
import launcher.AppSettingsLauncherProvider
import app.prefs.SpManager
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * layered request：
 * 1、instagram, facebook, fbm and lords mobile need phone state
 * 2、notification or storage related
 */
object PermissionRequester {

    /**
     * Built once on first access, so the API-level branch below is chosen then and kept for the
     * life of the process.
     */
    private val permissionConfigs by lazy {
        createPermissionConfigs()
    }

    private fun createPermissionConfigs(): List<PrConfig.Builder> {
        // Shared template for the per-package entries; each add takes a copy(), so setting a
        // package name on one entry leaves the others alone.
        val basePublicBuilder = PrConfig.Builder()
            .setPermissions(Manifest.permission.READ_PHONE_STATE)
            .setKillGms(true)
            .setMode(3)

        return mutableListOf<PrConfig.Builder>().apply {
            // to add others permission config
            add(basePublicBuilder.copy().setPackageName("com.instagram.android"))
            add(basePublicBuilder.copy().setPackageName("com.facebook.katana"))
            add(basePublicBuilder.copy().setPackageName("com.facebook.orca"))
            add(basePublicBuilder.copy().setPackageName("com.igg.android.lordsmobile"))

            // On API 33+ the list holds modes 3, 4 and 5, and below it modes 3, 1 and 6; callers
            // pick modes with the same API test, so their lookups match.
            if (SdkVersionChecks.isAtLeastApi33()) {
                val basedPostNotificationBuilder = PrConfig.Builder()
                    .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                    .setPackageName("com.galtenor.multiaccounts")
                add(basedPostNotificationBuilder.copy().setMode(4))
                add(basedPostNotificationBuilder.copy().setMode(5))
            } else {
                add(PrConfig.Builder()
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setMode(1)
                    .setPackageName("com.galtenor.multiaccounts")
                )

                // This entry has no permissions, so needsRequest asks checkStatusSupplier instead
                // of checking permissions.
                add(
                    PrConfig.Builder()
                        .setStatusSupplier { checkStatusSupplier(it) }
                        .setMode(6)
                )
            }
        }.toList()
    }

    private fun checkStatusSupplier(context: Context): Boolean {
        // With no provider instance this returns true, which means no request is needed.
        return AppSettingsLauncherProvider.instance.get()?.isResolvable(context) ?: true
    }

    private fun dispatchResult(
        onCancel: () -> Unit,
        onNext: () -> Unit,
        result: PrConfig.PrResult
    ) {
        // Only DIALOG_BACK counts as cancel; every other result, including REFUSE and
        // DIALOG_CANCELED, goes on to onNext.
        if (result.isDialogBack) {
            onCancel()
        } else {
            onNext()
        }
    }

    /**
     * Returns the decision together with the count read before this call; a true decision saves
     * the current time and increments the count at once, so every call that returns true uses up
     * one attempt.
     */
    private fun checkRequestTimeLimit(context: Context, mode: Int): CheckTimeResult {
        var ret = false
        val countKey: String
        val lastKey: String
        if (mode == 4) {
            // Mode 4 is also held back for a day after DataStore's last popup time; this return
            // leaves the counters untouched and reports count 0, so isFirstRequest is false.
            if (abs(System.currentTimeMillis() - DataStore.getLastPopupTime()) < TimeUnit.DAYS.toMillis(1)) {
                return CheckTimeResult(false, 0)
            }
            countKey = "check_storage_permission_count"
            lastKey = "check_storage_permission_last_time"
        } else {
            countKey = "check_post_notifications_count"
            lastKey = "check_post_notifications_last_time"
        }
        val reCheckCount = SpManager.getSpInt(context, "permission_config", countKey, 1)
        val lastCheckTimeStamp =
            SpManager.getSpLong(context, "permission_config", lastKey, 0)
        // 1st request at once, 2nd after 1 day, from the 3rd on after 7 days
        ret = if (1 == reCheckCount) {
            true
        } else if (reCheckCount >= 3) {
            // abs turns a stored time in the future, for example after a clock change, into a
            // positive gap.
            abs(System.currentTimeMillis() - lastCheckTimeStamp) >= TimeUnit.DAYS.toMillis(7)
        } else {
            // Example: a stored count of 1 passes and becomes 2. With count 2, a call half a day
            // later fails and one a full day later passes and stores 3. From then on each popup
            // waits 7 days. A count below 1 passes at once.
            reCheckCount != 2 || abs(System.currentTimeMillis() - lastCheckTimeStamp) >= TimeUnit.DAYS.toMillis(
                1
            )
        }
        if (ret) {
            SpManager.putSpLong(
                context,
                "permission_config",
                lastKey,
                System.currentTimeMillis()
            )
            SpManager.putSpInt(context, "permission_config", countKey, reCheckCount + 1)
        }
        return CheckTimeResult(ret, reCheckCount)
    }

    /**
     * request the notification (API 33+) or storage permission popup,
     * limited by [checkRequestTimeLimit]
     */
    @JvmStatic
    fun requestPermission(context: Context, callback: PrResultCallback) {
        val mode = if (SdkVersionChecks.isAtLeastApi33()) {
            4
        } else {
            1
        }

        // Used only for the need check and the event parameters; the launched config is built
        // separately with the callback.
        val requestConfig = buildConfigByMode(mode)
        if (needsRequest(context, requestConfig)) {
            // The limit is checked only once a request is known to be needed, because a true
            // result already counts as an attempt.
            val checkResult = checkRequestTimeLimit(context, mode)
            "checkSelfPermission: result = $checkResult"
            if (checkResult.shouldRequest()) {
                // isSpecialRequest is true only when the stored count was 1.
                PrActivity.launch(
                    context,
                    findConfigByMode(mode).build(
                        isSpecialRequest = checkResult.isFirstRequest(),
                        callback = {
                            onPermissionResult(callback, requestConfig, it)
                        })
                )
                EventTracker.trackEvent(
                    "da_mainpage_show_permission_popup",
                    { showPopupParams(requestConfig) },
                )
            } else {
                callback.onNotNow()
            }
        } else {
            callback.onNotNeedRequest()
        }
    }

    private fun onPermissionResult(
        callback: PrResultCallback,
        config: PrConfig,
        result: PrConfig.PrResult
    ) {
        // NOT_NEED_REQUEST and NOT_NOW log no event, and the callback runs afterwards for every
        // result.
        if (result.isGrant) {
            EventTracker.trackEvent(
                "da_grant_permission_popup",
                { grantPopupParams(config) },
            )
        } else if (result.isCancelledOrRefused) {
            EventTracker.trackEvent(
                "da_cancel_permission_popup",
                { cancelPopupParams(config) },
            )
        }
        callback(result)
    }

    private fun grantPopupParams(config: PrConfig): Map<String, String> {
        // All three parameter maps are the same: the permission names joined with ", ".
        return mapOf("permission_name" to config.permissions.joinToString())
    }

    private fun cancelPopupParams(config: PrConfig): Map<String, String> {
        return mapOf("permission_name" to config.permissions.joinToString())
    }

    private fun showPopupParams(config: PrConfig): Map<String, String> {
        return mapOf("permission_name" to config.permissions.joinToString())
    }

    private fun findConfigByMode(mode: Int): PrConfig.Builder {
        // Returns the stored template itself, so callers go through build(), which copies; an
        // unknown mode yields a fresh Builder with mode 0 and no permissions.
        return permissionConfigs.firstOrNull { it.getMode() == mode } ?: PrConfig.Builder()
    }

    private fun findConfigByPackage(packageName: String?): PrConfig.Builder {
        // Only mode 3 entries match; any other package gets an empty Builder, so needsRequest
        // falls to its default status supplier.
        return permissionConfigs.firstOrNull { it.getMode() == 3 && it.getPackageName() == packageName }
            ?: PrConfig.Builder()
    }

    private fun buildConfigByMode(mode: Int): PrConfig {
        return findConfigByMode(mode).build()
    }

    private fun buildConfigByPackage(packageName: String?): PrConfig {
        return findConfigByPackage(packageName).build()
    }

    //----------------------------------------------package code block-------------------------------------------------------

    /**
     * permission request for a package
     */
    fun requestPackagePermission(
        context: Context,
        uid: Int,
        packageName: String,
        onNext: () -> Unit,
        onCancel: () -> Unit
    ) {
        // The config checked here carries build()'s default package name, while the launched one
        // carries packageName and uid; when nothing is needed, onNext runs without a popup.
        if (needsRequest(context, buildConfigByPackage(packageName))) {
            PrActivity.launch(
                context,
                findConfigByPackage(packageName)
                    .build(
                        uid = uid,
                        packageName = packageName,
                        isSpecialRequest = false,
                        callback = {
                            dispatchResult(onCancel, onNext, it)
                        },
                    )
            )
        } else {
            onNext()
        }
    }

    /**
     * request the notification permission (API 33+) or the status supplier check for [packageName]
     */
    fun requestPackageAccess(context: Context, packageName: String, callback: PrResultCallback) {
        val mode = if (SdkVersionChecks.isAtLeastApi33()) {
            5
        } else {
            6
        }

        if (needsRequest(context, buildConfigByMode(mode))) {
            PrActivity.launch(
                context,
                findConfigByMode(mode)
                    .build(packageName = packageName, callback = callback)
            )
        } else {
            callback.onNotNeedRequest()
        }
    }

    //----------------------------------core code block-------------------------------------------

    /**
     * requirement check logic
     */
    fun needsRequest(context: Context, prConfig: PrConfig): Boolean {
        // Missing permissions still count as granted once the never-mind flag for the config's
        // packageName is stored. Example: notification permission denied and the flag false gives
        // granted false, so the method returns true.
        val granted = if (prConfig.hasPermissions) {
            if (!PermissionUtils.hasAllPermissions(context, prConfig.permissions)) {
                // treated as granted once the user chose never mind for this package
                SpManager.getSpBoolean(
                    context,
                    "permission_config",
                    "key_never_mind_" + prConfig.packageName,
                    false
                )
            } else {
                true
            }
        } else {
            prConfig.statusSupplier(context)
        }

        return !granted
    }

    /**
     * requestCount is the value read before checkRequestTimeLimit incremented it, or 0 from its
     * mode 4 early return.
     */
    private class CheckTimeResult constructor(val request: Boolean, val requestCount: Int) {
        fun isFirstRequest(): Boolean {
            return requestCount == 1
        }

        fun shouldRequest(): Boolean {
            return request
        }

        override fun toString(): String {
            return "CheckTimeResult{" +
                    "request=" + request +
                    ", requestCount=" + requestCount +
                    '}'
        }
    }
}
