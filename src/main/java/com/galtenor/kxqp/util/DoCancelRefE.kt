package com.galtenor.kxqp.util

/**
 * Produces a callback that invokes doCancel on this same DownloadInfo.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefE(): () -> Unit = this::doCancel
