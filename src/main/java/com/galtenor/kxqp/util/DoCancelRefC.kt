package com.galtenor.kxqp.util

/**
 * Bound reference: calling it runs doCancel on this DownloadInfo instance.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefC(): () -> Unit = this::doCancel
