/*
 * Holds one download session and cancels it via doCancel each time this callback is invoked.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.util.ObbUtil.DownloadSession

internal class CancelPendingRef(session: DownloadSession) : Function0<Unit> {
    private val session = session

    override fun invoke() {
        session.doCancel()
    }
}
