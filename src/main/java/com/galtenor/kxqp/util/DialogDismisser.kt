/*
 * Wraps one Dialog and dismisses it only while it reports showing, swallowing any exception thrown
 * by the dismissal.
 */
package com.galtenor.kxqp.util

import android.app.Dialog

/**
 * dialog 销毁器
 * */
class DialogDismisser(private val dialog: Dialog) {
    fun dismiss() {
        try {
            if (isShowing()) {
                dialog.dismiss()
            }
        } catch (e: Throwable) {
            //do nothing
        }
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    companion object
}
