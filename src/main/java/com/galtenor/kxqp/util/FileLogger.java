/*
 * Copies the device log stream into a per-day file under the app's external cache, using one
 * shared instance. getInstance builds that instance once, fixing the file path and creating the
 * log folder. start launches a background thread that runs logcat, writes a banner and a JSON
 * block from CommonParamsUtil, and then appends the log output in chunks. stop flags that thread
 * to end.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.ads.device.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将运行的日志保存到文件
 *
 */
public class FileLogger {
    private final Context appContext;
    private final String logFilePath;
    private final String logDir;
    private LogcatWriter writer;
    private boolean started = false;

    private static FileLogger instance;

    private FileLogger(Context context) {
        appContext = context.getApplicationContext();
        logDir = context.getExternalCacheDir() + "/log/";
        // The name joins the DeviceInfo.getSubscriberIdSafe value, an underscore and the date at
        // construction time, so the file stays the same for the life of the single instance, even
        // past midnight.
        logFilePath = logDir + DeviceInfo.getSubscriberIdSafe(appContext)
                + "_"
                + getDateString()
                + ".log";

        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The context from the first call decides the paths; contexts passed in later calls are
     * ignored.
     */
    public static FileLogger getInstance(Context context) {
        if (instance == null) {
            instance = new FileLogger(context);
        }
        return instance;
    }

    public static String getDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public void start() {
        if (started) {
            return;
        }
        // The flag is set before the thread starts, so a second start call returns early instead
        // of launching another writer.
        started = true;
        writer = new LogcatWriter();
        writer.start();
    }

    public void stop() {
        if (started) {
            started = false;
            // The thread is not joined: it ends only after its current blocking read returns and
            // it sees the cleared flag.
            writer.requestStop();
            writer = null;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    private class LogcatWriter extends Thread {

        /**
         * Volatile so that the flag cleared by the thread calling stop is seen by this writer
         * thread.
         */
        private volatile boolean running = true;

        void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            FileOutputStream fos = null;
            BufferedInputStream is = null;

            Process process = null;
            try {
                process = Runtime.getRuntime().exec("logcat -v threadtime");

                // The file is opened in append mode, so each start adds a new banner-headed
                // section to the same file.
                fos = new FileOutputStream(new File(logFilePath), true);
                is = new BufferedInputStream(process.getInputStream(), 1024);

                String startText = "\n\n=================================================================== start ==================================================================\n\n";
                fos.write(startText.getBytes());
                fos.write(CommonParamsUtil.toCommonJson(appContext).toString().getBytes());
                fos.write("\n\n".getBytes());

                byte[] buf = new byte[1024];
                int len;

                // The flag is checked again after the blocking read, so a chunk read after stop
                // was requested is dropped rather than written.
                while (running && (len = is.read(buf)) != -1 && running) {
                    if (len == 0) {
                        continue;
                    }

                    try {
                        fos.write(buf, 0, len);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // A 40 ms pause per chunk caps reads at about 25 per second, each at most
                        // 1024 bytes, while further logcat output waits in the process pipe.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                fos.flush();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Destroying the logcat process ends it together with this thread; the streams are
                // closed afterwards.
                if (process != null) {
                    process.destroy();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
