/*
 * Holds at most one dialog; attach replaces any previous one without closing it, and dismiss
 * closes then forgets it, so repeated calls do nothing.
 */
package com.galtenor.kxqp.util

import android.app.Dialog

/**
 * 可销毁的dialog代理
 * */
open class DismissableDialogHolder {
    private var dismisser: DialogDismisser? = null

    fun attach(dialog: Dialog) {
        dismisser = DialogDismisser(dialog)
    }

    fun dismiss() {
        dismisser?.also {
            it.dismiss()
            clear()
        }
    }

    fun clear() {
        dismisser = null
    }
}
