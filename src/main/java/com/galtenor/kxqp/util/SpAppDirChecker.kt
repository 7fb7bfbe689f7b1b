package com.galtenor.kxqp.util

import android.content.Context

object SpAppDirChecker {
    fun isInSpAppDir(context: Context, path: String?): Boolean {
        // A null path gives false. The prefix has no leading slash, so an absolute path never
        // matches.
        return path?.startsWith("${context.packageName}/files/spApp/") ?: false
    }
}
