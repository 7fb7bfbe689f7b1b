/*
 * A buffered file writer whose buffer and RandomAccessFile share one descriptor, so writes, seeks
 * and syncs act on a single open file. Instances come only from create, which returns the
 * SyncWriter interface.
 */
package app.io

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class FileSyncWriter @Throws(IOException::class) private constructor(file: File) : SyncWriter {
    private val file = RandomAccessFile(file, "rw")
    private val fileDescriptor: FileDescriptor = this.file.fd
    private val output = BufferedOutputStream(FileOutputStream(this.file.fd))

    @Throws(IOException::class)
    override fun close() {
        // Closing the buffer first flushes pending bytes while the descriptor is still open.
        output.close()
        file.close()
    }

    @Throws(IOException::class)
    override fun flushAndSync() {
        output.flush()
        fileDescriptor.sync()
    }

    @Throws(IOException::class)
    override fun seek(offset: Long) {
        // Pending buffered bytes must reach the old position before the shared file pointer moves.
        output.flush()
        file.seek(offset)
    }

    @Throws(IOException::class)
    override fun write(b: ByteArray, off: Int, len: Int) {
        output.write(b, off, len)
    }

    companion object {
        @Throws(IOException::class)
        fun create(file: File): SyncWriter {
            return FileSyncWriter(file)
        }
    }
}
