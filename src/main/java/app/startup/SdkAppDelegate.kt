/*
 * Forwards each application lifecycle call to the PlatformBridge singleton, always after the base
 * class call. In attachBaseContext, the VM loader check runs before the bridge receives the
 * context. onCreate passes appContext on to the bridge.
 */
package app.startup

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.manager.PlatformBridge
import com.galtenor.kxqp.util.VmLoader

object SdkAppDelegate: ObjectUtil() {
    override fun attachBaseContext(app: Application, base: Context) {
        super.attachBaseContext(app, base)
        VmLoader.checkAndLoadVm(app)
        PlatformBridge.getInstance().attachBaseContext(app, base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        PlatformBridge.getInstance().onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        PlatformBridge.getInstance().onCreate(appContext)
    }

    override fun onTerminate() {
        super.onTerminate()
        PlatformBridge.getInstance().onTerminate()
    }
}
