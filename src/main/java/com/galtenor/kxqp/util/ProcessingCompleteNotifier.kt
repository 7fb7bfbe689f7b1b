package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.top.R
import com.app.main.ToastUtil
import ext.DialogUtil

internal fun ObbUtil.notifyProcessingComplete(context: Context) {
    ToastUtil.showToast(context, context.getString(R.string.processing_complete))
    // Only the completion dialog closes here; the processing dialog is untouched.
    DialogUtil.dismiss(getCompleteDialog())
}
