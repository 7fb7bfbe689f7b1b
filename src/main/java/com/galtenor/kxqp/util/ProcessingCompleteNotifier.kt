/*
 * Tells the user that processing finished with a toast, then closes the completion dialog.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.top.R
import com.app.main.ToastUtil

internal fun ObbUtil.notifyProcessingComplete(context: Context) {
    ToastUtil.showToast(context, context.getString(R.string.processing_complete))
    CommonUtil.dismissDialog(getCompleteDialog())
}
