/*
 * Extension functions let a callback that takes a PermissionResult be called by outcome name; each
 * one passes its matching PrConfig.PermissionResult value to the callback and returns the
 * callback's result.
 */
package com.galtenor.kxqp.permission

fun ((PrConfig.PermissionResult) -> Unit).grant() =
    this(PrConfig.PermissionResult.GRANT)

fun ((PrConfig.PermissionResult) -> Unit).refuse() =
    this(PrConfig.PermissionResult.REFUSE)

fun ((PrConfig.PermissionResult) -> Unit).dialogCanceled() =
    this(PrConfig.PermissionResult.DIALOG_CANCELED)

fun ((PrConfig.PermissionResult) -> Unit).dialogBack() =
    this(PrConfig.PermissionResult.DIALOG_BACK)

fun ((PrConfig.PermissionResult) -> Unit).notNeedRequest() =
    this(PrConfig.PermissionResult.NOT_NEED_REQUEST)

fun ((PrConfig.PermissionResult) -> Unit).notNow() =
    this(PrConfig.PermissionResult.NOT_NOW)
