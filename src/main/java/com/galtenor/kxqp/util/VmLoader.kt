package com.galtenor.kxqp.util

import android.content.Context
import text.StringUtil
import app.version.VersionStore
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.util.zip.ZipFile

object VmLoader {

    private lateinit var VM_FILE: File
    private lateinit var TEMP_FILE: File
    private lateinit var PATCH_FILE: File
    private lateinit var LOCK_FILE: File

    @JvmStatic
    fun checkAndLoadVm(context: Context) {
        val processName = CommonUtil.getProcessName()
        LogUtil.log("VmLoader", "checkToLoadVm: processName = ${processName}")
        // Only these processes extract or update the jar. Every process loads it.
        if (CommonUtil.isMultiAccountProcess() || StringUtil.contains(processName, ":lbcore")) {
            checkVmUpdate(context)
        }
        loadVm(context)
    }

    private fun checkVmUpdate(context: Context) {
        // Sets the lateinit paths. loadVm in other processes initialises only VM_FILE.
        initPaths(context)
        if (!LOCK_FILE.exists()){
            try {
                LOCK_FILE.createNewFile()
            }catch (e:Throwable){

            }
        }

        // 文件锁，避免多个进程同时释放
        var lock : FileLock? = null
        var lockAccess : RandomAccessFile? = null
        var lockChannel : FileChannel? = null
        try {
            lockAccess = RandomAccessFile(LOCK_FILE, "rw")
            lockChannel = lockAccess?.channel
            // Blocks until another process releases the lock. If locking fails, the check
            // continues without the lock.
            lock = lockChannel?.lock()
        }catch (e: Throwable) {
        }

        val vmExists = VM_FILE.exists()
        // An existing jar that does not open as a zip is deleted and re-extracted from assets.
        val vmInstalled = vmExists && (isValidJar(VM_FILE))
        if (vmExists && !vmInstalled) {
            LogUtil.log("VmLoader", "checkVmUpdate: run check unavailable delete")
            VM_FILE.delete()
        }
        val vmVersionBefore = VersionStore.getCurrentCompVersion(context)
        val vmVersionAsset = VersionStore.getCompVersion(context)
        // Extracts from assets when no valid jar exists or the asset version is newer than the
        // installed one.
        val releaseAssets = !vmInstalled || vmVersionAsset > vmVersionBefore
        val vmVersionPatch = if (!releaseAssets) VersionStore.getPatchCompVersion(context) else 0
        // A patch is considered only when assets are not released, and only if it is newer than
        // the installed version.
        val releasePatch = !releaseAssets && vmVersionPatch > vmVersionBefore
        if (releaseAssets) {
            LogUtil.log("VmLoader", "checkVmUpdate: releaseAssets $vmVersionAsset")
            releaseAssets(context)
            VersionStore.setCurrentCompVersion(context, vmVersionAsset)
        } else if (releasePatch) {
            if (isValidJar(PATCH_FILE)) {
                LogUtil.log("VmLoader", "checkVmUpdate: releasePatch $vmVersionPatch")
                releasePatch()
                VersionStore.setCurrentCompVersion(context, vmVersionPatch)
            } else {
                LogUtil.log("VmLoader", "checkVmUpdate: releasePatch unavailable delete")
                PATCH_FILE.delete()
            }
            // The patch version is reset whether the patch was applied or rejected, so the same
            // patch is not tried again.
            VersionStore.setPatchCompVersion(context, 0)
        }

        try {
            lock?.release()
            lockChannel?.close()
            lockAccess?.close()
        }catch (e: Throwable) {
        }
    }

    private fun getVmFile(context: Context): File {
        val path = context.applicationInfo.dataDir + "/.platformcache/lbvmrt.jar"
        return File(path)
    }

    private fun initPaths(context: Context) {
        val parent = "${context.applicationInfo.dataDir}/.platformcache"
        File(parent).apply {
            if (!exists()) {
                mkdirs()
            }
        }

        VM_FILE = getVmFile(context)
        TEMP_FILE = File("$parent/lbvmrt.tmp")
        File("$parent/patch/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
        PATCH_FILE = getPatchFile(context)
        LOCK_FILE = File(parent + "/extracting.jar.lock")
    }

    private fun loadVm(context: Context) {
        if (!::VM_FILE.isInitialized) {
            VM_FILE = getVmFile(context)
        }
        if (VM_FILE.exists()) {
            val dexDir = VM_FILE.parent
            val nativePath = dexDir + "/lib"
            val nativeDir = File(nativePath)
            if (!nativeDir.exists() || !nativeDir.isDirectory) {
                nativeDir.mkdirs()
            }
            // The jar is made read-only before injection, because recent Android versions reject
            // dynamically loaded dex files that are writable.
            VM_FILE.setReadOnly()
            DexInjector.inject(
                VM_FILE.absolutePath,
                dexDir,
                dexDir + "/lib",
                VmLoader::class.java.classLoader,
                false,
                true
            )
        } else {
            LogUtil.log("VmLoader", "loadVm (${VM_FILE}) not exist!")
        }
    }

    private fun releaseAssets(context: Context) {
        if (TEMP_FILE.exists()) {
            TEMP_FILE.delete()
        }
        runCatching {
            // Copies to a temp file and renames afterwards, so VM_FILE is replaced only after the
            // copy completes.
            context.assets.open("lbvmrt.jar").use { input ->
                FileOutputStream(TEMP_FILE).use { out ->
                    input.copyTo(out)
                    VM_FILE.delete()
                    TEMP_FILE.renameTo(VM_FILE)
                    VM_FILE.setReadOnly()
                }
            }
        }
    }

    private fun releasePatch() {
        runCatching {
            VM_FILE.delete()
            // The patch file is moved, not copied, so it is used up once applied.
            PATCH_FILE.renameTo(VM_FILE)
            VM_FILE.setReadOnly()
        }
    }

    fun getPatchFile(context: Context): File{
        val path = context.applicationInfo.dataDir + "/.platformcache/patch/lbvmrt.jar"
        return File(path)
    }

    /**
     * Only checks that the file opens as a zip. Entries are not verified.
     */
    fun isValidJar(file: File): Boolean {
        return try {
            ZipFile(file).close()
            true
        } catch (e: Throwable) {
            false
        }
    }


}
