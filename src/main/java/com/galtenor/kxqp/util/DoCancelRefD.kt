package com.galtenor.kxqp.util

/**
 * Wraps this DownloadInfo's doCancel as a no-argument callback value.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefD(): () -> Unit = this::doCancel
