/*
 * Builds the incompatible-package list for a package and pushes it through PlatformBridge. It
 * starts from a fixed per-package map and then adds whitelisted packages that are installed. The
 * current list is read first, and a write happens only when the contents differ.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.manager.PlatformBridge

/**
 * 互斥包管理器，负责设置和管理互斥包列表。
 */
object IncompatiblePackageManager {
    /**
     * Keys are package names. Values are entries with the "__EXTERNAL__:" prefix.
     */
    private val incompatibleMapLazy = lazy {
        mapOf(
            "com.ss.android.ugc.trill.go" to listOf(
                "__EXTERNAL__:com.ss.android.ugc.trill",
                "__EXTERNAL__:com.zhiliaoapp.musically"
            ),
            "com.zhiliaoapp.musically.go" to listOf(
                "__EXTERNAL__:com.ss.android.ugc.trill",
                "__EXTERNAL__:com.zhiliaoapp.musically"
            )
        )
    }

    /**
     * Each of these that is installed is added to every package's list.
     */
    private val whitelistPackages = listOf(
        "com.google.android.gms",
        "com.android.vending"
    )

    /**
     * 根据包名查询并设置互斥包列表。
     */
    @JvmStatic
    fun updateIncompatiblePackages(context: Context, uid: Int, packageName: String) {
        if (packageName.isEmpty()) return

        // Copies the mapped list, or an empty one, so the shared map is never changed.
        val incompatiblePackages = getIncompatibleMap()[packageName].orEmpty().toMutableList()
        val isMicroG = MicroGUtil.isMicroGPackage(packageName)

        for (pkg in whitelistPackages) {
            if (PackageUtil.isPackageInstalled(context, pkg)) {
                incompatiblePackages.add("__EXTERNAL__:$pkg")
                // MicroG packages get only the prefixed entry. For example,
                // "com.zhiliaoapp.musically.go" with both whitelist packages installed, and not
                // MicroG, ends with 2 + 4 = 6 entries.
                if (!isMicroG) incompatiblePackages.add(pkg)
            }
        }

        // An empty list is sent as null rather than an empty array.
        setIncompatiblePackages(uid, packageName, if (incompatiblePackages.isEmpty()) null else incompatiblePackages.toTypedArray())
    }

    private fun getIncompatibleMap(): Map<String, List<String>> {
        return incompatibleMapLazy.value
    }

    /**
     * 设置互斥包列表（核心方法）
     */
    private fun setIncompatiblePackages(uid: Int, packageName: String, newIncompatiblePackages: Array<String>?) {
        try {
            // The current list may be null. contentEquals then treats null and null as equal, so
            // clearing an already empty list writes nothing.
            val currIncompatiblePackages = PlatformBridge.getInstance().getStringArray(uid, packageName)
            val msg = { describeIncompatibleChange(uid, packageName, currIncompatiblePackages, newIncompatiblePackages) }
            if (!newIncompatiblePackages.contentEquals(currIncompatiblePackages)) {
                val success = PlatformBridge.getInstance().checkPermissions(uid, packageName, newIncompatiblePackages)
                "checkIncompatiblePackage: update result = $success"
            }
        } catch (throwable: Exception) {
            // Exceptions from either bridge call are printed and swallowed, so callers never see a
            // failure.
            throwable.printStackTrace()
        }
    }

    private fun describeIncompatibleChange(
        uid: Int,
        packageName: String,
        currIncompatiblePackages: Array<String>?,
        newIncompatiblePackages: Array<String>?
    ): String {
        // contentToString turns a null array into "null".
        val currText = currIncompatiblePackages.contentToString()
        val newText = newIncompatiblePackages.contentToString()
        return "setIncompatiblePackage: uid = $uid packageName = $packageName currIncompatiblePackages = $currText newIncompatiblePackages = $newText"
    }
}
