/*
 * Ends a file job on success: shows the completion toast and dismisses the merge and copy dialogs.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.top.R
import app.util.text.dismissDialogSafely
import app.manager.ToastHelper

fun processingCompleteJob(context: Context) {
    ToastHelper.showToast(context, context.getString(R.string.processing_complete))
    AssetPacksUtil.getMergeDialog()?.dismissDialogSafely()
    AssetPacksUtil.getCopyDialog()?.dismissDialogSafely()
}
