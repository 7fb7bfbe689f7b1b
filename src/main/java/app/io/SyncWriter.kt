/*
 * A contract for writing byte ranges at a seekable offset, forcing them to storage, and closing;
 * each method may throw IOException.
 */
package app.io

import java.io.IOException

interface SyncWriter {
    @Throws(IOException::class)
    fun close()

    @Throws(IOException::class)
    fun flushAndSync()

    @Throws(IOException::class, IllegalAccessException::class)
    fun seek(offset: Long)

    @Throws(IOException::class)
    fun write(b: ByteArray, off: Int, len: Int)
}
