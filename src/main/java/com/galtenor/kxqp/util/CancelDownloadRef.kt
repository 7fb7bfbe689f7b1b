/*
 * Adapts a download session into a plain function value; invoking it calls doCancel on that
 * session.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.util.ObbUtil.DownloadSession

internal class CancelDownloadRef(session: DownloadSession) : Function0<Unit> {
    private val session = session

    override fun invoke() {
        session.doCancel()
    }
}
