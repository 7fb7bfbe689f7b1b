/*
 * Forwards every click, including the clicked view, to showGradeDialogAsync together with the
 * dialog, activity, type, enabled flag and the two mutable Ref holders it was built with.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class DialogClickListener(
    val checkedRef: Ref.BooleanRef,
    val dialog: Dialog?,
    val activity: Activity,
    val type: Int,
    val resultRef: Ref.ObjectRef<*>,
    val enabled: Boolean,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        showGradeDialogAsync(
            checkedRef, dialog, activity, type, resultRef, enabled, v
        )
    }
}
