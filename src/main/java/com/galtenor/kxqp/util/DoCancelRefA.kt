package com.galtenor.kxqp.util

/**
 * Returns markFatalError (the cancel) bound to this DownloadInfo, for use as a callback.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefA(): () -> Unit = this::markFatalError
