package com.galtenor.kxqp.util

import ext.DialogUtil

internal fun ObbUtil.dismissUpdateDialog() {
    // Called once the update check has its server answer and the user has not cancelled.
    DialogUtil.dismiss(getUpdateDialog())
}
