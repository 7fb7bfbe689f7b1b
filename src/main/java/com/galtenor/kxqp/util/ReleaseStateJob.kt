/*
 * Dismisses the download dialog when one is held.
 */
package com.galtenor.kxqp.util

import app.util.text.dismissDialogSafely
fun releaseStateJob() {
    AssetPacksUtil.getDownloadDialog()?.dismissDialogSafely()
}
