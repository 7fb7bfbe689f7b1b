package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import app.util.text.showDialogSafely
import app.util.text.launchIo
import app.util.text.launchMain
import app.util.text.centerDialogFullWidth
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.ObbUtil.DownloadResult
import com.galtenor.kxqp.util.ObbUtil.DownloadSession

/**
 * The steps of an OBB download session, as [ObbUtil.notifyDownloadResult] moves it on: ask to
 * download, download with a progress dialog, merge or copy into place, then run the launch
 * callback (or the cancel one). Dialogs are built on the main thread, file work runs on IO.
 */
internal fun ObbUtil.notifyDownloadResult(result: DownloadResult, context: Context, session: DownloadSession) {
    session.status.value = result
    startDownload(context, session)
}

/** Runs the step of the session's current state; a session replaced or finished is left alone. */
internal fun ObbUtil.startDownload(context: Context, session: DownloadSession) {
    if (getDownloadSessions()[session.version] !== session) return
    when (session.status.value) {
        DownloadResult.NORMAL -> launchMain {
            DownloadHintCoroutine(context, session.totalSize, {
                showDownloadDialog(context, session)
                launchIo { DownloadCoroutine(context, session).run() }
            }, CancelDialogRef(session)).run()
        }
        DownloadResult.DOWNLOADING -> launchMain { showDownloadDialog(context, session) }
        DownloadResult.DOWNLOAD_SUCCESS -> {
            launchMain { processingDialogAction(session, context) }
            launchIo { MergeOrCopyCoroutine(session, context).run(this) }
        }
        DownloadResult.COMPLETE -> {
            getDownloadSessions().remove(session.version)
            launchMain { notifyProcessingComplete(context) }
            session.doNext()
        }
        DownloadResult.DOWNLOAD_ERROR_NETWORK, DownloadResult.DOWNLOAD_ERROR_OTHER, DownloadResult.FATAL_ERROR -> {
            getDownloadSessions().remove(session.version)
            launchMain {
                resetStateAction()
                notifyProcessingFailed(context)
            }
            session.doCancel()
        }
    }
}

internal fun ObbUtil.bindActivity(activity: Activity?) {
    launchMain { dismissAllDialogs(activity) }
}

private fun ObbUtil.showDownloadDialog(context: Context, session: DownloadSession) {
    CommonUtil.dismissDialog(getProcessingDialog())
    val view = ResourceUtil.inflate(context, R.layout.dialog_download_obb_progress)
    val bar = view.findViewById<ProgressBar>(R.id.pb_obb_download).apply { max = 1000 }
    val totalSize = session.totalSize / 1024.0 / 1024.0
    view.findViewById<TextView>(R.id.tv_progress_total_size).text =
        ResourceUtil.getFormattedString(context, R.string.obb_download_progress_size, totalSize)
    val job = launchMain {
        ProgressLaunchCoroutine(session, bar, view.findViewById(R.id.tv_progress_percent), context,
            view.findViewById(R.id.tv_progress_curr_size), totalSize).run()
    }
    Dialog(context, R.style.pop_custom_dialog_theme).apply {
        centerDialogFullWidth()
        setContentView(view)
        setCanceledOnTouchOutside(false)
        setOnCancelListener { CancelDownloadRef(session)() }
        setOnDismissListener {
            job.cancel()
            if (getProcessingDialog() === this) setProcessingDialog(null)
        }
        setProcessingDialog(this)
        showDialogSafely()
    }
}
