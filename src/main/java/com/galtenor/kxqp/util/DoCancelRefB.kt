package com.galtenor.kxqp.util

/**
 * Gives doCancel bound to this DownloadInfo as a plain function value.
 */
private fun AssetPacksUtil.DownloadInfo.doCancelRefB(): () -> Unit = this::doCancel
