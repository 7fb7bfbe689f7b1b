/*
 * Swaps the processing dialog for a cancellable progress dialog, stored as the complete dialog,
 * while the session is still pending.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.ObbUtil.DownloadSession

internal fun ObbUtil.processingDialogAction(session: DownloadSession, context: Context) {
    CommonUtil.dismissDialog(getProcessingDialog())
    // A session that is not pending gets no new dialog; the processing dialog is only closed.
    if (session.state().isPending()) {
        setCompleteDialog(
            AssetPacksUtil.createProgressDialog(
                context,
                context.getString(R.string.processing_game_files),
                {
                    // Cancelling closes this dialog and cancels the session; the second callback
                    // clears the stored reference.
                    CommonUtil.dismissDialog(getCompleteDialog())
                    session.doCancel()
                },
                { setCompleteDialog(null) }
            )
        )
    }
}
