package com.galtenor.kxqp.util

import ext.DialogUtil

/**
 * Closes only the processing dialog; the completion dialog stays as it is.
 */
internal fun ObbUtil.resetStateAction() {
    DialogUtil.dismiss(getProcessingDialog())
}
