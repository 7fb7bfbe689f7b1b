package com.galtenor.kxqp.app

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import com.galtenor.kxqp.nat.NativeHelper
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.FeatureSwitch
import fakeapp.AppArchChecker
import fakeapp.CloneAdapter
import fakeapp.FakeApplication
import fakeapp.ProcessFakeApplication
import hooks.ApplicationHooks

class KXQPApplication : MultiDexApplication() {

    /**
     * Set in attachBaseContext; every later lifecycle callback reads it, so it must be assigned
     * before onCreate runs.
     */
    private lateinit var mFakeApplication: FakeApplication

    /**
     * The main process is matched by package name first, so it never reaches the sub-process
     * check.
     */
    private fun selectFakeApplication(processName: String?): FakeApplication {
        return when {
            processName == packageName -> AppArchChecker
            CommonUtil.isSubProcess(processName) -> ProcessFakeApplication
            else -> CloneAdapter
        }
    }

    override fun attachBaseContext(base: Context) {
        NativeHelper.onAttachBaseContext(base)

        super.attachBaseContext(base)

        FeatureSwitch.setEnabled(false)

        ApplicationHooks.install(this)
        val processName = CommonUtil.getProcessSuffix()
        val isSandboxed = CommonUtil.isSandboxed()
        // Each process keeps its own WebView data directory
        if (!isSandboxed &&
            !CommonUtil.isTesting() &&
            Build.VERSION.SDK_INT >= 28 &&
            applicationInfo.targetSdkVersion >= 28
        ) {
            // Must run before any WebView is created in this process; Android throws
            // IllegalStateException if called afterwards.
            WebView.setDataDirectorySuffix(processName)
        }

        // Chosen once per process; onCreate and the memory callbacks forward to this same
        // instance.
        mFakeApplication = selectFakeApplication(processName)
        mFakeApplication.attach(this, base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mFakeApplication.applyConfiguration(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        mFakeApplication.create()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mFakeApplication.lowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        mFakeApplication.terminate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        mFakeApplication.trimMemory(level)
    }

    companion object {
    }
}
