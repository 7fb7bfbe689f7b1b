/*
 * Sends the user to an app's store page or runs the in-app review flow. `openAppPage` maps the
 * market type to a platform, and `launchMarket` turns that platform into a list of intent builders
 * for `ActivityUtil.resolveIntent`. `requestInAppReview` shows a loading dialog, asks for review
 * info, launches the review and reports whether it completed. It falls back to this app's store
 * page if either step fails.
 */
package app.illustration

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.analytics.BiReport
import com.galtenor.kxqp.top.R
import com.galtenor.app.util.ActivityUtil
import com.galtenor.app.util.ViewInflater
import market.MarketType
import review.ReviewClientFactory
import review.ReviewInfoData
import ui.DialogUtils

object RatingHelper {

    @JvmStatic
    fun openAppPage(context: Context, targetPackageName: String? = context.packageName) {
        val packageName = targetPackageName ?: return
        val marketType = MarketType.getMarketType(context)
        val platform =
            if (marketType == 1 || marketType == 2) 1 else 2
        launchMarket(context, packageName, platform)
    }

    fun requestInAppReview(activity: Activity) {
        // Declared before the call so the dialog's callback lambda can capture the variable, which
        // is assigned once `showLoading` returns.
        var mDialog: Dialog? = null
        mDialog = LoadingDialogHelper.getInstance().showLoading(
            activity,
            ViewInflater.getString(activity, R.string.loading), false
        ) {
            DialogUtils.dismiss(mDialog)
        }
        val client = ReviewClientFactory.create(activity)

        client.requestReviewFlow().addOnCompleteListener { task ->
            val reviewInfo: ReviewInfoData? = if (task.isSuccessful) task.result else null
            "requestReviewFlow onComplete: success = ${task.isSuccessful} reviewInfo = $reviewInfo"
            // A failed request or a null result closes the dialog and falls back to the store
            // page.
            if (task.isSuccessful && reviewInfo != null) {
                val flow = client.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener { task1 ->
                    "launchReviewFlow onComplete: success = ${task1.isSuccessful}"
                    DialogUtils.dismiss(mDialog)
                    // The parameters are passed as a lambda, and "completed" holds the launch
                    // result as "true" or "false".
                    val params: () -> Map<String, String> = {
                        mapOf("completed" to task1.isSuccessful.toString())
                    }
                    BiReport.trackWithParams("da_gp_rating_api_callback", params)
                    if (!task1.isSuccessful) {
                        openOwnAppPage(activity)
                    }
                }
            } else {
                DialogUtils.dismiss(mDialog)
                openOwnAppPage(activity)
            }
        }
    }

    fun openOwnAppPage(context: Context) {
        openAppPage(context, context.packageName)
    }

    // 1: Play Store app, then the web page; 2: any market app
    fun launchMarket(context: Context, targetPackageName: String, platform: Int) {
        // Each candidate is a function, so an intent is built only if `resolveIntent` calls it. An
        // unknown platform gives null, and nothing is started.
        val candidates: List<() -> Intent>? = when (platform) {
            1 -> listOf(
                { buildPlayStoreIntent(targetPackageName) },
                { buildWebIntent(targetPackageName) }
            )
            2 -> listOf(
                { buildMarketIntent(targetPackageName) }
            )
            else -> null
        }
        val intent: Intent? = candidates?.let { ActivityUtil.resolveIntent(context, it) }
        // Exceptions from `startActivity` are caught and printed, so a failed launch does not
        // reach the caller.
        try {
            intent?.let { context.startActivity(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * `setPackage` limits this intent to the Play Store app.
     */
    private fun buildPlayStoreIntent(packageName: String): Intent {
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$packageName")
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setPackage("com.android.vending")
        }
    }

    private fun buildWebIntent(packageName: String): Intent {
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * No package is set, so any app handling the market scheme can receive it.
     */
    private fun buildMarketIntent(packageName: String): Intent {
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$packageName")
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
