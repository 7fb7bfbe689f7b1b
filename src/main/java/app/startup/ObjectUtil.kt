package app.startup

import android.app.Application
import android.content.Context
import android.content.res.Configuration

/**
 * Base of the per-process delegates (MainApplication, SdkAppDelegate, PlainAppDelegate) that
 * KXQPApplication picks by process name and forwards its lifecycle to. Every hook is empty here;
 * attachBaseContext keeps the Application as [appContext] for the later callbacks.
 */
abstract class ObjectUtil {
    lateinit var appContext: Application
        private set

    open fun attachBaseContext(app: Application, base: Context) {
        appContext = app
    }

    open fun onCreate() {
    }

    open fun onConfigurationChanged(newConfig: Configuration) {
    }

    open fun onLowMemory() {
    }

    open fun onTrimMemory(level: Int) {
    }

    open fun onTerminate() {
    }
}
