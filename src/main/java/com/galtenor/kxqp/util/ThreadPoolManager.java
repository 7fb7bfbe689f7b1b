/*
 * Owns four lazily created executors and a main-thread Handler through which other code schedules
 * background and UI work. Each getter is static synchronized on the class, so each executor is
 * built at most once and executorRefs is only written under that lock. The io and app pools are
 * sized from the CPU count. The serial and statistic pools each run one thread, so their tasks run
 * one at a time in submission order. The execute and post methods only choose a pool or the main
 * looper.
 */
package com.galtenor.kxqp.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.galtenor.kxqp.datastore.DataStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 所有自定义线程池的统一管理
 */
public class ThreadPoolManager {

    private static ThreadPoolExecutor ioExecutor;

    private static ThreadPoolExecutor statisticExecutor;
    private static ThreadPoolExecutor appExecutor;
    private static ThreadPoolExecutor serialExecutor;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references keyed by pool name. The static fields keep each executor strongly reachable,
     * so an entry stays set while its field does.
     */
    private static final Map<String, WeakReference<ThreadPoolExecutor>> executorRefs = new HashMap<>();

    @SuppressLint("NewApi")
    public static synchronized ThreadPoolExecutor getIoExecutor() {
        if (ioExecutor == null) {
            // Example: 4 processors give 8 core threads and a maximum of 16.
            int cpuCount = Runtime.getRuntime().availableProcessors();
            int corePoolSize = cpuCount * 2;
            int maximumPoolSize = corePoolSize * 2;
            Log.d("ThreadPool",  ".....processors." + cpuCount + " core." + corePoolSize + " max." + maximumPoolSize + " queue." + Integer.MAX_VALUE);
            // An unbounded queue holds tasks while all core threads are busy, so none are dropped
            // and no thread above core is started; DiscardPolicy only applies after shutdown.
            ioExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("io", new WeakReference<>(ioExecutor));
        }
        return ioExecutor;
    }

    @SuppressLint("NewApi")
    public static synchronized ThreadPoolExecutor getAppExecutor() {
        if (appExecutor == null) {
            int cpuCount = Runtime.getRuntime().availableProcessors();
            int corePoolSize = cpuCount * 2;
            int maximumPoolSize = corePoolSize * 2;
            Log.d("ThreadPool",  ".....processors." + cpuCount + " core." + corePoolSize + " max." + maximumPoolSize + " queue." + Integer.MAX_VALUE);
            // Same sizing and policies as the io pool, but with a separate queue, so app tasks do
            // not wait behind io tasks.
            appExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("app", new WeakReference<>(appExecutor));
        }
        return appExecutor;
    }

    private static synchronized ThreadPoolExecutor getSerialExecutor() {
        if (serialExecutor == null) {
            // One thread and an unbounded queue, so tasks run strictly one after another in the
            // order they were submitted.
            serialExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    return new Thread("SerialWorker") {
                        @Override
                        public void run() {
                            Process.setThreadPriority(2);
                            try {
                                // The Runnable given to the factory is the pool's worker loop. A
                                // task exception is therefore logged and rethrown, ending this
                                // thread, and the pool starts a new worker for later tasks.
                                r.run();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("ThreadPool",  "ThreadPoolRecycler/SerialWorker run:" + e.toString());
                                throw new RuntimeException(e);
                            }
                        }
                    };
                }
            }, new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("serial", new WeakReference<>(serialExecutor));
        }
        return serialExecutor;
    }

    private static synchronized ThreadPoolExecutor getStatisticExecutor() {
        if (statisticExecutor == null) {
            statisticExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    return new Thread("StatisticWorker") {
                        @Override
                        public void run() {
                            // Same single-thread setup as the serial pool, but at background
                            // priority.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            try {
                                r.run();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("ThreadPool",  "ThreadPoolRecycler/StatisticWorker run:" + e.toString());
                                throw new RuntimeException(e);
                            }
                        }
                    };
                }
            }, new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("statistic", new WeakReference<>(statisticExecutor));
        }
        return statisticExecutor;
    }

    public static void executeStatistic(final Runnable r) {
        getStatisticExecutor().execute(r);
    }

    /**
     * 在串行线程中确保 vm 已初始化，再交给 app 线程池执行
     */
    public static void executeAfterVmInit(Runnable runnable) {
        ExecutorService executorService = getAppExecutor();
        // Doing the check and init on the serial thread means concurrent callers of this method
        // cannot both start vmInit. The runnable is queued on the app pool only after init has
        // returned.
        executeSerial(() -> {
            if (!InitHelper.isVmInited()) {
                InitHelper.vmInit(DataStore.getAppContext());
            }
            executorService.execute(runnable);
        });
    }

    public static void executeSerial(final Runnable r) {
        getSerialExecutor().execute(r);
    }

    public static void executeApp(final Runnable r) {
        getAppExecutor().execute(r);
    }

    public static void executeIo(final Runnable r) {
        getIoExecutor().execute(() -> {
            // Priority is set on the pooled thread before each task and stays set on that thread
            // afterwards.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            r.run();
        });
    }

    public static void postMainDelayedIo(Runnable r, long delayMillis) {
        // The delay is counted on the main looper, but the task itself then runs on the io pool,
        // not on the main thread.
        mainHandler.postDelayed(() -> executeIo(r), delayMillis);
    }

    public static void postMain(Runnable r) {
        mainHandler.post(r);
    }

    public static void postMainDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }
}
