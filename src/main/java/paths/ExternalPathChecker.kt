package paths

import android.content.Context
import android.os.Environment

/** Tells an APK path that lies on shared external storage (a file the user saved there). */
object ExternalPathChecker {
    @JvmStatic
    fun isExternalPath(context: Context, path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val root = Environment.getExternalStorageDirectory()?.absolutePath ?: return false
        return path.startsWith("$root/")
    }
}
