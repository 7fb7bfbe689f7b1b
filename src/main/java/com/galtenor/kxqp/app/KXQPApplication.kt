/*
 * Chooses one delegate for each process while the context is attached, then forwards later
 * lifecycle callbacks to it. attachBaseContext runs native setup before super, then turns logging
 * off and publishes this application through ApplicationContextProvider. It sets a WebView data
 * directory suffix, and only then picks and attaches the delegate. The other overrides call super
 * first and then the delegate, so they rely on attachBaseContext having set mFakeApplication.
 */
package com.galtenor.kxqp.app

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import com.android.app.util.log.BaseLog
import com.galtenor.kxqp.nat.NativeHelper
import com.galtenor.kxqp.provider.ApplicationContextProvider
import com.galtenor.kxqp.util.CommonUtil
import app.startup.MainApplication
import app.startup.ObjectUtil
import app.startup.PlainAppDelegate
import app.startup.SdkAppDelegate

class KXQPApplication : MultiDexApplication() {

    private lateinit var mFakeApplication: ObjectUtil

    /**
     * A null processName never equals packageName, so it goes to the isSubProcess check or to
     * PlainAppDelegate.
     */
    private fun selectFakeApplication(processName: String?): ObjectUtil {
        return when {
            processName == packageName -> MainApplication
            CommonUtil.isSubProcess(processName) -> SdkAppDelegate
            else -> PlainAppDelegate
        }
    }

    override fun attachBaseContext(base: Context) {
        NativeHelper.onAttachBaseContext(base)

        super.attachBaseContext(base)

        BaseLog.enabled = false

        ApplicationContextProvider.context = this
        val processName = CommonUtil.getProcessSuffix()
        val isSandboxed = CommonUtil.isSandboxed()
        // Each process keeps its own WebView data directory
        if (!isSandboxed &&
            !CommonUtil.isTesting() &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            applicationInfo.targetSdkVersion >= Build.VERSION_CODES.P
        ) {
            // Android accepts this only before the process creates any WebView, so it must stay
            // ahead of delegate setup.
            WebView.setDataDirectorySuffix(processName)
        }

        // The lateinit field is read by every later callback and would throw if it were still
        // unset.
        mFakeApplication = selectFakeApplication(processName)
        mFakeApplication.attachBaseContext(this, base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mFakeApplication.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        mFakeApplication.onCreate()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mFakeApplication.onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        mFakeApplication.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        mFakeApplication.onTrimMemory(level)
    }

    companion object {
    }
}
