/*
 * Wraps a download session as a no-argument callback that cancels the session through doCancel
 * when invoked.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.util.ObbUtil.DownloadSession

internal class CancelDialogRef(session: DownloadSession) : Function0<Unit> {
    private val session = session

    override fun invoke() {
        session.doCancel()
    }
}
