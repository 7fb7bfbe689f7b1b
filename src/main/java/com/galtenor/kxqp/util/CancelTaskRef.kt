/*
 * Turns a download session into a Function0 whose invocation cancels that session through
 * doCancel.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.util.ObbUtil.DownloadSession

internal class CancelTaskRef(session: DownloadSession) : Function0<Unit> {
    private val session = session

    override fun invoke() {
        session.doCancel()
    }
}
