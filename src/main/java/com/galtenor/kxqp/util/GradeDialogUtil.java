/*
 * Decides when to show an app-rating dialog and records how the user leaves it, keeping all state
 * in the "grade_config" preferences. A true grade_end flag stops all prompts, and a zero dialog
 * setting sets that flag at once. Once a prompt has been shown, a path 5 prompt follows after 14
 * days from dialog_cancel_time; before that, getDialogPath picks the first path. In the dialog, 5
 * stars shows the grade button and lower ratings show feedback; either button ends prompting.
 * Dismissing the dialog otherwise reschedules it or, for path 5, ends prompting.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.main.core.EventTracker;
import com.app.main.MarketLauncher;
import com.app.main.core.SharedPrefs;
import com.galtenor.resources.Resources2;

import java.util.Date;

public class GradeDialogUtil extends GradeDialogHelper {
    public static void showGradeDialogIfNeeded(Activity activity) {
        if (SharedPrefs.getBoolean(activity, "grade_config", "grade_end", false)) {
            return;
        }

        int showDialog = getGradeDialogSetting(activity);
        if (showDialog == 0) {
            SharedPrefs.putBoolean2(activity, "grade_config", "grade_end", true);
            return;
        }
        long last = SharedPrefs.getLong(activity, "grade_config",
            "dialog_cancel_time", 0);
        if (last != 0) {
            long now = System.currentTimeMillis();
            // Suppose the stored time is day 0, giving a threshold of day 14. A check at exactly
            // day 14 is not later than that, so the path 5 dialog waits until after it.
            Date addDays = DialogUtils.addDays(last, 14);
            if (now > addDays.getTime()) {
                showGradeDialog(activity, 5);
            }
        } else {
            int dialogPath = getDialogPath(activity);
            // A path of 0 shows nothing and records nothing.
            if (dialogPath != 0) {
                showGradeDialog(activity, dialogPath);
            }
        }
    }

    public static void showGradeDialog(Activity activity, int path) {
        Dialog dialog = new Dialog(activity, Resources2.StyleIds.pop_custom_dialog_theme);
        View rootView = ResourceUtil.inflateLayout(activity, Resources2.LayoutIds.dialog_grade);
        dialog.setContentView(rootView);

        // One-element arrays let the lambdas below share and update these values: the last rating,
        // whether 5 stars has been reached, and whether a dismissal should still count as a plain
        // close.
        final int[] gradeTimes = {0};
        final boolean[] fiveStar = {false};
        final boolean[] showStat = {true};

        final View feedback = rootView.findViewById(Resources2.ViewIds.tv_feedback);
        feedback.setOnClickListener(v -> onFeedbackClick(showStat, dialog, activity, path, gradeTimes, v));

        final TextView tvGrade = rootView.findViewById(Resources2.ViewIds.tv_grade);
        tvGrade.setOnClickListener(v -> onGradeClick(showStat, dialog, activity, path, gradeTimes, v));

        RatingBar rb = rootView.findViewById(Resources2.ViewIds.rb);
        rb.setOnRatingBarChangeListener((ratingBar, rating, fromUser) ->
            onRatingChanged(gradeTimes, tvGrade, feedback, fiveStar, ratingBar, rating, fromUser));

        dialog.setOnDismissListener(dialogInterface -> onDialogDismiss(showStat, path, activity, gradeTimes, dialogInterface));

        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.show(dialog);
        // The show time is written immediately, so every shown dialog starts the 14-day wait. The
        // buttons also set grade_end, which blocks that follow-up.
        SharedPrefs.putLong2(activity, "grade_config",
            "dialog_cancel_time", System.currentTimeMillis());
        EventTracker.create().
            reset().
            priKey1(125000).
            priKey2(path).
            priKey3(1).
            intKey0().
            build(activity);
    }

    static void onFeedbackClick(boolean[] showStat, Dialog dialog, Activity activity, int path, int[] gradeTimes, View v) {
        // Clearing showStat before dismissing keeps onDialogDismiss from also recording a close
        // event or rescheduling.
        showStat[0] = false;
        DialogUtils.dismiss(dialog);
        ZenDeskSupport.showRequest(activity);
        SharedPrefs.putBoolean2(activity, "grade_config", "grade_end", true);
        EventTracker.create().
            reset().
            priKey1(125000).
            priKey2(path).
            priKey3(3).
            priKey4(gradeTimes[0]).
            intKey0().
            build(activity);
    }

    static void onGradeClick(boolean[] showStat, Dialog dialog, Activity activity, int path, int[] gradeTimes, View v) {
        // As with feedback, showStat is cleared first so the dismiss listener records nothing
        // further.
        showStat[0] = false;
        DialogUtils.dismiss(dialog);
        MarketLauncher.requestInAppReview(activity);
        SharedPrefs.putBoolean2(activity, "grade_config", "grade_end", true);
        EventTracker.create().
            reset().
            priKey1(125000).
            priKey2(path).
            priKey3(2).
            priKey4(gradeTimes[0]).
            intKey0().
            build(activity);
    }

    private static void onRatingChanged(int[] gradeTimes, TextView tvGrade, View feedback, boolean[] fiveStar, RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast truncates half stars, so 4.5 is recorded as 4.
        gradeTimes[0] = (int) rating;
        if (rating == 5.0f) {
            tvGrade.setVisibility(View.VISIBLE);
            feedback.setVisibility(View.GONE);
            // Enabling and recoloring happen only the first time 5 stars is reached. Dropping
            // below 5 hides the button but does not undo this.
            if (fiveStar[0] == false) {
                fiveStar[0] = true;
                tvGrade.setEnabled(true);
                tvGrade.setTextColor(ResourceUtil.parseColor("#5A491E"));
            }
        } else {
            tvGrade.setVisibility(View.GONE);
            feedback.setVisibility(View.VISIBLE);
        }
    }

    private static void onDialogDismiss(boolean[] showStat, int path, Activity activity, int[] gradeTimes, DialogInterface dialogInterface) {
        if (showStat[0] == true) {
            // Any path other than 5 restarts the 14-day wait from now. Closing the path 5 dialog
            // ends prompting for good.
            if (path != 5) {
                SharedPrefs.putLong2(activity, "grade_config",
                    "dialog_cancel_time", System.currentTimeMillis());
            } else {
                SharedPrefs.putBoolean2(activity, "grade_config", "grade_end", true);
            }
            EventTracker.create().
                reset().
                priKey1(125000).
                priKey2(path).
                priKey3(4).
                priKey4(gradeTimes[0]).
                intKey0().
                build(activity);
        }
    }
}
