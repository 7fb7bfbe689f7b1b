/*
 * Applies a list of modification entries that move resource files into a release tree, then checks
 * every expected release file against its MD5. The constructor parses each colon-separated entry
 * into a FileModify and orders the entries by typeCode, highest first. process runs every entry
 * except deletions, then verifies the whole md5Map. Only when the resource and release prefixes
 * are equal does it then delete the old source files. All write operations go through
 * prepareTarget, which skips a target whose MD5 already matches and otherwise clears room for a
 * fresh file.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.model.FileMd5
import com.fred.patcher.PatcherInstall
import java.io.File
import app.util.text.fileMd5
/**
 * 资源补丁
 *
 */
class ResourcePatcher(
    private val resourcePreFix: String,
    private val downloadPreFix: String,
    private val releasePreFix: String,
    modifyList: List<String>,
    fileMd5List: List<FileMd5>
) {

    /**
     * Descending typeCode order gives px(5), po(4), +f(3), rename(2), -f(1), then unknown
     * types(0).
     */
    private val fileModifies = modifyList.map {
        FileModify(resourcePreFix, downloadPreFix, releasePreFix, it)
    }.sortedWith(FileModifyComparator())

    /**
     * Keys are full release paths, built the same way as releaseFileOf, so prepareTarget can look
     * up File.path directly. For example, releasePreFix "/r/" and path "a.bin" give the key
     * "/r/a.bin". If a path appears twice, toMap keeps the last MD5.
     */
    private val md5Map = fileMd5List
        .map { releasePreFix + it.path to it.md5 }
        .toMap()

    /**
     * Decides whether rename moves files or copies them, and whether source files are deleted
     * after verification.
     */
    private val inPlace = resourcePreFix == releasePreFix

    class FileModifyComparator : Comparator<FileModify> {
        override fun compare(o1: FileModify, o2: FileModify): Int {
            // Passing o2 before o1 reverses the natural order, giving descending typeCode.
            return compareValues(o2.typeCode, o1.typeCode)
        }
    }

    class FileModify(resourcePreFix: String, downloadPreFix: String, releasePreFix: String, modify: String) {

        private var sourcePath = ""
        private var oldPath = ""
        private var newPath = ""

        private val modifyType: String
        val typeCode: Int

        /**
         * These are lazy so the prefix is joined with the path only on first access, after init
         * has filled the path fields. An eager initializer declared here would run before init and
         * would see the empty defaults.
         */
        val resourceFile: File by lazy {
            resourceFileOf(resourcePreFix, this)
        }

        val releaseFile: File by lazy {
            releaseFileOf(releasePreFix, this)
        }

        val downloadFile: File by lazy {
            downloadFileOf(downloadPreFix, this)
        }

        private fun downloadFileOf(prefix: String, fileModify: FileModify): File {
            return File(prefix + fileModify.newPath)
        }

        private fun releaseFileOf(prefix: String, fileModify: FileModify): File {
            return File(prefix + fileModify.oldPath)
        }

        private fun resourceFileOf(prefix: String, fileModify: FileModify): File {
            return File(prefix + fileModify.sourcePath)
        }

        init {
            // An entry without ':' gives a single element, so only modifyType is set and both
            // paths stay empty.
            val modifies = modify.split(":")
            val size = modifies.size

            modifyType = if (size > 0) {
                modifies[0]
            } else {
                ""
            }

            typeCode = when(modifyType) {
                "-f" -> {
                    1
                }

                "rename" -> {
                    2
                }

                "+f" -> {
                    3
                }

                "po" -> {
                    4
                }

                "px" -> {
                    5
                }

                else -> {
                    0
                }
            }

            val srcPath1 = if (1 < modifies.size) {
                modifies[1]
            } else {
                ""
            }

            val srcPath2 = if (2 < modifies.size) {
                modifies[2]
            } else {
                ""
            }

            // Example: "px:a.bin:b.bin" gives sourcePath a.bin and oldPath and newPath b.bin. The
            // patch then reads resourcePreFix+a.bin and downloadPreFix+b.bin, and writes
            // releasePreFix+b.bin. Type 0 sets no path.
            when(typeCode) {
                1 -> {
                    sourcePath = srcPath1
                }

                2 -> {
                    sourcePath = srcPath1
                    oldPath = srcPath2
                }

                3 -> {
                    oldPath = srcPath1
                    newPath = srcPath1
                }

                4 -> {
                    sourcePath = srcPath1
                    oldPath = srcPath1
                    newPath = srcPath1
                }

                5 -> {
                    sourcePath = srcPath1
                    oldPath = srcPath2
                    newPath = srcPath2
                }
            }
        }

        override fun toString(): String {
            // Prefers the release-relative path and falls back to sourcePath, so -f entries still
            // show a file.
            val fileTag = if (oldPath.isNotEmpty()) {
                oldPath
            } else {
                sourcePath
            }
            return "FileModify(modifyType='$modifyType', filePath='$fileTag')"
        }
    }

    /**
     * Returns false when the target already exists with its expected MD5, so the work is skipped.
     * Otherwise it deletes the existing file, creates the parent directories and returns true.
     */
    private fun prepareTarget(newResourceFile: File): Boolean {
        if (newResourceFile.exists()) {
            val newResFileMd5 = newResourceFile.fileMd5()
            val fileMd5 = md5Map[newResourceFile.path]
            if (newResFileMd5 == fileMd5) {
                return false
            }
            newResourceFile.delete()
        }
        newResourceFile.parentFile?.mkdirs()
        return true
    }

    fun rename(oldResourceFile: File, newResourceFile: File): Boolean {
        // Short-circuits, so the rename is not attempted when the target already matches.
        return prepareTarget(newResourceFile) && oldResourceFile.renameTo(newResourceFile)
    }

    fun xDeltaPatch(oldResourceFile: File, downLoadFile: File, newResourceFile: File): Boolean {
        return if (prepareTarget(newResourceFile)) {
            // A nonzero result counts as failure, and the partly written target is removed.
            val result = PatcherInstall.a(downLoadFile.path,
                oldResourceFile.path, newResourceFile.path)
            if (result != 0) {
                newResourceFile.delete()
            }
            result == 0
        } else {
            false
        }
    }

    fun copy(downLoadFile: File, newResourceFile: File) {
        if (prepareTarget(newResourceFile)) {
            // prepareTarget has already deleted any existing target, so copyTo without overwrite
            // does not hit an existing file here.
            downLoadFile.copyTo(newResourceFile)
        }
    }

    fun cover(downLoadFile: File, newResourceFile: File) {
        if (prepareTarget(newResourceFile)) {
            downLoadFile.copyTo(newResourceFile)
        }
    }

    fun delete(oldResourceFile: File): Boolean {
        return oldResourceFile.delete()
    }

    fun process() {
        // Deletions are held back until after verification, so sources stay in place if a release
        // file turns out wrong.
        fileModifies.filter {
            it.typeCode != 1
        }.forEach {
            it.run {
                when (typeCode) {
                    2 -> {
                        if (inPlace) {
                            rename(resourceFile, releaseFile)
                        } else {
                            copy(resourceFile, releaseFile)
                        }
                    }

                    3 -> {
                        copy(downloadFile, releaseFile)
                    }

                    4 -> {
                        cover(downloadFile, releaseFile)
                    }

                    5 -> {
                        xDeltaPatch(resourceFile, downloadFile, releaseFile)
                    }

                    else -> {
                        // Entries of unknown type are ignored.
                        return@run
                    }
                }
            }
        }

        // Every expected file is checked, including ones no entry touched. The boolean results
        // above are not read, so a failed write surfaces here as a RuntimeException, before any
        // source is deleted.
        for ((path, md5) in md5Map) {
            val pathMd5 = File(path).fileMd5()
            if (pathMd5 != md5) {
                throw RuntimeException("$path md5 not match")
            }
        }

        if (inPlace) {
            // Removes -f sources and the old files that px entries patched from. Renamed files
            // were already moved in place.
            fileModifies.filter {
                it.typeCode == 1 || it.typeCode == 5
            }.forEach {
                it.run {
                    delete(resourceFile)
                }
            }
        }
    }

    companion object
}
