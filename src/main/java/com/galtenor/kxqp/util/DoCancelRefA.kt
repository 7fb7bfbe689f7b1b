package com.galtenor.kxqp.util

/**
 * Returns doCancel bound to this DownloadInfo, for use as a callback.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefA(): () -> Unit = this::doCancel
