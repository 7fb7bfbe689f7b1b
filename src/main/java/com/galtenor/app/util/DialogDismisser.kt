/*
 * Dismisses the wrapped dialog only while it is showing, ignoring any thrown exception.
 */
package com.galtenor.app.util

import android.app.Dialog

class DialogDismisser(private val dialog: Dialog) {
    fun dismissSafely() {
        runCatching { if (isShowing) dialog.dismiss() }
    }

    val isShowing: Boolean get() = dialog.isShowing

    companion object
}
