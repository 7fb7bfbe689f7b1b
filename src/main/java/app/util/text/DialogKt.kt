/*
 * Extension forms of CommonUtil's dialog helpers, called as dialog.showDialogSafely() and similar.
 */
package app.util.text

import android.app.Dialog
import com.galtenor.kxqp.util.CommonUtil

fun Dialog.centerDialogFullWidth() {
    CommonUtil.centerDialogFullWidth(this)
}

fun Dialog.dismissDialogSafely() {
    CommonUtil.dismissDialog(this)
}

fun Dialog.showDialogSafely() {
    CommonUtil.showDialog(this)
}
