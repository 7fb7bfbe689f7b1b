package doa

import android.content.Context
import java.io.File

/**
 * The attach-time check of MainApplication: a process that another process traces (a debugger
 * or an injector attached through ptrace) counts as attacked.
 */
object DoaChecker {
    fun isBlocked(context: Context): Boolean {
        val status = try {
            File("/proc/self/status").readLines()
        } catch (e: Exception) {
            return false
        }
        val tracer = status.firstOrNull { it.startsWith("TracerPid:") } ?: return false
        return tracer.substringAfter(':').trim() != "0"
    }
}
