/*
 * Callback object that keeps a download session and calls its doCancel when invoked.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.util.ObbUtil.DownloadSession

internal class CancelUpdateRef(session: DownloadSession) : Function0<Unit> {
    private val session = session

    override fun invoke() {
        session.doCancel()
    }
}
