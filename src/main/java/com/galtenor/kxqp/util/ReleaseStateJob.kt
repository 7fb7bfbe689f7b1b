package com.galtenor.kxqp.util

import extensions.dismissDialogSafely

fun releaseStateJob() {
    // Only downloadDialog closes here; other AssetPacksUtil dialogs stay as they are.
    dismissDialogSafely(AssetPacksUtil.downloadDialog)
}
