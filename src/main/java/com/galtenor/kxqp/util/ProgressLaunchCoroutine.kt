/*
 * Binds a session's progress flow to the given views by collecting it into a ProgressCollector.
 * run suspends while collecting, and each value updates the views in the caller's coroutine
 * context, which must therefore be the main thread.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.galtenor.kxqp.util.ObbUtil.DownloadSession

class ProgressLaunchCoroutine(
    private val session: DownloadSession,
    private val progressBar: ProgressBar,
    private val percentView: TextView,
    private val context: Context,
    private val sizeView: TextView,
    private val totalSize: Double
) {
    suspend fun run() {
        val progress = session.progress
        val progressCollector = ProgressCollector(progressBar, percentView, context, sizeView, totalSize)
        progress.collect(progressCollector)
    }
}
