/*
 * Extension helpers report each outcome by name, invoking the callback with the matching PrResult
 * constant; any lambda taking a PrResult fits the alias.
 */
package com.galtenor.kxqp.permission

typealias PrResultCallback = (PrConfig.PrResult) -> Unit

fun PrResultCallback.onGrant() {
    this(PrConfig.PrResult.GRANT)
}

fun PrResultCallback.onNotNeedRequest() {
    this(PrConfig.PrResult.NOT_NEED_REQUEST)
}

fun PrResultCallback.onNotNow() {
    this(PrConfig.PrResult.NOT_NOW)
}

fun PrResultCallback.onDialogBack() {
    this(PrConfig.PrResult.DIALOG_BACK)
}

fun PrResultCallback.onDialogCanceled() {
    this(PrConfig.PrResult.DIALOG_CANCELED)
}

fun PrResultCallback.onRefuse() {
    this(PrConfig.PrResult.REFUSE)
}
