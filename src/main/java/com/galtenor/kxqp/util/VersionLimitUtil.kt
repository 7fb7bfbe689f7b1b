/*
 * Turns a cached "new user version" into feature switches by comparing it against fixed
 * thresholds. The value is read lazily from the "hello" preferences; if it is stored as 0, the
 * current apk version is taken and persisted, so once a nonzero value is saved it is kept across
 * later upgrades. The public checks shown, apart from the last one, call initNewUserVersion before
 * comparing, so the cache is filled first.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.info.DualaidApkInfoUser
import app.prefs.SpManager
import kotlin.jvm.JvmStatic

object VersionLimitUtil {
    private const val TAG = "VersionLimitUtil"
    /**
     * -1 means not yet read from preferences, 0 means read but never set.
     */
    private var mNewUserVersion = -1

    private fun initNewUserVersion(context: Context): Int {
        if (mNewUserVersion == -1) {
            mNewUserVersion = SpManager.getSpInt(context, "hello", "new_user_version", 0)
        }
        // Example: stored 0 and apk version 500 saves 500, so useAppGuide is true (500 ≥ 473) and
        // notSupportEnable is false (500 < 528); if the apk version is also 0, the lookup repeats
        // on the next call.
        if (mNewUserVersion == 0) {
            mNewUserVersion = DualaidApkInfoUser.getApkVersion(context)
            SpManager.putSpInt(context, "hello", "new_user_version", mNewUserVersion)
        }
        return mNewUserVersion
    }

    fun setNewUserVersion(context: Context) {
        initNewUserVersion(context)
    }

    fun getNewUserVersion(context: Context): Int = initNewUserVersion(context)

    @JvmStatic
    fun useLocalNewUser(context: Context): Boolean {
        return initNewUserVersion(context) >= 410
    }

    @JvmStatic
    fun useAppGuide(context: Context): Boolean {
        initNewUserVersion(context)
        return mNewUserVersion >= 473
    }

    @JvmStatic
    fun hasPrivacyDialog(context: Context): Boolean {
        initNewUserVersion(context)
        return mNewUserVersion >= 446
    }

    fun useGPDownload(context: Context): Boolean {
        initNewUserVersion(context)
        return mNewUserVersion >= 484
    }

    fun newAdStatistic(context: Context): Boolean {
        initNewUserVersion(context)
        return mNewUserVersion >= 512
    }

    fun rollbackSpApp(context: Context): Boolean {
        initNewUserVersion(context)
        return false
    }

    fun notSupportEnable(context: Context): Boolean {
        initNewUserVersion(context)
        return mNewUserVersion >= 528
    }

    @JvmStatic
    fun useNewAssistantSuffix(context: Context): Boolean {
        return false
    }
}
