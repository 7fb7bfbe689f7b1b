/*
 * Shows a per-mille progress value in a progress bar, a percent label and a size label.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.galtenor.kxqp.top.R
import kotlinx.coroutines.flow.FlowCollector

class ProgressCollector(
    private val progressBar: ProgressBar,
    private val percentView: TextView,
    private val context: Context,
    private val sizeView: TextView,
    private val totalSize: Double
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        progressBar.progress = value.toInt()
        // Integer division: 257 per mille shows 25 percent.
        percentView.text = ResourceUtil.getFormattedString(context, R.string.obb_download_progress_percent, value * 100 / 1000)
        // Scales totalSize by the same fraction: 257 of 500.0 gives 128.5.
        sizeView.text = ResourceUtil.getFormattedString(context, R.string.obb_download_progress_size, value * totalSize / 1000)
    }
}
