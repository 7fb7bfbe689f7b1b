/*
 * Copies bytes into a file: writeStreamToFile drains a stream into a path, and copyFile feeds it a
 * stream opened on a source file.
 */
package com.galtenor.kxqp.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileDownloader {

    /**
     * 从 Stream写入到文件，会关闭输入流
     */
    public static boolean writeStreamToFile(InputStream is, String filePath) {
        boolean success = false;
        if (is != null && !TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                final File parentFile = file.getParentFile();
                // Missing parent directories are created first so the FileOutputStream can open.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(filePath);

                try {
                    byte[] data = new byte[1024];
                    int len = 0;
                    while ((len = is.read(data)) > 0) {
                        fos.write(data, 0, len);
                    }
                } finally {
                    // Nested finally blocks close the input and then the output, even when the
                    // copy or the first close throws.
                    try {
                        is.close();
                    } finally {
                        fos.close();
                    }
                }

                // Reached only when the copy and both closes succeed; any exception is logged and
                // yields false.
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /*
     * 从源文件拷贝到目标文件
     * */

    public static boolean copyFile(String sourcePath, String destinationPath) {
        boolean success = false;

        try {
            // A missing or unreadable source throws here and yields false.
            success = writeStreamToFile(new FileInputStream(new File(sourcePath)), destinationPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

}
