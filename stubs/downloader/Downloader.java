// Stand-in for the file-download library (not served): downloads a task's url into its folder
// over HTTP on a small thread pool, reporting start, progress (percent and bytes), completion
// or the error to the task's listener, and keeps each task's status by id.
package downloader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import task.DownloadTask;

public class Downloader {
    private static Downloader instance;

    private final Map<Integer, TaskStatus> statuses = new ConcurrentHashMap<>();
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private Downloader() {
    }

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) instance = new Downloader();
        return instance;
    }

    public synchronized void setMaxConcurrency(int max) {
        executor.shutdown();
        executor = Executors.newFixedThreadPool(Math.max(1, max));
    }

    public DownloadTask.Builder newTaskBuilder(String url, String dir, String name) {
        return new DownloadTask.Builder(url, dir, name);
    }

    public TaskStatus getStatus(int id) {
        TaskStatus status = statuses.get(id);
        return status == null ? TaskStatus.UNKNOWN : status;
    }

    /** Queues the task and returns its id. */
    public synchronized int download(DownloadTask task, DownloadTask.Listener listener) {
        statuses.put(task.id, TaskStatus.QUEUED);
        executor.execute(() -> run(task, listener));
        return task.id;
    }

    private void run(DownloadTask task, DownloadTask.Listener listener) {
        statuses.put(task.id, TaskStatus.RUNNING);
        listener.onStart();
        File target = new File(task.dir, task.name);
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
            HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) throw new java.io.IOException("HTTP " + code);
            long total = conn.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    listener.onProgressAsByte(done);
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                }
            }
            statuses.put(task.id, TaskStatus.COMPLETED);
            listener.onCompleted();
        } catch (Exception e) {
            statuses.put(task.id, TaskStatus.FAILED);
            listener.onError(String.valueOf(e.getMessage()));
        }
    }
}
