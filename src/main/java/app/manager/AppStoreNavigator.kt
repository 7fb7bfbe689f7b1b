/*
 * Sends the user to a store page for a package or shows the Play in-app review. openAppStore picks
 * a market kind from the channel, and launchStore resolves candidate intents through
 * CommonUtil.findResolvableIntent before starting one. requestInAppReview shows a progress dialog,
 * asks the review manager for a flow, and falls back to openOwnAppStore when obtaining or
 * launching the flow fails.
 */
package app.manager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.bi.EventTracker
import app.util.text.dismissDialogSafely
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.ResourceUtil
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManagerFactory
import base.BaseVersionStore

object AppStoreNavigator {

    // 构建外链市场传递
    @JvmStatic
    fun openAppStore(context: Context, packageName: String? = context.packageName) {
        // A null package name returns without opening anything.
        packageName ?: return
        val marketType = BaseVersionStore.getChannel(context)
        // Channels 1 and 2 map to 1 (Play app with web fallback) and every other channel maps to 2
        // (any market handler), e.g. channel 3 gives 2.
        val marketInfo = when (marketType) {
            1, 2 -> 1
            else -> 2
        }
        launchStore(context, packageName, marketInfo)
    }

    // Google Play app with the store web page as fallback
    private fun playStoreIntent(packageName: String): Intent {
        return Intent(
            Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Restricts the intent to the Play Store app, so devices without it need the web
            // intent that follows it in launchStore's list.
            setPackage("com.android.vending")
        }
    }

    private fun webStoreIntent(packageName: String): Intent {
        return Intent(
            Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    // any market app that handles market:// links
    private fun marketIntent(packageName: String): Intent {
        return Intent(
            Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun launchStore(context: Context, targetPackageName: String, marketInfo: Int) {
        // Any marketInfo other than 1 or 2 yields null, and nothing is started.
        val intent = when (marketInfo) {
            // Candidates are passed as lambdas in priority order, Play app first and the web page
            // second.
            1 -> CommonUtil.findResolvableIntent(
                context,
                listOf({ playStoreIntent(targetPackageName) }, { webStoreIntent(targetPackageName) })
            )
            2 -> CommonUtil.findResolvableIntent(context, listOf({ marketIntent(targetPackageName) }))
            else -> null
        }
        intent?.let {
            // Start failures are caught and printed so a missing handler does not crash the
            // caller.
            try {
                context.startActivity(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun requestInAppReview(activity: Activity) {
        // Declared before assignment so the cancel lambda given to showProgressInternal can
        // capture and dismiss the same dialog.
        var dialog: Dialog? = null
        dialog = ProgressDialogManager.getInstance().showProgressInternal(
            activity, ResourceUtil.getString(activity, R.string.loading), false
        ) {
            dialog?.dismissDialogSafely()
        }
        val reviewManager = ReviewManagerFactory.create(activity)
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            val reviewInfo = if (task.isSuccessful) task.result else null
            // The result is read only after success, because reading task.result of a failed Play
            // task throws.
            if (task.isSuccessful && reviewInfo != null) {
                reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener { launchTask ->
                    dialog?.dismissDialogSafely()
                    // Logged for every launch outcome, with completed set to "true" or "false".
                    trackReviewCompletion(launchTask)
                    // A launch failure falls back to the store page. Success only means the flow
                    // finished, not that a review was written.
                    if (!launchTask.isSuccessful) {
                        openOwnAppStore(activity)
                    }
                }
            } else {
                // Without review info, the dialog is dismissed and the store page opens directly.
                dialog?.dismissDialogSafely()
                openOwnAppStore(activity)
            }
        }
    }

    private fun trackReviewCompletion(task: Task<Void>) {
        EventTracker.trackEventWithParams("da_gp_rating_api_callback") {
            mapOf("completed" to task.isSuccessful.toString())
        }
    }

    fun openOwnAppStore(context: Context) {
        openAppStore(context, context.packageName)
    }
}
