/*
 * Copies bytes from a stream or a file path to a destination path, creating the destination's
 * parent directories first. copyFileToFile opens the source file and hands the stream to
 * copyStreamToFile, which closes that input stream whether the copy succeeds or fails. Results
 * come back as a boolean, and exceptions are printed rather than thrown.
 */
package com.galtenor.app.util;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCopyUtils {
    public static boolean copyStreamToFile(InputStream in, String dstPath) {
        if (in == null || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File dstFile = new File(dstPath);
            File parent = dstFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(dstPath);
            byte[] buf = new byte[1024];
            int len;
            // A read that returns -1 at end of stream ends the loop, and so would a read of 0.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure both streams are closed here and any close errors are dropped, so callers
            // never close `in` themselves.
            closeQuietly(out);
            closeQuietly(in);
        }
        return false;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    public static boolean copyFileToFile(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(dstPath)) {
            return false;
        }
        try {
            // A null or unopenable srcPath throws inside this try and yields false.
            return copyStreamToFile(new FileInputStream(new File(srcPath)), dstPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
