/*
 * Captures the grade dialog's state when it is built and forwards every click, with the clicked
 * view, to GradeDialogUtil.onGradeClick. The checked and scores arrays are held by reference, so
 * writes through them are shared with every other holder.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class GradeClickListener implements View.OnClickListener {
    private final boolean[] checked;
    private final Dialog dialog;
    private final Activity activity;
    private final int position;
    private final int[] scores;

    public GradeClickListener(boolean[] checked, Dialog dialog, Activity activity, int position, int[] scores) {
        this.checked = checked;
        this.dialog = dialog;
        this.activity = activity;
        this.position = position;
        this.scores = scores;
    }

    @Override
    public final void onClick(View v) {
        GradeDialogUtil.onGradeClick(checked, dialog, activity, position, scores, v);
    }
}
