/*
 * Moves each downloaded obb of a session from the obb directory into the version's target
 * directory, applying diff downloads as patches to the obb already there. Packages are handled in
 * order. The first failure (missing file, missing old obb, patch failure or failed rename) sets a
 * flag that skips the rest. The version info is then saved to the target directory either way, and
 * the session is told FATAL_ERROR or COMPLETE.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.model.FileMd5
import com.galtenor.kxqp.util.ObbUtil.DownloadResult
import com.galtenor.kxqp.util.ObbUtil.DownloadSession
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class MergeOrCopyCoroutine(
    private val session: DownloadSession,
    private val context: Context
) {
    fun run(scope: CoroutineScope) {
        val version = session.version
        val targetDir = ObbUtil.getTargetDir(context, version)
        val obbDir = ObbUtil.getObbDir(context).path + "/"
        val error = Ref.BooleanRef()
        session.infos.forEach { (pkg, info) ->
            if (error.element) return@forEach
            // DownloadCoroutine gives the same name to the file it downloads.
            val obbFileName = "$pkg.${info.obbVer}.$version.obb"
            val sourceFile = File("$obbDir$obbFileName")
            val mergeLog = { getMergeLogMessage(sourceFile) }
            if (sourceFile.exists()) {
                if (info.diff) {
                    val oldObb = ObbUtil.findExistingObb(File(targetDir), version, pkg)
                    if (oldObb != null && oldObb.exists()) {
                        // The patch spec pairs the old obb name with the diff file, and the
                        // FileMd5 entry pairs that file name with info.originalMd5. The diff is
                        // deleted whether patching succeeds or throws.
                        runCatching {
                            // patch the existing obb with the downloaded diff
                            ResourcePatcher(
                                targetDir,
                                obbDir,
                                targetDir,
                                listOf("px:${oldObb.name}:$obbFileName"),
                                listOf(FileMd5(obbFileName, info.originalMd5))
                            ).process()
                            sourceFile.delete()
                        }.onFailure {
                            sourceFile.delete()
                            error.element = true
                        }
                    } else {
                        error.element = true
                    }
                } else {
                    val targetFile = File(targetDir, obbFileName)
                    targetFile.parentFile?.mkdirs()
                    // A full download is moved, not copied. If the rename fails, the file stays in
                    // the obb directory.
                    if (!sourceFile.renameTo(targetFile)) {
                        error.element = true
                    }
                }
            } else {
                error.element = true
            }
        }
        ObbUtil.saveDownloadInfo(File(targetDir), version, session.mainInfo.obbVer)
        if (error.element) {
            ObbUtil.notifyDownloadResult(DownloadResult.FATAL_ERROR, context, session)
        } else {
            ObbUtil.notifyDownloadResult(DownloadResult.COMPLETE, context, session)
        }
    }

    private fun getMergeLogMessage(sourceFile: File) = "mergeOrCopyFile: $sourceFile"
}
