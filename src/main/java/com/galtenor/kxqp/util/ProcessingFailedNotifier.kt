/*
 * Reports a processing failure with a toast and closes both the processing and completion dialogs.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.top.R
import com.app.main.ToastUtil

internal fun ObbUtil.notifyProcessingFailed(context: Context) {
    ToastUtil.showToast(context, context.getString(R.string.failed_to_process_files))
    CommonUtil.dismissDialog(getProcessingDialog())
    CommonUtil.dismissDialog(getCompleteDialog())
}
