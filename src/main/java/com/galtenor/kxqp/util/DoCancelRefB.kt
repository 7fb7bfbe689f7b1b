package com.galtenor.kxqp.util

/**
 * Gives markFatalError (the cancel) bound to this DownloadInfo as a plain function value.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefB(): () -> Unit = this::markFatalError
