package com.galtenor.kxqp.util

import android.content.Context

object SpAppDirChecker {
    fun isInSpAppDir(context: Context, path: String?): Boolean {
        // A null path gives false. The prefix is the absolute spApp directory under the app's
        // files directory.
        return path?.startsWith("${context.filesDir.absolutePath}/spApp/") ?: false
    }
}
