package com.galtenor.kxqp.util

/**
 * Produces a callback that invokes markFatalError (the cancel) on this same DownloadInfo.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefE(): () -> Unit = this::markFatalError
