package com.galtenor.kxqp.util


/**
 * Closes the checking-for-updates dialog once the server fetch has returned.
 */
internal fun ObbUtil.dismissUpdateDialog() {
    CommonUtil.dismissDialog(getUpdateDialog())
}
