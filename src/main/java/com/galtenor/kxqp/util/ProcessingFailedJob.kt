/*
 * Ends a failed file job: shows the failure toast and dismisses the merge, copy and unzip dialogs.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.top.R
import app.util.text.dismissDialogSafely
import app.manager.ToastHelper

fun processingFailedJob(context: Context) {
    ToastHelper.showToast(context, context.getString(R.string.failed_to_process_files))
    AssetPacksUtil.getMergeDialog()?.dismissDialogSafely()
    AssetPacksUtil.getCopyDialog()?.dismissDialogSafely()
    AssetPacksUtil.getUnzipDialog()?.dismissDialogSafely()
}
