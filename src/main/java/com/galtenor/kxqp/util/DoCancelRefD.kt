package com.galtenor.kxqp.util

/**
 * Wraps this DownloadInfo's markFatalError (the cancel) as a no-argument callback value.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefD(): () -> Unit = this::markFatalError
