/*
 * Delegate that only installs the crash handler when the base context is attached, and otherwise
 * keeps the base class behavior.
 */
package app.startup

import android.app.Application
import android.content.Context
import crash.CrashHandler

object PlainAppDelegate: ObjectUtil() {
    override fun attachBaseContext(app: Application, base: Context) {
        super.attachBaseContext(app, base)
        CrashHandler.getInstance().initialize(app)
    }

    override fun onCreate() {
        super.onCreate()
    }
}
