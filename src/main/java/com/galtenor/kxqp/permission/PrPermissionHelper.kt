/*
 * Decides whether to open the permission prompt screen (PrActivity) and which preset it uses. A
 * lazily built list of PrConfig.Builder presets, each tagged with an index and sometimes a package
 * name, is searched by index or by package. The matching builder is built once with no arguments
 * to test whether a prompt is needed, then built again with caller data to start PrActivity. When
 * no prompt is shown, the caller's continuation runs or the callback goes to notNow or
 * notNeedRequest. The storage and notification path also limits how often it prompts, using
 * counters and timestamps kept in "permission_config" preferences.
 */
package com.galtenor.kxqp.permission

import android.Manifest
import android.content.Context
import com.quareren.ui.GlobalConfig
import com.quareren.ui.SpManager
import com.galtenor.kxqp.phone.intent.NotificationPermissionChecker
import com.galtenor.kxqp.util.AndroidVersion
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.PermissionUtil
import app.util.text.orDefault
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlin.math.abs

object PrPermissionHelper {

    /**
     * What the list holds depends on the API level. Index 3 entries are copies of one
     * READ_PHONE_STATE builder for four fixed packages. On Android 13 and later, indices 4 and 5
     * ask for POST_NOTIFICATIONS. On earlier versions, index 1 asks for storage and index 6 relies
     * on a status supplier.
     */
    private val configList by lazy {
        val config = PrConfig.Builder()
            .setPermissions(Manifest.permission.READ_PHONE_STATE)
            .setKillGms(true)
            .setIndex(3)
        mutableListOf<PrConfig.Builder>().apply {
            add(config.copy().setPackageName("com.instagram.android"))
            add(config.copy().setPackageName("com.facebook.katana"))
            add(config.copy().setPackageName("com.facebook.orca"))
            add(config.copy().setPackageName("com.igg.android.lordsmobile"))

            if (AndroidVersion.isTiramisuOrLater()) {
                val config2 = PrConfig.Builder().setPermissions(Manifest.permission.POST_NOTIFICATIONS).setPackageName("com.example.cloneapp")
                add(config2.copy().setIndex(4))
                add(config2.copy().setIndex(5))
            } else {
                add(PrConfig.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).setIndex(1).setPackageName("com.example.cloneapp"))
                add(
                    PrConfig.Builder().withStatusSupplier {
                        // A null supportedSettings falls back to true, so the status counts as
                        // granted and index 6 does not prompt.
                        NotificationPermissionChecker().supportedSettings?.isGranted(it).orDefault(true)
                    }.setIndex(6)
                )
            }
        }.toList()
    }

    /**
     * 判断是否需要申请权限：有权限列表时检查是否缺少权限且未设置不再提示，否则使用状态检查
     */
    fun checkPermissionAndCallback(context: Context, config: PrConfig): Boolean {
        // A config with a permission list also respects the per-package "key_never_mind_" flag. A
        // config without one depends only on its supplier.
        return if (config.hasPermissions()) {
            !PermissionUtil.hasAllPermissions(context, config.permissions)
                    && !SpManager.getBoolean(context, "permission_config", "key_never_mind_" + config.packageName, false)
        } else {
            !config.statusSupplier(context)
        }
    }

    fun requestWithCallbacks(
        context: Context,
        uid: Int,
        packageName: String,
        onNext: () -> Unit,
        onCancel: () -> Unit
    ) {
        // A package that is not among the index 3 entries falls back to a fresh default Builder in
        // both lookups.
        if (checkPermissionAndCallback(context, buildConfigForPackage(packageName))) {
            PrActivity.start(context, findConfigByPackage(packageName).build(uid, packageName) {
                // A dialog back-out goes to onCancel, and any other result continues through
                // onNext.
                if (it.isDialogBack) {
                    onCancel()
                } else {
                    onNext()
                }
            })
        } else {
            onNext()
        }
    }

    /**
     * 展示存储或通知申请权限弹窗
     */
    @JvmStatic
    fun checkStoragePermission(context: Context, callback: PrCallback) {
        val index = if (AndroidVersion.isTiramisuOrLater()) 4 else 1
        if (checkPermissionAndCallback(context, buildConfigForType(index))) {
            val result = checkRequestTimes(context, index)
            LogUtil.debug("PrBuildUtil", "checkSelfPermission: result = $result")
            if (result.shouldRequest) {
                // The result holds the count read before it was incremented, so only the first
                // prompt of this type can be cancelled.
                PrActivity.start(context, findConfigByType(index).build(cancelable = result.isFirstRequest(), callback = callback))
            } else {
                notNow(callback)
            }
        } else {
            notNeedRequest(callback)
        }
    }

    /**
     * 展示package包名应用的通知管理弹窗
     */
    fun requestPackagePermission(context: Context, packageName: String, callback: PrCallback) {
        // Index 5 is the POST_NOTIFICATIONS entry on Android 13 and later. Index 6 is the
        // status-supplier entry on earlier versions.
        val index = if (AndroidVersion.isTiramisuOrLater()) 5 else 6
        if (checkPermissionAndCallback(context, buildConfigForType(index))) {
            PrActivity.start(context, findConfigByType(index).build(packageName = packageName, callback = callback))
        } else {
            notNeedRequest(callback)
        }
    }

    /**
     * 引导申请权限弹窗展示次数以及时间，[index]类型：4-通知权限，1-存储权限
     */
    private fun checkRequestTimes(context: Context, index: Int): CheckTimeResult {
        val countKey: String
        val timeKey: String
        // Only index 4 gets the new-user grace period. While it applies, the method returns before
        // any counter changes. A missing "new_usr_time" reads as 0, so that elapsed time is never
        // under a day.
        if (index == 4) {
            // 判断是否新用户：新用户第一天不展示弹窗
            if (!GlobalConfig.isStyle148(context)
                && abs(System.currentTimeMillis() - SpManager.getLong(context, "hello", "new_usr_time", 0L)) < TimeUnit.DAYS.toMillis(1)
            ) {
                return CheckTimeResult(false, 0)
            }
            countKey = "check_storage_permission_count"
            timeKey = "check_storage_permission_last_time"
        } else {
            countKey = "check_post_notifications_count"
            timeKey = "check_post_notifications_last_time"
        }
        // The count defaults to 1, so the very first check is treated as request number 1.
        val requestCount = SpManager.getInt(context, "permission_config", countKey, 1)
        val requestTimestamp = SpManager.getLong(context, "permission_config", timeKey, 0L)
        // 第3次及以后间隔至少7天，第2次间隔至少1天，第1次直接展示
        val request = if (requestCount >= 3) {
            abs(System.currentTimeMillis() - requestTimestamp) >= TimeUnit.DAYS.toMillis(7)
        } else {
            requestCount != 2 || (abs(System.currentTimeMillis() - requestTimestamp) >= TimeUnit.DAYS.toMillis(1))
        }
        // Trace: the first call reads 1, prompts, and stores 2 with the current time. A call an
        // hour later reads 2 and is refused. After a day it prompts again and stores 3. From then
        // on, each prompt needs 7 days since the last one.
        if (request) {
            // The time and count only advance when a prompt is allowed, so refused checks do not
            // restart the waiting period.
            SpManager.putLong2(context, "permission_config", timeKey, System.currentTimeMillis())
            SpManager.putInt2(context, "permission_config", countKey, requestCount + 1)
        }
        val result = CheckTimeResult(request, requestCount)
        return result
    }

    private class CheckTimeResult(val shouldRequest: Boolean, private val requestCount: Int) {
        // 是否首次申请
        fun isFirstRequest() = requestCount == 1

        override fun toString(): String {
            return "CheckTimeResult{request=$shouldRequest, requestCount=$requestCount}"
        }
    }

    private fun buildConfigForType(index: Int): PrConfig {
        return findConfigByType(index).build()
    }

    private fun findConfigByType(index: Int): PrConfig.Builder {
        // An index with no match yields a fresh default Builder.
        return configList.firstOrNull { it.index == index }.orDefault(PrConfig.Builder())
    }

    private fun buildConfigForPackage(packageName: String): PrConfig {
        return findConfigByPackage(packageName).build()
    }

    private fun findConfigByPackage(packageName: String): PrConfig.Builder {
        // Only index 3 entries are matched, so notification entries that carry a package name are
        // never returned here.
        return configList.firstOrNull { it.index == 3 && it.packageName == packageName }.orDefault(PrConfig.Builder())
    }
}
