/*
 * Handles clicks on one row. It stores the owning RowSelectHelper$1, the row index and a fixed set
 * of views and text views, then passes all of them plus the clicked view to the static
 * RowSelectHelper$1.onRowClick. The listener has no logic of its own: each click repeats the same
 * call with the captured references, so onRowClick alone decides what the row does.
 */
package com.galtenor.kxqp.util;

import android.view.View;
import android.widget.TextView;

public final class RowClickListener implements View.OnClickListener {
    /**
     * Passed explicitly as the first argument because onRowClick is static.
     */
    private final RowSelectHelper$1 owner;
    private final int index;
    private final View view2;
    private final View view3;
    private final View view4;
    private final View view5;
    private final View view6;
    private final View view7;
    private final View view8;
    private final View view9;
    private final TextView textView10;
    private final View view11;
    private final TextView textView12;
    private final TextView textView13;

    public RowClickListener(RowSelectHelper$1 owner, int index, View view2, View view3, View view4,
                     View view5, View view6, View view7, View view8,
                     View view9, TextView textView10, View view11, TextView textView12,
                     TextView textView13) {
        this.owner = owner;
        this.index = index;
        this.view2 = view2;
        this.view3 = view3;
        this.view4 = view4;
        this.view5 = view5;
        this.view6 = view6;
        this.view7 = view7;
        this.view8 = view8;
        this.view9 = view9;
        this.textView10 = textView10;
        this.view11 = view11;
        this.textView12 = textView12;
        this.textView13 = textView13;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match onRowClick's parameter list exactly, with the clicked view
        // last.
        RowSelectHelper$1.onRowClick(this.owner, index, view2, view3, view4,
                view5, view6, view7,
                view8, view9, textView10,
                view11, textView12, textView13, view);
    }
}
