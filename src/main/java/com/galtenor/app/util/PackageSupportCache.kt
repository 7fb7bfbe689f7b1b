/*
 * Decides per package whether it is allowed and memoizes the answer in a process-wide
 * ConcurrentHashMap. On Android S and later it reads the REQUIRE_SECURE_ENV manifest property
 * through PackageManager.getProperty. On older versions it uses the SupportInfo list from
 * DataStore, matched on lastUpdateTime, and recomputes the type with ApplicationTypeChecker when
 * the entry is stale. In both cases a value of 1 means blocked, and any exception means allowed.
 * isFeatureEnabled returns true, so every public check reduces to the cache or a resolve.
 */
package com.galtenor.app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.SupportInfo
import ext.BooleanUtil
import java.util.concurrent.ConcurrentHashMap

open class PackageSupportCache {
    companion object PackageSupportChecker {
        private val cache = ConcurrentHashMap<String, Boolean>()

        // 查询失败时视为支持
        private fun resolveEnabled(context: Context, packageName: String): Boolean {
            return runCatching {
                if (AndroidVersion.isAtLeastS()) {
                    // getProperty throws when the property is absent, which getOrElse turns into
                    // true.
                    context.packageManager.getProperty("REQUIRE_SECURE_ENV", packageName).getInteger() != 1
                } else {
                    val packageInfo = AppPackageUtils.getPackageInfo(context, packageName) ?: return@runCatching true
                    val supportList = DataStore.supportInfoList.get()
                    val supportInfo = supportList.firstOrNull { it.packageName == packageName }
                    val value = supportInfo?.type
                    // A stored type is reused only while the package's lastUpdateTime matches;
                    // after a package update the type is computed again.
                    if (value != null && supportInfo.lastUpdateTime == packageInfo.lastUpdateTime) {
                        value != 1
                    } else {
                        val applicationType = packageInfo.applicationInfo?.let {
                            ApplicationTypeChecker.getType(applicationInfo = it)
                        } ?: return@runCatching true

                        // Replaces the stale entry for this package in the list returned by
                        // DataStore rather than appending a duplicate.
                        supportInfo?.let { supportList.remove(it) }
                        supportList.add(SupportInfo(packageName, packageInfo.lastUpdateTime, applicationType))
                        applicationType != 1
                    }
                }
            }.getOrElse { true }
        }

        private fun isFeatureEnabled(): Boolean {
            return true
        }

        private fun getCachedState(packageName: String): Boolean? {
            return cache[packageName]
        }

        private fun isEnabledFor(context: Context, applicationInfo: ApplicationInfo): Boolean {
            return isEnabledCached(context, applicationInfo.packageName)
        }

        private fun isEnabledCached(context: Context, packageName: String): Boolean {
            val cachedValue = cache[packageName]
            if (cachedValue != null) {
                return cachedValue
            }

            // Interning makes equal package names share one lock. The second lookup inside the
            // lock stops two threads from both running resolveEnabled for the same package.
            synchronized(packageName.intern()) {
                return cache[packageName]
                    ?: resolveEnabled(context, packageName).also {
                        cache[packageName] = it
                    }
            }
        }

        fun isAllowed(packageName: String): Boolean {
            // Reads only the cache: a package never resolved gives null, which counts as allowed.
            return !isFeatureEnabled() || getCachedState(packageName) != false
        }

        fun isCachedTrue(packageName: String): Boolean {
            // Also cache-only, but an unresolved package gives false here.
            return isFeatureEnabled() && BooleanUtil.isTrue(getCachedState(packageName))
        }

        fun isAllowedFor(context: Context, applicationInfo: ApplicationInfo): Boolean {
            return !isFeatureEnabled() || isEnabledFor(context, applicationInfo)
        }

        fun isAllowedByName(context: Context, packageName: String): Boolean {
            return !isFeatureEnabled() || isEnabledCached(context, packageName)
        }

        fun isBlockedFor(context: Context, applicationInfo: ApplicationInfo): Boolean {
            return !isAllowedFor(context, applicationInfo)
        }

        fun isBlockedByName(context: Context, packageName: String): Boolean {
            return !isAllowedByName(context, packageName)
        }

        /**
         * Always re-resolves. It returns true when the stored value changed, including the first
         * time a package is stored.
         */
        fun refreshCache(context: Context, packageName: String): Boolean {
            val updatedValue = resolveEnabled(context, packageName)
            if (cache[packageName] != updatedValue) {
                cache[packageName] = updatedValue
                return true
            }
            return false
        }
    }
}
