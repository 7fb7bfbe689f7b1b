package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.SupportInfo
import app.util.text.isFalse
import java.util.concurrent.ConcurrentHashMap

open class PackageSupportCache {

    /**
     * 判断应用是否支持环境。
     */
    companion object PackageSupportChecker {

        /**
         * Concurrent map, so the unlocked fast-path reads in checkPackage are allowed.
         */
        private val packageCache = ConcurrentHashMap<String, Boolean>()

        /**
         * Always true, so the !isEnabled() branches below never decide the result.
         */
        private fun isEnabled(): Boolean {
            return true
        }

        /**
         * 获取缓存结果
         */
        private fun getCachedResult(packageName: String): Boolean? {
            return packageCache[packageName]
        }

        private fun checkApp(context: Context, applicationInfo: ApplicationInfo): Boolean {
            val packageName = applicationInfo.packageName
            return checkPackage(context, packageName)
        }

        private fun checkPackage(context: Context, packageName: String): Boolean {
            getCachedResult(packageName)?.let {
                return it
            }
            // Re-reads the cache inside the lock, so a result computed by a caller that held the
            // lock first is reused instead of being computed again.
            synchronized(packageName.intern()) {
                // check for cache again
                getCachedResult(packageName)?.let {
                    return it
                }
                val supported = computeSupport(context, packageName)
                packageCache[packageName] = supported
                return supported
            }
        }

        private fun computeSupport(context: Context, packageName: String): Boolean {
            return try {
                // API 31+ reads the manifest property directly. If the property is missing,
                // getProperty throws, and the catch treats the package as supported.
                if (SdkVersionChecks.isAtLeastApi31()) {
                    val property = context.packageManager.getProperty(
                        "REQUIRE_SECURE_ENV",
                        packageName
                    )
                    // Only the value 1 marks a package unsupported.
                    property.integer != 1
                } else {
                    // Below API 31, a stored SupportInfo is used and is keyed to the package's
                    // lastUpdateTime.
                    val packageInfo = PackageUtil.getPackageInfo(context, packageName)
                    packageInfo?.let { pkg ->
                        val supportInfos = DataStore.supportInfoList().get().toMutableList()
                        var supported: Boolean? = null
                        val supportInfo = supportInfos.find { it.packageName == packageName }
                        // 无缓存或应用已更新时重新读取
                        if ( supportInfo?.supportFlag == null || supportInfo.lastUpdateTime != pkg.lastUpdateTime ) {
                            val appInfo = pkg.applicationInfo
                            val supportFlag = appInfo?.let { ManifestParser.readSecureEnvFlag(it) }
                            if ( supportFlag != null ) {
                                // The old entry is replaced so the list holds one entry per
                                // package.
                                supportInfo?.let { supportInfos.remove(it) }
                                supportInfos.add(SupportInfo(packageName, pkg.lastUpdateTime, supportFlag))
                                DataStore.supportInfoList().set(supportInfos)
                                supported = supportFlag != 1
                            }
                        } else {
                            supported = supportInfo.supportFlag != 1
                        }
                        // If the value could not be read, or no package info exists, the package
                        // counts as supported.
                        supported ?: true
                    } ?: true

                }
            } catch (e: Throwable) {
                // 获取失败时视为支持
                true
            }
        }

        /**
         * 是否能安装。否 → false；是/暂无结果 → true
         */
        fun isAllowed(packageName: String): Boolean {
            // A package is refused only when its cached result is false. Unchecked packages pass.
            return !isEnabled() || getCachedResult(packageName) != false
        }

        /**
         * 从缓存中判断。是/暂无结果/未启用 → false；否→true（需要安装支持）
         */
        fun isCachedUnsupported(packageName: String): Boolean {
            return isEnabled() && getCachedResult(packageName).isFalse()
        }

        /**
         * 判断应用是否是兼容支持的
         */
        fun isAppSupported(context: Context, applicationInfo: ApplicationInfo): Boolean {
            return !isEnabled() || checkApp(context, applicationInfo)
        }

        /**
         * 判断应用是否是兼容支持的。
         * 需要注意同步调用，避免导致卡顿（同包名同一时刻只会执行一次）
         */
        fun isPackageSupported(context: Context, packageName: String): Boolean {
            return !isEnabled() || checkPackage(context, packageName)
        }

        /**
         * 判断应用是否是兼容支持的。
         * 需要注意同步调用，避免导致卡顿（同包名同一时刻只会执行一次）
         */
        fun isPackageUnsupported(context: Context, packageName: String): Boolean {
            return !isPackageSupported(context, packageName)
        }

        /**
         * 刷新对应包的缓存状态
         * @param packageName 包名
         * @return 缓存是否发生变化
         */
        fun refreshPackage(context: Context, packageName: String): Boolean {
            // Bypasses the cache and the lock. It returns true also when nothing was cached
            // before, because null never equals a Boolean.
            val supported = computeSupport(context, packageName)
            val refresh = getCachedResult(packageName) != supported
            if (refresh) {
                packageCache[packageName] = supported
            }
            return refresh
        }
    }
}
