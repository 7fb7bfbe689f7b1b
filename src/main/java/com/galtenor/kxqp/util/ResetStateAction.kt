package com.galtenor.kxqp.util


/**
 * Resets by closing only the processing dialog.
 */
internal fun ObbUtil.resetStateAction() {
    CommonUtil.dismissDialog(getProcessingDialog())
}
