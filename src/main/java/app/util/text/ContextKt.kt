/*
 * Wraps Activity transitions and broadcast receiver registration so callers need not branch on the
 * platform version. overrideTransitionCompat and startActivityWithAnim apply custom enter and exit
 * animations. registerNotExportedReceiver forwards to registerReceiverCompat, which first tries
 * the flags overload of registerReceiver and calls registerReceiverLegacy when that call fails.
 */
package app.util.text

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.AnimRes
import androidx.core.content.ContextCompat
import com.galtenor.kxqp.util.SdkVersionChecks

/**
 * 覆盖 Activity 的转场动画（API 34+ 为关闭转场）
 */
fun Activity.overrideTransitionCompat(@AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
    // On API 34 and newer, only the close transition is overridden, and it applies to later closes
    // of this activity. The older call affects just the next pending transition. The trailing 0
    // fills the backgroundColor parameter.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_CLOSE,
            enterAnim,
            exitAnim,
            0
        )
    } else {
        @Suppress("DEPRECATION")
        overridePendingTransition(enterAnim, exitAnim)
    }
}

/**
 * 使用指定动画启动新 Activity
 */
fun Context.startActivityWithAnim(
    intent: Intent,
    @AnimRes enterAnim: Int,
    @AnimRes exitAnim: Int
) {
    startActivity(intent, ActivityOptions.makeCustomAnimation(this, enterAnim, exitAnim).toBundle())
}

/**
 * 以 RECEIVER_NOT_EXPORTED 方式注册广播接收器
 */
fun Context.registerNotExportedReceiver(receiver: BroadcastReceiver?, intentFilter: IntentFilter) {
    registerReceiverCompat(
        context = this,
        receiver = receiver,
        intentFilter = intentFilter,
        flags = Context.RECEIVER_NOT_EXPORTED
    )
}

@SuppressLint("WrongConstant", "UnspecifiedRegisterReceiverFlag")
fun registerReceiverCompat(
    context: Context,
    receiver: BroadcastReceiver?,
    intentFilter: IntentFilter,
    flags: Int = Context.RECEIVER_NOT_EXPORTED
) {
    // The legacy registration runs only when the flags overload throws.
    runCatching {
        // runCatching catches any Throwable, so onFailure also runs when the platform lacks this
        // overload, not only when an exception is thrown.
        context.registerReceiver(receiver, intentFilter, flags)
    }.onFailure {
        registerReceiverLegacy(context, receiver, intentFilter)
    }
}

private fun registerReceiverLegacy(
    context: Context,
    receiver: BroadcastReceiver?,
    filter: IntentFilter
) {
    if (!SdkVersionChecks.isAtLeastApi24()) {
        context.registerReceiver(receiver, filter)
    }
}
