package network

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.util.Base64
import app.prefs.SpManager
import app.push.action.PushHandler
import com.app.service.CrashReportService
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.push.MyFirebaseMessagingService
import com.galtenor.kxqp.push.PushManager
import com.galtenor.kxqp.push.PushResolveActivity
import app.push.action.WebViewHandler
import com.galtenor.kxqp.ui.WebViewActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import crash.CrashHandler
import com.galtenor.kxqp.util.ThreadPoolManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashAndPushTest {
    @get:Rule
    val backend = BackendEnv()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DataStore.init(app)
    }

    @Test
    fun aCrashStartsTheReportServiceWhichSendsTheTraceToTheServer() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // A handler that was there before: the crash handler then kills the process without exiting the JVM.
        var chained: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> chained = e }
        val boom = IllegalStateException("boom")
        try {
            CrashHandler.getInstance().initialize(app)
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), boom)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // That handler is given the crash too.
        assertSame(boom, chained)
        val started = shadowOf(app).nextStartedService
        assertEquals(CrashReportService::class.java.name, started.component!!.className)

        Robolectric.buildService(CrashReportService::class.java, started).create().startCommand(0, 1)
        val report = backend.await("/libcatch.php").single()
        assertTrue(report.startsWith("pkg=none_0"))
        assertTrue(report.contains("IllegalStateException: boom"))
    }

    @Test
    fun aPushShowsANotificationWhoseTapOpensItsPage() {
        PushHandler.register(WebViewHandler())
        val payload = Base64.encodeToString("""{"id":"7","type":5,"click_url":"https://page.example/a"}""".toByteArray(), Base64.DEFAULT)
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.notification.title", "Hi")
            putString("gcm.notification.body", "Body")
            putString("zm_notification_data", payload)
        })
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE))

        // The tap opens PushResolveActivity, which finds the push again and hands it to its handler.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val resolver = Robolectric.buildActivity(PushResolveActivity::class.java, tap).create().get()
        val started = generateSequence { shadowOf(resolver).nextStartedActivity }.toList()
        val page = started.single { it.component!!.className == WebViewActivity::class.java.name }
        assertEquals("https://page.example/a", page.getStringExtra("click_url"))
        // Then the handler's after-care: the push landing page.
        assertEquals(2, started.size)
    }

    @Test
    fun thePushTokenIsUploadedOnceUntilItChanges() {
        val path = "/apiservice/gp/fb_token"
        PushManager.initPush(app)
        val deadline = System.currentTimeMillis() + 30_000
        // Kept once the server has taken it.
        while (SpManager.getSpString(app, "push_config", "push_token", "").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val token = FirebaseMessaging.getInstance().token.result
        assertTrue(backend.received(path).single().contains(token))

        // The same token is not sent again.
        PushManager.initPush(app)
        awaitDrained(ThreadPoolManager.getIoExecutor())
        assertEquals(1, backend.received(path).size)
    }
}
