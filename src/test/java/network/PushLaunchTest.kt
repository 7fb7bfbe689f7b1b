package network

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import app.applist.AppListManager
import app.downloaded.AppListManager as DownloadedApps
import app.manager.AppInfo
import app.push.action.AutoDownloadHandler
import app.push.action.PushHandler
import app.push.action.RecommendHandler
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.push.MyFirebaseMessagingService
import com.galtenor.kxqp.push.PushResolveActivity
import com.google.firebase.messaging.RemoteMessage
import com.galtenor.kxqp.util.AutoStartLauncher
import com.galtenor.kxqp.util.PackageLists
import com.galtenor.kxqp.util.AsyncExecutor
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushLaunchTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val downloaded get() = DownloadedApps.getInstance(app)

    @Before
    fun setUp() {
        DataStore.init(app)
        PushHandler.register(AutoDownloadHandler(), RecommendHandler())
    }

    /** A push arrives and its notification is tapped: PushResolveActivity hands it to its handler. */
    private fun tapPush(json: String) {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.notification.title", "Hi")
            putString("gcm.notification.body", "Body")
            putString("zm_notification_data", Base64.encodeToString(json.toByteArray(), Base64.DEFAULT))
        })
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        val tap = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        Robolectric.buildActivity(PushResolveActivity::class.java, tap).create()
    }

    /** Waits for the background launch: auto start is one-shot, so its flag is cleared once a launch is queued. */
    private fun awaitAutoStart(): Boolean {
        val deadline = System.currentTimeMillis() + 30_000
        while (AutoStartLauncher.isAutoStartEnabled(app) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return !AutoStartLauncher.isAutoStartEnabled(app)
    }

    @Test
    fun anAutoDownloadPushStartsTheAppOnlyWhenItIsInTheList() {
        AppListManager.getInstance().init(app).addToAppListFile2(AppInfo().apply {
            packageName = "com.game.one"; appName = "One"; uid = 0; gameType = "5"
        }, false)

        // A package that is not in the list is left alone.
        tapPush("""{"id":"1","type":3,"click_pkg":"com.game.other","uid":0}""")
        awaitDrained(AsyncExecutor.getAppExecutor())
        assertTrue(AutoStartLauncher.isAutoStartEnabled(app))

        tapPush("""{"id":"2","type":3,"click_pkg":"com.game.one","uid":0}""")
        assertTrue(awaitAutoStart())
    }

    @Test
    fun aRecommendPushAddsAPreferredInstalledAppToTheListAndStartsIt() {
        val pkg = PackageLists.secondaryPackages[0]
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; name = "Game"; sourceDir = "/data/app/$pkg/base.apk" }
        })
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg)
        pm.addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" }
        })
        assertNull(downloaded.findApp(0, pkg))

        tapPush("""{"id":"3","type":6}""")
        assertTrue(awaitAutoStart())
        assertNotNull(downloaded.findApp(0, pkg))
    }
}
