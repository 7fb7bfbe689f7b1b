/*
 * Decides whether to show a star-rating dialog, then builds it, using two keys in the
 * "grade_config" preferences. "grade_end" set to true stops all further dialogs.
 * "dialog_cancel_time" records when the dialog was last shown or dismissed. shouldShowGradeDialog
 * reads these keys and posts buildGradeDialog to the main thread with a path code: 5 for the
 * follow-up dialog, otherwise the helper's path. Five stars reveal the rate button, which
 * DialogClickListener handles. Fewer stars show a feedback link to the Zendesk request page. Each
 * outcome sends analytics event 125000 with an action code and the chosen star count.
 */
package com.galtenor.kxqp.util

import analytics.AnalyticsTracker
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import bi.EventTracker
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import app.util.text.getDrawableById
import app.util.text.pxToDpScaled
import kotlin.jvm.internal.Ref
import app.manager.AppStoreNavigator
import app.prefs.SpManager

/**
 * 评级弹窗显示工具类
 */
object GradeDialogUtil : GradeDialogHelper() {

    /**
     * Returns true as soon as a dialog has been posted to the main thread. buildGradeDialog may
     * still skip showing it if the activity has been destroyed by then.
     */
    @JvmStatic
    fun shouldShowGradeDialog(activity: Activity): Boolean {
        // ✅ 1. 如果已经评级过, 不再弹窗
        val hasRated = SpManager.getSpBoolean(activity, "grade_config", "grade_end", false)
        if (hasRated) return false

        // ✅ 2. 如果弹窗被禁用, 标记为结束, 不弹窗
        if (GradeDialogHelper.getGradeDialogSetting(activity) == 0) {
            // Storing the disabled setting as grade_end makes later calls exit at the first check
            // without asking the helper again.
            SpManager.putSpBoolean(activity, "grade_config", "grade_end", true)
            return false
        }

        // ✅ 3. 检查上次取消时间
        val lastCancelTime = SpManager.getSpLong(activity, "grade_config", "dialog_cancel_time", 0L)

        // A nonzero cancel time means the dialog has been shown before. From then on only the
        // follow-up dialog (path 5) can appear, and the helper's path is never consulted.
        if (lastCancelTime != 0L) {
            val targetStartTime = CommonUtil.getDayStartTime(lastCancelTime, 14)
            val now = System.currentTimeMillis()

            // The follow-up dialog is posted only once the current time passes the date that
            // CommonUtil.getDayStartTime derives from the last cancel time and 14.
            if (now > targetStartTime.time) {
                AsyncExecutor.runOnMain {
                    showCancelDialog(activity)
                }
                return true
            }
        } else {
            // ✅ 4. 获取展示路径
            val path = GradeDialogHelper.getDialogPath(activity)
            // A path of 0 means no display path applies, so nothing is shown.
            if (path != 0) {
                AsyncExecutor.runOnMain {
                    showDialogWithPath(activity, path)
                }
                return true
            }
        }
        return false
    }

    private fun showCancelDialog(activity: Activity) {
        buildGradeDialog(activity, 5)
    }

    private fun showDialogWithPath(activity: Activity, path: Int) {
        buildGradeDialog(activity, path)
    }

    private fun buildGradeDialog(activity: Activity, path: Int) {
        if (CommonUtil.isActivityDestroyed(activity)) return

        val dialog = Dialog(activity, R.style.pop_custom_dialog_theme)
        val castView = ResourceUtil.inflate(activity, R.layout.dialog_grade)

        // 法语环境下标题字号为 13
        val tvTitle = castView.findViewById<TextView>(R.id.tv_title)
        CommonUtil.setTextSizeByLocale(
            tvTitle,
            "fr" to pxToDpScaled(13, activity)
        )

        dialog.setContentView(castView)
        CommonUtil.centerDialogFullWidth(dialog)

        val tvFeedback = castView.findViewById<TextView>(R.id.tv_feedback)
        val gradeNow = castView.findViewById<TextView>(R.id.tv_grade)
        val ivClose = castView.findViewById<View>(R.id.iv_close)
        val starList = listOf(
            R.id.iv_star1, R.id.iv_star2, R.id.iv_star3,
            R.id.iv_star4, R.id.iv_star5
        ).map { castView.findViewById<ImageView>(it) }

        // These holders are shared by the click lambdas, the dismiss listener and
        // DialogClickListener. intresult is the star count and stays 0 until a star is tapped.
        // selected makes the rate-button styling run only once. isFirstClick stays true until
        // feedback or rate is tapped, so the dismiss listener can tell a plain close apart.
        val intresult: Ref.IntRef = Ref.IntRef()
        val selected: Ref.BooleanRef = Ref.BooleanRef()
        val isFirstClick: Ref.BooleanRef = Ref.BooleanRef()
        isFirstClick.element = true

        tvFeedback.setOnClickListener {
            isFirstClick.element = false
            CommonUtil.dismissDialog3(dialog)
            ZendeskHelper.openRequestPage(activity)
            // 标记已评级
            SpManager.putSpBoolean(activity, "grade_config", "grade_end", true)
            AnalyticsTracker.getInstance().newEvent()
                .setEventId(125000)
                .setPath(path)
                .setAction(3).setValue(intresult.element).build().send(activity)
        }

        //首次展示记录下
        val firstShow = SpManager.getSpLong(activity, "grade_config", "dialog_cancel_time", 0L) == 0L
        // firstShow is read before this method writes dialog_cancel_time at its end, so it is true
        // only on the very first display.
        gradeNow.setOnClickListener(DialogClickListener(isFirstClick, dialog, activity, path, intresult, firstShow))

        ivClose.setOnClickListener {
            CommonUtil.dismissDialog3(dialog)
        }

        val imgYellow = getDrawableById(R.drawable.star_yellow, activity)
        val imgGray = getDrawableById(R.drawable.star_gray, activity)
        starList.forEachIndexed { index, imgView ->
            imgView.setOnClickListener {
                // Example: tapping the third star (index 2) sets the count to 3. Stars 0 to 2 turn
                // yellow and stars 3 and 4 turn gray.
                intresult.element = index + 1
                starList.forEachIndexed() { i, item ->
                    if (i < intresult.element) {
                        item.setImageDrawable(imgYellow)
                    } else {
                        item.setImageDrawable(imgGray)
                    }
                }

                // Only five stars swap the feedback link for the rate button. The close icon
                // becomes INVISIBLE, so it keeps its layout space.
                if (intresult.element == 5) {
                    gradeNow.visibility = View.VISIBLE
                    tvFeedback.visibility = View.GONE
                    ivClose.visibility = View.INVISIBLE
                    if (!selected.element) {
                        selected.element = true
                        gradeNow.isEnabled = true
                        gradeNow.setTextColor(ResourceUtil.parseColor("#5A491E"))
                    }
                } else {
                    gradeNow.visibility = View.GONE
                    tvFeedback.visibility = View.VISIBLE
                    ivClose.visibility = View.VISIBLE
                }
            }
        }

        dialog.setOnDismissListener {
            // A dismissal caused by feedback or rate was already handled there. Only closing
            // without acting continues past this point.
            if (!isFirstClick.element) return@setOnDismissListener

            // Closing a regular dialog restarts the waiting period. Closing the path-5 follow-up
            // ends the flow for good.
            if (path != 5) {
                SpManager.putSpLong(activity, "grade_config", "dialog_cancel_time", System.currentTimeMillis())
            } else {
                SpManager.putSpBoolean(activity, "grade_config", "grade_end", true)
            }
            AnalyticsTracker.getInstance().newEvent()
                .setEventId(125000)
                .setPath(path)
                .setAction(4).setValue(intresult.element).build().send(activity)
        }

        dialog.setCanceledOnTouchOutside(false)

        CommonUtil.showDialog3(dialog)

        // Writing the time right after showing means later calls take the follow-up branch, even
        // if the dialog is never dismissed normally.
        SpManager.putSpLong(activity, "grade_config", "dialog_cancel_time", System.currentTimeMillis())
        AnalyticsTracker.getInstance().newEvent()
            .setEventId(125000)
            .setPath(path)
            .setAction(1).build().send(activity)
    }

    class DialogClickListener(
        private val isFirstClick: Ref.BooleanRef,
        private val dialog: Dialog, private val activity: Activity,
        private val path: Int, private val intresult: Ref.IntRef, private val firstShow: Boolean
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            isFirstClick.element = false
            CommonUtil.dismissDialog3(dialog)

            // 纯新用户或开启了应用内评分时使用评分组件, 否则跳转应用商店
            val isNewUser = DataStore.isPureNewUser()
            // The mode is read as a Number and compared with 1. After an in-app review launch it
            // is set to 2, so later clicks by non-new users go to the store page.
            val ratingApiEnabled = ((DataStore.inAppReviewMode().get() as Number).toInt()) == 1

            StringBuilder().append("showGradeDialog: pureNewUser = ").append(isNewUser)
                .append(" useInAppReview = ").append(ratingApiEnabled)

            val shouldUseRatingApi = isNewUser || ratingApiEnabled
            
            if (shouldUseRatingApi) {
                // 使用谷歌评分组件
                DataStore.inAppReviewMode().set(2)
                AppStoreNavigator.launchInAppReview(activity)
            } else {
                // 跳转到应用商店进行评分
                AppStoreNavigator.openStorePage(activity)
            }
            // 标记已评级
            SpManager.putSpBoolean(activity, "grade_config", "grade_end", true)
            AnalyticsTracker.getInstance().newEvent().setEventId(125000)
                .setPath(path)
                .setAction(2)
                .setValue(intresult.element).build().send(activity)
            EventTracker.trackEvent("da_click_rating_button") {
                // Translates the numeric path into the name sent with the event. Unknown paths
                // send an empty string.
                val pathStr = when (path) {
                    1 -> "MAIN_START_APP"
                    2 -> "SHORTCUT_START_APP"
                    3 -> "SHARE"
                    4 -> "PAY_SUCCESS"
                    5 -> "CANCEL_SHOW"
                    else -> ""
                }
                mapOf(
                    "is_first" to if (this@DialogClickListener.firstShow) "yes" else "no",
                    "intent" to if (shouldUseRatingApi) "gp_rating_api" else "forward",
                    "path" to pathStr
                )
            }
        }
    }
}
