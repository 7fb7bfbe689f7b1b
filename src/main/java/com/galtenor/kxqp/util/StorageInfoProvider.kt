/*
 * Reports total and free internal storage in bytes as a RomInfo, and formats byte counts as
 * gigabytes to one decimal place. On API 26 and later it queries StorageStatsManager for the
 * primary volume's UUID. Older versions use StatFs on the data directory. Any exception yields
 * RomInfo(0, 0), which callers cannot tell apart from an empty device.
 */
package com.galtenor.kxqp.util

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import java.util.UUID
import kotlin.math.roundToInt

object StorageInfoProvider {

    data class RomInfo(
        val totalBytes: Long,
        val availableBytes: Long
    )

    fun toGigabytes(bytes: Long): Float {
        /**
         * Divides by 1024 three times, then rounds to tenths. For example, 1,610,612,736 bytes is
         * 1.5 GiB, times 10 gives 15, so the result is 1.5f.
         */
        return (bytes / 1024f / 1024f / 1024f * 10).roundToInt() / 10f
    }

    fun getRomInfo(context: Context): RomInfo {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val storageUuid: UUID = try {
                    // A null or unparseable volume UUID falls back to UUID_DEFAULT, the primary
                    // internal volume.
                    storageManager.primaryStorageVolume.uuid?.let { UUID.fromString(it) } ?: StorageManager.UUID_DEFAULT
                } catch (e: Exception) {
                    StorageManager.UUID_DEFAULT
                }
                RomInfo(
                    totalBytes = storageStatsManager.getTotalBytes(storageUuid),
                    availableBytes = storageStatsManager.getFreeBytes(storageUuid)
                )
            } else {
                val statFs = StatFs(Environment.getDataDirectory().path)
                RomInfo(
                    totalBytes = statFs.totalBytes,
                    availableBytes = statFs.availableBytes
                )
            }
        } catch (e: Exception) {
            RomInfo(0L, 0L)
        }
    }

}
