/*
 * Compresses and decompresses data with gzip entirely in memory, taking and returning byte arrays
 * or ISO-8859-1 strings. Each method prints the stack trace and returns null when an IOException
 * stops it.
 */
package com.galtenor.kxqp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip压缩工具类
 *
 */
public class GzipUtils {

    /**
     * @param string 要进行压缩的字符串
     * @return 将压缩后的结果以ISO-8859-1编码转换为String类型，失败时返回null
     */
    public static String compressStringToString(String string) {
        // getBytes() without an argument encodes with the platform default charset, so the
        // compressed bytes depend on that charset.
        return compressBytesToString(string.getBytes());
    }

    /**
     * @param bytes 要进行压缩的buyte数组
     * @return 将压缩后的结果以ISO-8859-1编码转换为String类型，失败时返回null
     */
    public static String compressBytesToString(byte[] bytes) {
        ByteArrayOutputStream bout = null;
        GZIPOutputStream gout = null;
        try {
            bout = new ByteArrayOutputStream();
            gout = new GZIPOutputStream(bout);
            gout.write(bytes);
            gout.flush();
            // The gzip trailer is written on close, so bout is read only after gout is closed;
            // reading it earlier would give an incomplete stream.
            gout.close();
            // ISO-8859-1 maps each of the 256 byte values to one char, so getBytes("ISO-8859-1")
            // on the result gives back the exact compressed bytes.
            return bout.toString("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * @param string 要进行压缩的字符串
     * @return 将压缩后的结果转换为byte数组
     */
    public static byte[] compressStringToBytes(String string) {
        // Same default-charset encoding as compressStringToString, but the result stays as bytes.
        return compressBytes(string.getBytes());
    }



    /**
     * @param bytes 要压缩的byte数组
     * @return 将压缩后的结果转换为byte数组
     */
    public static byte[] compressBytes(byte[] bytes) {
        ByteArrayOutputStream bout = null;
        GZIPOutputStream gout = null;
        try {
            bout = new ByteArrayOutputStream();
            gout = new GZIPOutputStream(bout);
            gout.write(bytes);
            gout.flush();
            gout.close();
            return bout.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * @param bytes 要解压的byte数组
     * @return 将解压缩的结果转换为byte数组
     */
    public static byte[] decompressBytes(byte[] bytes) {
        // Input that is not gzip data makes the GZIPInputStream constructor throw an IOException,
        // which returns null. A null array throws a NullPointerException in ByteArrayInputStream,
        // and the IOException catch does not handle it.
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream gunzip = null;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(bytes);
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int length;
            // Each pass writes only the bytes actually read, up to 1024. read returns -1 at the
            // end of the stream, which ends the loop.
            while ((length = gunzip.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (gunzip != null) {
                    gunzip.close();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
