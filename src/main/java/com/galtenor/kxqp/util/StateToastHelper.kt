/*
 * Tells callers whether the app list is busy in an edit state, and can show a toast that names it.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.applist.AppEditState
import com.galtenor.kxqp.top.R
import app.manager.ToastHelper

object StateToastHelper {
    // 显示提示框
    @JvmStatic
    fun showStateToast(context: Context, hasToast: Boolean = true): Boolean {
        // The first match wins: add animation, then an edited index other than -1, then
        // select-to-add. 0 means none applies, so the result is false and no toast shows; passing
        // hasToast = false gives the check alone.
        val toastMessage = if (AppEditState.isAddAnim()) {
            R.string.toast_adv_animation
        } else if (AppEditState.getEditAppIndex() != -1) {
            R.string.toast_editting
        } else if (AppEditState.isSelectAdd()) {
            R.string.toast_select_to_add
        } else {
            0
        }
        return (toastMessage > 0).also {
            if (it && hasToast) {
                ToastHelper.showToastResId(context, toastMessage)
            }
        }
    }
}
