package com.galtenor.kxqp.util

/**
 * Bound reference: calling it runs markFatalError (the cancel) on this DownloadInfo instance.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefC(): () -> Unit = this::markFatalError
