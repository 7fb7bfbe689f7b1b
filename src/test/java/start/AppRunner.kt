package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import ads.AdTestEnv
import backend.AdSocketServer
import backend.BackendServer
import home.HomeEnv
import home.TaskManagerTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.junit.runners.model.FrameworkMethod
import java.lang.reflect.Method
import java.io.File
import java.io.FileOutputStream

/**
 * The program's start (README): runs the app under Robolectric as Android would. Robolectric
 * creates the manifest's Application; this opens the launcher activity, then takes the steps of
 * the `steps` property (separated by `;`), and after each one prints the visible screen and saves
 * a PNG of it under `screens` (default target/screens).
 *
 * The backend stand-in (stubs/backend/BackendServer) answers the app's requests on 127.0.0.1:8080,
 * where the app looks by default, and the ad server stand-in (stubs/backend/AdSocketServer) on
 * 127.0.0.1:8081, offering one AdMob config: both are up before the Application is created, as a
 * phone's servers are. The phone is online.
 *
 * Steps: `install:<package>=<label>` (an app on the phone), `click:<text or view id>`,
 * `type:<view id>=<text>`, `back`, `open:<activity class>`, `wait:<ms>`. Not a test: surefire runs
 * it only when asked for by name (-Dtest=AppRunner).
 */
@RunWith(StandInsFirst::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TaskManagerTest.ProcessMemory::class])
class AppRunner {
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()

    /** A page of another app that an activity opened (the permission request, sign-in): back leaves it. */
    private var outside: Pair<Activity, Intent>? = null
    private val outDir = File(System.getProperty("screens", "target/screens"))
    private var shot = 0

    companion object {
        private lateinit var backend: BackendServer
        private lateinit var adSocket: AdSocketServer

        /** Called by [StandInsFirst] before Robolectric creates the Application. */
        @JvmStatic
        fun startStandIns() {
            // A phone's network answers after some time: dialogs shown while a request runs get their window first.
            if (System.getProperty("backend.latency") == null) System.setProperty("backend.latency", "60")
            backend = BackendServer.start(8080)
            adSocket = AdSocketServer.start(8081)
            adSocket.offer("""{"ty":"sdk","ad_plat":9,"ad_id":"admob-unit","price":2.0,"out_time":5000}""")
        }
    }

    @Test
    fun run() {
        try {
            AdTestEnv.online(app)
            // A phone's memory (Robolectric's has none free, and each launch would stop the other clones).
            shadowOf(app.getSystemService(android.app.ActivityManager::class.java))
                .setMemoryInfo(android.app.ActivityManager.MemoryInfo().apply { totalMem = 4096L shl 20; availMem = 2048L shl 20 })
            walk()
            println("== the backend stand-in had ${backend.received("/firebase/remoteconfig").size} remote-config request(s)")
        } finally {
            adSocket.stop()
            backend.stop()
        }
    }

    private fun walk() {
        println("== application ${app.javaClass.name} created (${app.packageName})")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        start(launch)
        settle(0)
        show("launch")
        val steps = System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (step in steps) {
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "click" -> click(arg)
                "long" -> click(arg, long = true)
                "drag" -> drag(arg.substringBefore('='), arg.substringAfter('='))
                "install" -> HomeEnv.installHostApp(arg.substringBefore('='), arg.substringAfter('='))
                "type" -> type(arg.substringBefore('='), arg.substringAfter('='))
                // A showing dialog takes the back key first, as on Android.
                "back" -> outside?.let { leaveOutside() } ?: dialogs().lastOrNull()?.onBackPressed() ?: top()?.onBackPressed()
                "open" -> start(Intent().setClassName(app, arg))
                "wait" -> settle(arg.toLong())
                else -> println("?? unknown step '$step'")
            }
            settle(1500)
            show(step)
        }
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** Back on another app's page: a permission request answers denied, any other page cancelled. */
    private fun leaveOutside() {
        val (activity, intent) = outside!!.also { outside = null }
        val names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        val answer = names?.let {
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", it)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(it.size) { -1 })
        }
        // A page that was not opened for a result has no answer to give.
        runCatching { shadowOf(activity).receiveResult(intent, if (names != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, answer) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // As on Android, the activity below is paused first and stopped once the new one shows.
        val below = stack.lastOrNull()?.pause()
        val created = Robolectric.buildActivity(cls, intent).create()
        // An activity that finishes in its onCreate is not resumed (as on Android).
        if (created.get().isFinishing) return println("<- finish ${cls.name}").also { created.destroy(); below?.takeUnless { it.get().isFinishing }?.resume() }
        stack.add(created.start().postCreate(null).resume().visible().topActivityResumed(true))
        below?.stop()
    }

    /** Runs the main looper for `ms` of app time, lets worker threads post back, follows started activities. */
    private fun settle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        do {
            repeat(5) { looper.idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }
            val step = minOf(left, 250L)
            if (step > 0) looper.idleFor(java.time.Duration.ofMillis(step))
            left -= step
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component != null && next.component!!.packageName == app.packageName) {
                    println("-> start ${next.component!!.className}")
                    try { start(next) } catch (e: Throwable) { println("!! ${next.component!!.className}: $e") }
                } else println("-> intent $next").also { outside = top()?.let { it to next } }
            }
            val shown = stack.lastOrNull()
            stack.filter { it.get().isFinishing }.forEach {
                println("<- finish ${it.get().javaClass.name}")
                if (it === stack.last()) it.pause().stop()
                it.destroy()
                stack.remove(it)
            }
            // The activity that comes back on top is restarted and resumed.
            if (stack.lastOrNull() !== shown) stack.lastOrNull()?.restart()?.resume()?.topActivityResumed(true)
        } while (left > 0)
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The pop-up menu that shows (e.g. the home's menu), if any. */
    private fun popup(): View? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView

    private fun windows(): List<View> = listOfNotNull(popup()) + dialogs().map { it.window!!.decorView }.reversed() +
        listOfNotNull(top()?.window?.decorView)

    private fun show(step: String) {
        val act = top()
        println("== after '$step': ${act?.javaClass?.name ?: "no activity"}")
        popup()?.let { println("  [pop-up]"); print(it, "    ") }
        dialogs().forEach { d -> println("  [dialog ${d.javaClass.simpleName}]"); print(d.window!!.decorView, "    ") }
        act?.let { print(it.window.decorView, "  ") }
        HomeEnv.running().takeIf { it.isNotEmpty() }?.let { println("  (clones running in the engine: ${it.joinToString()})") }
        windows().firstOrNull()?.let { png(it, step) }
    }

    private fun print(v: View, indent: String) {
        if (!v.isShown) return
        val id = if (v.id > 0) try { "#" + v.resources.getResourceEntryName(v.id) + " " } catch (e: Exception) { "" } else ""
        when (v) {
            is EditText -> println("$indent[field $id] '${v.text}' hint='${v.hint ?: ""}'")
            is CompoundButton -> println("$indent[${if (v.isChecked) "x" else " "}] $id${v.text}")
            is TextView -> if (v.text.isNotBlank()) println("$indent${if (v.isClickable) "[button $id] " else id}${v.text}")
            is ViewGroup -> {}
            else -> if (v.isClickable && id.isNotEmpty()) println("$indent[button $id]")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i), indent)
    }

    private fun find(v: View, target: String): View? {
        if (!v.isShown) return null
        val name = if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { null } else null
        if (name == target || (v is TextView && v.text.toString().trim().equals(target, true))) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), target)?.let { return it }
        return null
    }

    private fun click(target: String, long: Boolean = false) {
        var v = windows().firstNotNullOfOrNull { find(it, target) } ?: return println("?? nothing shows '$target'")
        while (!(if (long) v.isLongClickable else v.isClickable) && v.parent is View) v = v.parent as View
        if (long) v.performLongClick() else v.performClick()
    }

    /** A finger held on `from` for a long press, then moved to a little past the centre of `to` and lifted. */
    private fun drag(from: String, to: String) {
        val root = top()!!.window.decorView
        fun centre(target: String) = find(root, target)?.let { v ->
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            floatArrayOf(at[0] + v.width / 2f, at[1] + v.height / 2f)
        }
        val a = centre(from) ?: return println("?? nothing shows '$from'")
        val b = centre(to) ?: return println("?? nothing shows '$to'")
        val end = floatArrayOf(b[0] + (b[0] - a[0]) * 0.3f, b[1] + (b[1] - a[1]) * 0.3f)
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) = root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        val looper = shadowOf(Looper.getMainLooper())
        // While the finger is held, a frame comes when the clock reaches it, as on a phone (Robolectric's default draws
        // each asked-for frame at once, so the grid's edge scroll, which asks again every frame, never lets the looper idle).
        ShadowChoreographer.setPaused(true)
        try {
            touch(MotionEvent.ACTION_DOWN, a[0], a[1])
            looper.idleFor(java.time.Duration.ofMillis(700))
            for (i in 1..10) {
                touch(MotionEvent.ACTION_MOVE, a[0] + (end[0] - a[0]) * i / 10, a[1] + (end[1] - a[1]) * i / 10)
                looper.idleFor(java.time.Duration.ofMillis(50))
            }
            touch(MotionEvent.ACTION_UP, end[0], end[1])
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }

    private fun type(id: String, text: String) {
        val v = windows().firstNotNullOfOrNull { find(it, id) } as? EditText ?: return println("?? no field '$id'")
        v.setText(text)
    }

    private fun png(root: View, step: String) {
        try {
            if (root.width <= 0 || root.height <= 0) return
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            outDir.mkdirs()
            val f = File(outDir, "%02d-%s.png".format(shot++, step.replace(Regex("[^A-Za-z0-9]+"), "_").take(40)))
            FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (picture: ${f.path})")
        } catch (e: Throwable) {
            println("  (no picture: $e)")
        }
    }
}

/** Robolectric's runner, with the stand-ins up before it creates the Application (its onCreate asks them). */
class StandInsFirst(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.getMethod("startStandIns").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
