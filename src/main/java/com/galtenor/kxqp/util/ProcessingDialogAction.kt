package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.ObbUtil.DownloadSession
import ext.DialogUtil

internal fun ObbUtil.processingDialogAction(session: DownloadSession, context: Context) {
    // Any earlier processing dialog closes first, so two never stack.
    DialogUtil.dismiss(getProcessingDialog())
    // No new dialog opens once the session is no longer active.
    if (session.state().isActive()) {
        setProcessingDialog(
            AssetPacksUtil.showProcessingDialog(
                context,
                context.getString(R.string.processing_game_files),
                {
                    DialogUtil.dismiss(getCompleteDialog())
                    session.doCancel()
                },
                { setProcessingDialog(null) }
            )
        )
    }
}
