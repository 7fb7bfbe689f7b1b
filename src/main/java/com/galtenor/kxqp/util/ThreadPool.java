/*
 * Provides lazily built, process-wide executors for separate kinds of work, plus posting to the
 * main thread. Every getter is synchronized on the class and builds its pool on first call; the
 * shutdown methods, under the same lock, null the fields so the next getter builds a fresh pool.
 * The general, IO, computation and app pools sit on a SynchronousQueue with DiscardPolicy, so they
 * hold no backlog and a task submitted while all threads are busy is silently dropped. The serial
 * and statistic pools each have one thread and an unbounded queue, so their tasks run one at a
 * time in submission order. All but the general pool are also entered in a weak-reference map that
 * only showStatus reads.
 */
package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.galtenor.kxqp.datastore.DataStore;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步操作工具类
 */
public class ThreadPool {

    /**
     * Built by getThreadPool but never put in sThreadPoolMap, so showStatus does not report it.
     */
    private static ThreadPoolExecutor sPoolLoader;
    private static ThreadPoolExecutor sIOThreadPool;
    private static ThreadPoolExecutor sComputationThreadPool;
    private static ThreadPoolExecutor sSerialThreadPool;
    private static ScheduledThreadPoolExecutor sScheduleThreadPool;
    private static ThreadPoolExecutor sStatisticThreadPool;
    private static ThreadPoolExecutor sAppThreadPool;
    /**
     * Bound to the main looper; runs main and mainDelayed tasks and times the delay for ioDelayed.
     */
    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Keys are io, computation, app, schedule, serial and statistic; a rebuilt pool overwrites its
     * key, and entries are never removed.
     */
    private static final Map<String, WeakReference<ThreadPoolExecutor>> sThreadPoolMap
            = new HashMap<>();

    private static final String TAG = "ThreadPool";

    /**
     * 获取通用线程池
     */
    public static synchronized ThreadPoolExecutor getThreadPool() {
        if (sPoolLoader == null) {
            //核心线程数为CPU数
            int cpuNum = Runtime.getRuntime().availableProcessors();
            int coreNum = cpuNum;
            // With 4 processors this gives 4 core threads and up to 8; threads above the core
            // count exit after 5 idle seconds.
            int maxCore = cpuNum * 2;
            // Only logged: a SynchronousQueue holds no tasks, so nothing is ever queued.
            int queueSize = Integer.MAX_VALUE;

            //队列不缓存任务, 线程全忙时丢弃Runnable
            Log.d(TAG, ".....processors." + cpuNum + " core." + coreNum
                    + " max." + maxCore + " queue." + queueSize);
            // cpuNum equals coreNum here; with 8 threads busy, a 9th concurrent task is discarded
            // without error.
            sPoolLoader = new ThreadPoolExecutor(
                    cpuNum, maxCore, 5, TimeUnit.SECONDS,
                    new SynchronousQueue<>(false), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
        }
        return sPoolLoader;
    }

    /**
     * 获取IO线程池
     */
    public static synchronized ThreadPoolExecutor getIOThreadPool() {
        if (sIOThreadPool == null) {
            //核心线程数为CPU数的两倍
            int cpuNum = Runtime.getRuntime().availableProcessors();
            // With 4 processors: 8 core threads, up to 16, so IO work has more room before tasks
            // are dropped.
            int coreNum = cpuNum * 2;
            int maxCore = coreNum * 2;
            int queueSize = Integer.MAX_VALUE;
            Log.d(TAG, ".....processors." + cpuNum + " core." + coreNum
                    + " max." + maxCore + " queue." + queueSize);
            //队列不缓存任务, 线程全忙时丢弃Runnable
            sIOThreadPool = new ThreadPoolExecutor(
                    coreNum, maxCore, 5, TimeUnit.SECONDS,
                    new SynchronousQueue<>(false), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
            sThreadPoolMap.put("io", new WeakReference<>(sIOThreadPool));
        }
        return sIOThreadPool;
    }

    /**
     * 计算线程池
     */
    public static synchronized ThreadPoolExecutor getComputationThreadPool() {
        if (sComputationThreadPool == null) {
            //核心线程数为CPU数
            int cpuNum = Runtime.getRuntime().availableProcessors();
            int coreNum = cpuNum;
            // Core equals max, so the pool never grows past one thread per processor, and the
            // 5-second keep-alive has no effect on core threads.
            int maxCore = cpuNum;
            int queueSize = Integer.MAX_VALUE;
            Log.d(TAG, ".....processors." + cpuNum + " core." + coreNum
                    + " max." + maxCore + " queue." + queueSize);
            sComputationThreadPool = new ThreadPoolExecutor(
                    coreNum, maxCore, 5, TimeUnit.SECONDS,
                    new SynchronousQueue<>(false), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
            sThreadPoolMap.put("computation", new WeakReference<>(sComputationThreadPool));
        }
        return sComputationThreadPool;
    }

    /**
     * 主要执行应用启动的线程池
     */
    public static synchronized ThreadPoolExecutor getAppThreadPool() {
        if (sAppThreadPool == null) {
            //核心线程数为CPU数的两倍
            int cpuNum = Runtime.getRuntime().availableProcessors();
            int coreNum = cpuNum * 2;
            // Sized like the IO pool but separate, so launch work is not dropped because IO work
            // fills its threads.
            int maxCore = coreNum * 2;
            int queueSize = Integer.MAX_VALUE;
            Log.d(TAG, ".....processors." + cpuNum + " core." + coreNum
                    + " max." + maxCore + " queue." + queueSize);
            //队列不缓存任务, 线程全忙时丢弃Runnable
            sAppThreadPool = new ThreadPoolExecutor(
                    coreNum, maxCore, 5, TimeUnit.SECONDS,
                    new SynchronousQueue<>(false), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
            sThreadPoolMap.put("app", new WeakReference<>(sAppThreadPool));
        }
        return sAppThreadPool;
    }

    public static synchronized ScheduledExecutorService getScheduledExecutorService() {
        if (sScheduleThreadPool == null) {
            // One thread; delayed tasks wait in the executor's own unbounded queue rather than
            // being discarded.
            sScheduleThreadPool = new ScheduledThreadPoolExecutor(1);
            sThreadPoolMap.put("schedule", new WeakReference<>(sScheduleThreadPool));
        }
        return sScheduleThreadPool;
    }

    /**
     * 单线程串行线程池
     */
    private static synchronized ThreadPoolExecutor getSerialThreadPool() {
        if (sSerialThreadPool == null) {
            // The queue is unbounded, so DiscardPolicy only applies to tasks submitted after this
            // pool has been shut down.
            sSerialThreadPool = new ThreadPoolExecutor(1, 1, 0
                    , TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    r -> new Thread("SerialWorker") {
                        @Override
                        public void run() {
                            Process.setThreadPriority(2);
                            try {
                                // r is the pool's worker loop, not one task, so an Exception from
                                // any task reaches this catch; it is logged and rethrown, ending
                                // this thread, and the executor starts a replacement for later
                                // tasks. Errors are not caught here.
                                r.run();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "ThreadPoolRecycler/SerialWorker run:" + e.toString());
                                throw new RuntimeException(e);
                            }
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
            sThreadPoolMap.put("serial", new WeakReference<>(sSerialThreadPool));
        }
        return sSerialThreadPool;
    }

    /**
     * 统计线程池
     */
    private static synchronized ThreadPoolExecutor getStatisticThreadPool() {
        if (sStatisticThreadPool == null) {
            sStatisticThreadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS
                    , new LinkedBlockingQueue<Runnable>(),
                    r -> new Thread("StatisticWorker") {
                        @Override
                        public void run() {
                            // Unlike the serial worker, this thread runs at background priority so
                            // statistics work yields to foreground threads.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            try {
                                r.run();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "ThreadPoolRecycler/StatisticWorker run:" + e.toString());
                                throw new RuntimeException(e);
                            }
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
            sThreadPoolMap.put("statistic", new WeakReference<>(sStatisticThreadPool));
        }
        return sStatisticThreadPool;
    }

    /**
     * 在统计线程池中执行
     *
     * @param r 需要执行的runnable
     */
    public static void statistic(Runnable r) {
        // Tasks run one at a time in submission order on the single StatisticWorker thread.
        getStatisticThreadPool().execute(r);
    }

    /**
     * 在串行线程池中执行
     */
    public static void serial(Runnable r) {
        // Tasks run strictly one after another, so later tasks see the effects of earlier ones.
        getSerialThreadPool().execute(r);
    }

    /**
     * 在串行线程池中确保虚拟环境已初始化, 再交给应用线程池执行
     */
    public static void serialApp(Runnable r) {
        // The app pool is fetched on the caller's thread, before the serial task is queued.
        ExecutorService executor = getAppThreadPool();
        serial(() -> {
            // The check runs on the single serial thread, so two serialApp calls never both start
            // initialization through this path, and every task waits until it is done.
            if (!InitHelper.isVmInited()) {
                InitHelper.vmInit(DataStore.getAppContext());
            }
            // Only the initialization is serialized; r itself runs concurrently on the app pool
            // and is dropped if all its threads are busy.
            executor.execute(r);
        });
    }

    /**
     * 在应用线程池中执行
     */
    public static void app(Runnable r) {
        getAppThreadPool().execute(r);
    }

    /**
     * 在工作线程中执行
     */
    public static void io(Runnable r) {
        getIOThreadPool().execute(() -> {
            // Set on each run because pool threads are reused; the priority stays on the thread
            // afterwards.
            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            r.run();
        });
    }

    /**
     * 延迟在工作线程中执行
     */
    public static void ioDelayed(Runnable r, long delay) {
        // The delay (in milliseconds) is timed on the main looper, so a busy main thread postpones
        // the submission, and the IO pool may discard the task if it is full at that moment.
        sUIHandler.postDelayed(() -> io(r), delay);
    }

    /**
     * 在计算线程池中执行
     */
    public static void computation(Runnable r) {
        getComputationThreadPool().execute(() -> {
            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            r.run();
        });
    }

    /**
     * 在主线程中执行, 已在主线程时直接执行
     */
    public static void main(Runnable r) {
        // On the main thread r runs synchronously before main returns; from any other thread it is
        // queued and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            sUIHandler.post(r);
        }
    }

    /**
     * 延迟在主线程中执行
     */
    public static void mainDelayed(Runnable r, long delay) {
        // Always posts, even from the main thread, so r never runs before this call returns.
        sUIHandler.postDelayed(r, delay);
    }

    /**
     * 立即关闭所有线程池
     */
    public static synchronized void shutdownNow() {
        // Synchronized with the getters. Running tasks are interrupted and queued ones
        // dropped. Fields are nulled so the next getter builds a fresh pool.
        if (sIOThreadPool != null) {
            // The SynchronousQueue pools never hold queued tasks, so for them only running tasks
            // are affected, and interruption stops only tasks that respond to it.
            sIOThreadPool.shutdownNow();
            sIOThreadPool = null;
        }
        if (sComputationThreadPool != null) {
            sComputationThreadPool.shutdownNow();
            sComputationThreadPool = null;
        }
        if (sSerialThreadPool != null) {
            sSerialThreadPool.shutdownNow();
            sSerialThreadPool = null;
        }
        if (sScheduleThreadPool != null) {
            sScheduleThreadPool.shutdownNow();
            sScheduleThreadPool = null;
        }
        if (sStatisticThreadPool != null) {
            sStatisticThreadPool.shutdownNow();
            sStatisticThreadPool = null;
        }
        if (sAppThreadPool != null) {
            sAppThreadPool.shutdownNow();
            sAppThreadPool = null;
        }
    }

    /**
     * 关闭所有线程池, 已提交的任务仍会执行
     */
    public static synchronized void shutdown() {
        if (sIOThreadPool != null) {
            // The old pool keeps draining its queue while a getter called afterwards builds a new
            // one, so both can run at the same time.
            sIOThreadPool.shutdown();
            sIOThreadPool = null;
        }
        if (sComputationThreadPool != null) {
            sComputationThreadPool.shutdown();
            sComputationThreadPool = null;
        }
        if (sSerialThreadPool != null) {
            sSerialThreadPool.shutdown();
            sSerialThreadPool = null;
        }
        if (sScheduleThreadPool != null) {
            sScheduleThreadPool.shutdown();
            sScheduleThreadPool = null;
        }
        if (sStatisticThreadPool != null) {
            sStatisticThreadPool.shutdown();
            sStatisticThreadPool = null;
        }
        if (sAppThreadPool != null) {
            sAppThreadPool.shutdown();
            sAppThreadPool = null;
        }
    }

    /**
     * 查看线程池状态
     */
    public static synchronized void showStatus(String tag) {
        // Lists only pools whose getter has run; a shut-down pool that was not rebuilt can still
        // appear until it is garbage-collected.
        Set<Map.Entry<String, WeakReference<ThreadPoolExecutor>>> entries = sThreadPoolMap.entrySet();
        for (Map.Entry<String, WeakReference<ThreadPoolExecutor>> entry : entries) {
            WeakReference<ThreadPoolExecutor> value = entry.getValue();
            // Never null for entries put by the getters; the check guards the map lookup anyway.
            if (value == null) {
                continue;
            }
            ThreadPoolExecutor threadPoolExecutor = value.get();
            if (threadPoolExecutor == null) {
                continue;
            }
            logStatus(tag, entry.getKey(), threadPoolExecutor);
        }
    }

    private static void logStatus(String tag, String name, ThreadPoolExecutor threadPoolExecutor) {
        // Always 0 for the SynchronousQueue pools; the executor's task counts are approximate and
        // leave out tasks dropped by DiscardPolicy.
        int queueSize = threadPoolExecutor.getQueue().size();
        int activeCount = threadPoolExecutor.getActiveCount();
        long completedTaskCount = threadPoolExecutor.getCompletedTaskCount();
        long taskCount = threadPoolExecutor.getTaskCount();
        Log.d(tag, String.format("ThreadPool/logStatus:threadpool(%s) queueSize(%s) activeCount(%s) completedTaskCount(%s) totalTaskCount(%s)"
                , name, queueSize, activeCount, completedTaskCount, taskCount));
    }
}
