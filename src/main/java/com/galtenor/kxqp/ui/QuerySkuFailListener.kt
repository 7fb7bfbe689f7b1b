/*
 * Closes the query-failure dialog whichever button is pressed, so both choices simply dismiss it.
 */
package com.galtenor.kxqp.ui

import android.app.Dialog

import com.app.widget.dialog.CommonDialog
import com.galtenor.kxqp.util.CommonUtil

class QuerySkuFailListener : CommonDialog.OnButtonClickListener {
    override fun onPositiveClick(dialog: Dialog) {
        CommonUtil.dismissDialog(dialog)
    }

    override fun onNegativeClick(dialog: Dialog) {
        CommonUtil.dismissDialog(dialog)
    }
}
