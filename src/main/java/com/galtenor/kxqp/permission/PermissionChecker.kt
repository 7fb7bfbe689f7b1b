/*
 * Decides whether to show a permission prompt and, when one is due, starts PrActivity with a built
 * config. A lazily built list of PermissionConfigBuilder entries, chosen by API level, is searched
 * by mode or by package. needsPermission tests the built config against granted permissions, a
 * stored opt-out flag or a custom condition. The popup path also throttles prompts through a
 * counter and a timestamp kept in the "permission_config" preferences. Results reach the caller's
 * callbacks from the activity, or are passed to PermissionStatistics when no prompt is shown.
 */
package com.galtenor.kxqp.permission

import analytics.AnalyticsTracker
import android.content.Context
import appconfig.ConfigHolder
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.AndroidVersionChecks
import com.galtenor.kxqp.util.PermissionUtil
import extensions.launchCoroutine
import app.util.text.orDefault
import prefs.PrefsHolder
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object PermissionChecker {

    /**
     * Built on first access, so the API-level branch in buildConfigs runs only once for this
     * object.
     */
    private val allConfigs: List<PermissionConfigBuilder> by lazy {
        buildConfigs()
    }

    private val configs: List<PermissionConfigBuilder>
        get() = allConfigs

    private fun buildConfigs(): List<PermissionConfigBuilder> {
        // Template for the mode 3 entries. Each package entry below takes it through copy() and
        // adds its own package name, and findBuilderByPackage matches only these entries.
        val include = PermissionConfigBuilder()
            .withPermission("android.permission.READ_PHONE_STATE")
            .withRequest(true)
            .withMode(3)

        return mutableListOf<PermissionConfigBuilder>().apply {
            add(include.copy().withPackage("com.instagram.android"))
            add(include.copy().withPackage("com.facebook.katana"))
            add(include.copy().withPackage("com.facebook.orca"))
            add(include.copy().withPackage("com.igg.android.lordsmobile"))
            // On API 33 and up the list holds notification entries for modes 4 and 5. Below it,
            // mode 1 checks a storage permission and mode 6 uses a condition callback instead of a
            // permission. On each API level, the modes used by checkAndShowPopup and
            // checkNotificationPermission therefore find an entry.
            if (AndroidVersionChecks.isAtLeastTiramisu()) {
                val base =
                    PermissionConfigBuilder().withPermission("android.permission.POST_NOTIFICATIONS")
                        .withPackage("com.galtenor.multiaccounts")
                add(base.copy().withMode(4))
                add(base.copy().withMode(5))
            } else {
                add(
                    PermissionConfigBuilder().withPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .withMode(1)
                        .withPackage("com.galtenor.multiaccounts")
                )
                add(PermissionConfigBuilder().withCallback(::checkCustomPermission).withMode(6))
            }
        }.toList()
    }

    private fun checkCustomPermission(context: Context): Boolean {
        return ConfigHolder.checker?.check(context).orDefault(true)
    }

    /**
     * 检查权限弹窗请求时机：首次直接请求，第二次距上次至少1天，之后距上次至少7天。
     */
    private fun checkRequestTime(context: Context, mode: Int): CheckTimeResult {
        val lastTimeKey: String
        val countKey: String
        // Mode 4 waits a full day after DataStore.newUserTimeMillis. That early return writes
        // nothing and reports a count of 0, so the result is neither a request nor a first
        // request.
        if (mode == 4) {
            if (abs(System.currentTimeMillis() - DataStore.newUserTimeMillis) < TimeUnit.DAYS.toMillis(1)) {
                return CheckTimeResult(false, 0)
            }
            countKey = "check_storage_permission_count"
            lastTimeKey = "check_storage_permission_last_time"
        } else {
            countKey = "check_post_notifications_count"
            lastTimeKey = "check_post_notifications_last_time"
        }
        // Counts start at 1 when nothing is stored. Trace: the first call sees 1, requests, stores
        // now and 2, and reports a first request. The next call, seeing 2, requests only once a
        // day has passed since that stamp, then stores 3. From 3 on, the gap is seven days.
        val needRequestCount = PrefsHolder.getInt(context, "permission_config", countKey, 1)
        val lastTime = PrefsHolder.getLong(context, "permission_config", lastTimeKey, 0L)

        val request = if (needRequestCount >= 3) {
            // abs treats a clock set backwards like elapsed time of the same size.
            abs(System.currentTimeMillis() - lastTime) >= TimeUnit.DAYS.toMillis(7)
        } else if (needRequestCount == 2) {
            abs(System.currentTimeMillis() - lastTime) >= TimeUnit.DAYS.toMillis(1)
        } else {
            true
        }

        // Counter and timestamp advance only when a prompt is allowed, so a refused check leaves
        // the waiting window anchored at the last real prompt.
        if (request) {
            PrefsHolder.putLong(context, "permission_config", lastTimeKey, System.currentTimeMillis())
            PrefsHolder.putInt(context, "permission_config", countKey, needRequestCount + 1)
        }
        return CheckTimeResult(request, needRequestCount)
    }

    @JvmStatic
    fun checkAndShowPopup(context: Context, callback: (PermissionResult) -> Unit) {
        // Mode 4 (notifications, API 33 and up) or mode 1 (storage, below it). The same mode
        // selects both the config that is checked and the builder handed to the activity.
        val mode = if (AndroidVersionChecks.isAtLeastTiramisu()) {
            4
        } else {
            1
        }
        val config = buildConfigByMode(mode)
        if (needsPermission(context, config)) {
            val result = checkRequestTime(context, mode)
            if (result.shouldRequest()) {
                // request tells the activity whether this is the first stored prompt; the
                // activity's result passes through onPopupResult before reaching the caller.
                PrActivity.start(
                    context,
                    findBuilderByMode(mode).build(
                        request = result.isFirstRequest(),
                        callback = { onPopupResult(callback, config, it) }
                    )
                )
                AnalyticsTracker.track("da_mainpage_show_permission_popup") { buildShowParams(config) }
            } else {
                PermissionStatistics.reportNotNeeded(callback)
            }
        } else {
            PermissionStatistics.reportSkipped(callback)
        }
    }

    private fun onPopupResult(
        callback: (PermissionResult) -> Unit,
        config: PermissionConfig,
        it: PermissionResult
    ) {
        // Only granted and cancelled results are tracked, but every result is still forwarded to
        // the callback.
        if (it.isGranted) {
            AnalyticsTracker.track("da_grant_permission_popup") {
                buildGrantedParams(config)
            }
        } else if (it.isCancelled) {
            AnalyticsTracker.track("da_cancel_permission_popup") {
                buildCancelParams(config)
            }
        }
        callback.invoke(it)
    }

    private fun buildGrantedParams(config: PermissionConfig) =
        mapOf("permission_name" to config.permissions.toList())

    private fun buildCancelParams(config: PermissionConfig) =
        mapOf("permission_name" to config.permissions.toList())

    private fun buildShowParams(config: PermissionConfig) =
        mapOf("permission_name" to config.permissions.toList())

    private fun findBuilderByMode(mode: Int): PermissionConfigBuilder {
        // Returns the first entry with this mode, or a fresh default builder when none matches.
        return configs.firstOrNull {
            it.mode == mode
        }.orDefault(PermissionConfigBuilder())
    }

    private fun findBuilderByPackage(packageName: String): PermissionConfigBuilder {
        return configs.firstOrNull {
            // Only mode 3 entries match, so a package not among the four listed falls back to a
            // default builder, and that builder's config then decides needsPermission.
            it.mode == 3 && (it.packageName == packageName)
        }.orDefault(PermissionConfigBuilder())
    }

    private fun buildConfigByMode(mode: Int) =
        findBuilderByMode(mode).build()

    private fun buildConfigByPackage(packageName: String) =
        findBuilderByPackage(packageName).build()

    fun checkAndStartForPackage(context: Context, uid: Int, packageName: String, onNext: () -> Unit, onCancel: () -> Unit) {
        val config = buildConfigByPackage(packageName)
        val needsPermission = needsPermission(context, config)
        // When no permission is needed, onNext runs at once without starting the activity.
        if (needsPermission) {
            PrActivity.start(
                context,
                findBuilderByPackage(packageName).build(
                    uid = uid,
                    packageName = packageName,
                    callback = {
                        onConfigResult(onCancel, onNext, it)
                    }
                )
            )
        } else {
            onNext()
        }
    }

    private fun onConfigResult(onCancel: () -> Unit, onNext: () -> Unit, result: PermissionResult) {
        // Only a result reporting isDenied cancels; any other result continues with onNext.
        if (result.isDenied) {
            onCancel()
        } else {
            onNext()
        }
    }

    fun checkNotificationPermission(
        context: Context,
        packageName: String,
        callback: (PermissionResult) -> Unit
    ) {
        val mode = if (AndroidVersionChecks.isAtLeastTiramisu()) {
            5
        } else {
            6
        }
        // Mode 5 checks the notification permission; mode 6 uses checkCustomPermission as its
        // condition. Unlike checkAndShowPopup, no request timing is applied here.
        if (needsPermission(context, buildConfigByMode(mode))) {
            launchCoroutine {
                PrActivity.start(
                    context,
                    findBuilderByMode(mode).build(
                        packageName = packageName,
                        callback = callback
                    )
                )
            }
        } else {
            PermissionStatistics.reportSkipped(callback)
        }
    }

    fun needsPermission(context: Context, prConfig: PermissionConfig): Boolean {
        // A permission-only config counts as granted if PermissionUtil.isGranted accepts its
        // permissions or the never-mind flag stored under its key is set. Other configs ask their
        // condition. The result is inverted, so true means a prompt is needed.
        val granted = if (prConfig.isPermissionOnly) {
            if (PermissionUtil.isGranted(context, prConfig.permissions)) {
                true
            } else {
                PrefsHolder.getBoolean(context, "permission_config", "key_never_mind_${prConfig.key}", false)
            }
        } else {
            prConfig.condition.invoke(context)
        }
        val needsPermission: Boolean = granted.not()
        return needsPermission
    }

    /**
     * Pairs the decision with the count read before it was incremented; a count of 1 marks the
     * first prompt.
     */
    private class CheckTimeResult(private val request: Boolean, private val requestCount: Int) {
        fun isFirstRequest(): Boolean = requestCount == 1

        fun shouldRequest(): Boolean = request

        override fun toString(): String {
            return "CheckTimeResult{" + "request=" + request + ", requestCount=" + requestCount + '}'
        }
    }
}
