/*
 * Shows a cancellable progress dialog for an asset pack download and keeps it in step with the
 * download's progress flow. Progress is on a 0 to 1000 scale and is shown as a bar, a percentage
 * and megabytes done out of the total. The views are filled once from the current value. A
 * main-thread collector then updates them until the dialog is dismissed, which cancels the
 * collector and clears the dialog registered with AssetPacksUtil.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import app.util.text.showDialogSafely
import app.util.text.launchMain
import app.util.text.centerDialogFullWidth
import com.galtenor.kxqp.top.R

internal suspend fun showObbProgressDialog(
    context: Context, info: AssetPacksUtil.DownloadInfo,
    onCancel: () -> Unit
) {
    val progressView = ResourceUtil.inflate(context, R.layout.dialog_download_obb_progress)
    val progressDialog = Dialog(context, R.style.pop_custom_dialog_theme).apply {
        centerDialogFullWidth()
        setContentView(progressView)
    }
    val pbDownload: ProgressBar = progressView.findViewById(R.id.pb_obb_download)
    // Max 1000 matches the progress scale, so a value of 500 gives a half-filled bar.
    pbDownload.max = 1000
    val curProgress = info.progressFlow.value
    pbDownload.progress = curProgress.toInt()
    val tvPercent: TextView = progressView.findViewById(R.id.tv_progress_percent)
    val tvSizeCurr: TextView = progressView.findViewById(R.id.tv_progress_curr_size)
    val tvSizeTotal: TextView = progressView.findViewById(R.id.tv_progress_total_size)
    // Converts bytes to megabytes: a 209715200-byte pack gives 200.0.
    val totalSizeM = info.assetPacksInfo.size / 1024.0 / 1024.0
    tvPercent.text = ResourceUtil.getFormattedString(
        context, R.string.obb_download_progress_percent,
        100 * curProgress / 1000
    )
    // The done size is the total scaled by progress: 250 of 1000 on a 200.0 MB pack shows 50.0.
    tvSizeCurr.text = ResourceUtil.getFormattedString(
        context, R.string.obb_download_progress_size,
        curProgress * totalSizeM / 1000
    )
    tvSizeTotal.text = ResourceUtil.getFormattedString(
        context, R.string.obb_download_progress_size, totalSizeM
    )
    // Runs in its own launched job, so this function does not wait for the download. The job is
    // kept so that dismissal can cancel it.
    val progressJob = launchMain {
        info.progressFlow.collect {
            pbDownload.progress = it.toInt()
            tvPercent.text = ResourceUtil.getFormattedString(
                context, R.string.obb_download_progress_percent,
                100 * it / 1000
            )
            tvSizeCurr.text = ResourceUtil.getFormattedString(
                context, R.string.obb_download_progress_size,
                it * totalSizeM / 1000
            )
        }
    }
    progressDialog.apply {
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        // Back press cancels through onCancel, while touching outside does nothing. A cancel also
        // dismisses the dialog, so the dismiss listener still stops the collector.
        setOnCancelListener { onCancel() }
        setOnDismissListener {
            progressJob.cancel()
            AssetPacksUtil.setDownloadDialog(null)
        }
        // Registered before showing so AssetPacksUtil holds the live dialog; the dismiss listener
        // unregisters it.
        AssetPacksUtil.setDownloadDialog(this)
        showDialogSafely()
    }
}
