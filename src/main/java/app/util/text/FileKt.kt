/*
 * Two file helpers: one prunes empty directory trees, and one hashes a file's contents into a
 * lowercase hex MD5 string.
 */
package app.util.text

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

fun File.deleteEmptyDirs() {
    // Bottom-up order visits children before their parent, so parents emptied by this pass are
    // also removed, and so is the receiver itself. Regular files are never deleted.
    this.walkBottomUp()
        .filter { it.isDirectory }
        .forEach { dir ->
            if (dir.listFiles().isNullOrEmpty()) {
                dir.delete()
            }
        }
}

fun File.fileMd5(): String {
    val digest = MessageDigest.getInstance("MD5")
    val inputStream = BufferedInputStream(FileInputStream(this), 64 * 1024)
    inputStream.use {
        val buffer = ByteArray(64 * 1024)
        var len: Int
        while (inputStream.read(buffer).also { len = it } > 0) {
            digest.update(buffer, 0, len)
        }
    }
    val md5Bytes = digest.digest()
    val hexChars = CharArray(md5Bytes.size * 2)
    val hexDigits = "0123456789abcdef".toCharArray()
    for (i in md5Bytes.indices) {
        val byte = md5Bytes[i]
        // The mask is applied before the shift, which yields the high nibble. Byte 0xFF is -1 as
        // an Int; masking with 0xF0 gives 240, and ushr 4 gives 15, which maps to 'f'.
        hexChars[i * 2] = hexDigits[byte.toInt() and 0xF0 ushr 4]
        hexChars[i * 2 + 1] = hexDigits[byte.toInt() and 0x0F]
    }
    return String(hexChars)
}
