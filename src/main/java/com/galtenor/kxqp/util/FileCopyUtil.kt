package com.galtenor.kxqp.util

import com.galtenor.app.util.FileCopyUtils
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies an app's APK files: a single APK ("x.apk" or a ".jar" copy) to a file, or a directory of
 * split APKs (a path ending in "/") to a directory.
 */
object FileCopyUtil {

    @JvmStatic
    fun copyAppFile(srcPath: String?, dstPath: String?, overwrite: Boolean): Boolean {
        if (srcPath.isNullOrEmpty() || dstPath.isNullOrEmpty()) return false
        val src = File(srcPath)
        if (!src.exists()) return false
        return try {
            if (src.isDirectory) {
                val dstDir = File(dstPath)
                dstDir.mkdirs()
                val apks = src.listFiles { _, name -> name.endsWith(".apk") } ?: return false
                apks.all { copyOne(it, File(dstDir, it.name), overwrite) }
            } else {
                copyOne(src, File(dstPath), overwrite)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun copyOne(src: File, dst: File, overwrite: Boolean): Boolean {
        if (dst.exists()) {
            if (!overwrite) return true
            dst.setWritable(true)
        }
        return FileCopyUtils.copyFileToFile(src.path, dst.path)
    }

    /** A non-empty APK file, or a directory that holds at least one APK. */
    @JvmStatic
    fun hasAppFiles(file: File?): Boolean {
        if (file == null || !file.exists()) return false
        return if (file.isDirectory) {
            file.listFiles { _, name -> name.endsWith(".apk") }?.isNotEmpty() == true
        } else {
            file.length() > 0
        }
    }

    @JvmStatic
    fun deleteFile(file: File?) {
        file?.deleteRecursively()
    }

    /** Copies [input] into [output] and closes both. */
    @JvmStatic
    fun copyStream(input: InputStream?, output: OutputStream) {
        output.use { out -> input?.use { it.copyTo(out) } }
    }
}
