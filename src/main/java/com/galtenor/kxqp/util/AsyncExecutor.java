/*
 * Lazily creates and hands out four shared thread pools. Two are general and IO pools sized from
 * the CPU count; the other two are single-thread queues, one for ordered work and one for
 * statistics. Each getter is synchronized, creates its pool on first use and records a weak
 * reference to it in executorRefs. IO tasks run at background priority, and delayed IO tasks are
 * timed on the main looper before being queued. executeAfterInit does an init check on the serial
 * thread before it passes the task to the app pool.
 */
package com.galtenor.kxqp.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.galtenor.kxqp.datastore.DataStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 主要是用来管理子线程。
 *
 */
public class AsyncExecutor {
    /**
     * Weak references are keyed app, io, serial and statistic and are added as each pool is first
     * created; the static fields below hold the strong references.
     */
    private static final Map<String, WeakReference<ThreadPoolExecutor>> executorRefs = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ThreadPoolExecutor appExecutor;
    private static ThreadPoolExecutor ioExecutor;
    private static ThreadPoolExecutor serialExecutor;
    private static ThreadPoolExecutor statisticExecutor;

    /**
     * 在全局线程池中执行任务。
     *
     * @param runnable 要执行的任务
     */
    public static void execute2(Runnable runnable) {
        getAppExecutor().execute(runnable);
    }

    public static void execute(Runnable runnable) {
        execute2(runnable);
    }

    /**
     * 获取全局线程池执行器。
     */
    @SuppressLint("NewApi")
    public static synchronized ThreadPoolExecutor getAppExecutor() {
        if (appExecutor == null) {
            // For example, 4 processors give 8 core threads and a maximum of 16.
            int cpu = Runtime.getRuntime().availableProcessors();
            int core = cpu * 2;
            int max = cpu * 4;
            int queueCap = Integer.MAX_VALUE;

            new StringBuilder().append(".....processors.").append(cpu).append(" core.").append(core)
                    .append(" max.").append(max).append(" queue.").append(queueCap);

            // An unbounded queue holds tasks while all core threads are busy, so none are dropped
            // and no thread above core is started; DiscardPolicy only applies after shutdown.
            appExecutor = new ThreadPoolExecutor(
                    core,
                    max,
                    5L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy()
            );
            executorRefs.put("app", new WeakReference<>(appExecutor));
        }
        return appExecutor;
    }

    /**
     * 获取 IO 相关执行器。
     */
    @SuppressLint("NewApi")
    public static synchronized ThreadPoolExecutor getIoExecutor() {
        // This pool is configured exactly like the app pool but is a separate instance with its
        // own queue, so IO tasks never wait behind app tasks.
        if (ioExecutor == null) {
            int cpu = Runtime.getRuntime().availableProcessors();
            int core = cpu * 2;
            int max = cpu * 4;
            int queueCap = Integer.MAX_VALUE;

            new StringBuilder().append(".....processors.").append(cpu).append(" core.").append(core)
                    .append(" max.").append(max).append(" queue.").append(queueCap);

            ioExecutor = new ThreadPoolExecutor(
                    core,
                    max,
                    5L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy()
            );
            executorRefs.put("io", new WeakReference<>(ioExecutor));
        }
        return ioExecutor;
    }

    /**
     * 获取串行执行器（单线程）。
     */
    private static synchronized ThreadPoolExecutor getSerialExecutor() {
        if (serialExecutor == null) {
            // One thread and an unbounded queue mean tasks run one at a time, in the order they
            // were submitted.
            serialExecutor = new ThreadPoolExecutor(
                    1,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(),
                    AsyncExecutor::newSerialThread,
                    new ThreadPoolExecutor.DiscardPolicy()
            );
            executorRefs.put("serial", new WeakReference<>(serialExecutor));
        }
        return serialExecutor;
    }

    /**
     * 获取统计用的串行执行器。
     */
    private static synchronized ThreadPoolExecutor getStatisticExecutor() {
        if (statisticExecutor == null) {
            // This is kept separate from the serial queue so statistics tasks never wait behind
            // ordered work.
            statisticExecutor = new ThreadPoolExecutor(
                    1,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(),
                    AsyncExecutor::newStatisticThread,
                    new ThreadPoolExecutor.DiscardPolicy()
            );
            executorRefs.put("statistic", new WeakReference<>(statisticExecutor));
        }
        return statisticExecutor;
    }

    /**
     * 提交到 IO 执行器并设置线程优先级。
     */
    public static void executeIo(Runnable runnable) {
        // The wrapper lowers the priority of the worker thread before each task, and because pool
        // threads are reused, the lowered priority stays with the thread.
        getIoExecutor().execute(() -> runWithPriority(runnable));
    }

    /**
     * 延时在 IO 执行器上运行。
     */
    public static void runIoDelayed(Runnable runnable, long delayMillis) {
        // The delay is counted on the main looper and only then is the task queued to the IO pool,
        // so a busy main thread pushes the start later.
        mainHandler.postDelayed(() -> runIo(runnable), delayMillis);
    }

    /**
     * 提交串行执行任务。
     */
    public static void executeSerial(Runnable runnable) {
        getSerialExecutor().execute(runnable);
    }

    /**
     * 在串行线程上确保初始化后，再提交到全局线程池执行。
     */
    public static void executeAfterInit(Runnable runnable) {
        // The pool is fetched on the caller's thread, and the serial thread submits each task only
        // after the init check and any vmInit call have returned, keeping call order.
        final ExecutorService executor = getAppExecutor();
        executeSerial(() -> runAfterInit(executor, runnable));
    }

    /**
     * 提交统计任务。
     */
    public static void executeStatistic(Runnable runnable) {
        getStatisticExecutor().execute(runnable);
    }

    /**
     * 创建串行线程（名称固定为 SerialWorker）。
     */
    private static Thread newSerialThread(Runnable runnable) {
        // Every thread of the serial pool is a SerialWorker whose task is the pool's own worker
        // loop.
        return new SerialWorker("SerialWorker", runnable);
    }

    /**
     * 创建统计线程（名称固定为 StatisticWorker）。
     */
    private static Thread newStatisticThread(Runnable runnable) {
        return new StatisticWorker("StatisticWorker", runnable);
    }

    /**
     * 设置线程优先级后运行任务。
     */
    private static void runWithPriority(Runnable runnable) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        runnable.run();
    }

    /**
     * 在 IO 执行器中运行任务。
     */
    private static void runIo(Runnable runnable) {
        executeIo(runnable);
    }

    /**
     * 未初始化时先初始化，再提交任务。
     */
    private static void runAfterInit(ExecutorService executor, Runnable runnable) {
        // This runs on the single serial thread, so two init checks never overlap.
        if (!InitHelper.isVmInited()) {
            InitHelper.vmInit(DataStore.getAppContext());
        }
        executor.execute(runnable);
    }

    // 提供主线程执行接口，供外部调用
    public static void runOnMain(Runnable r) {
        // On the main thread the runnable runs at once; from any other thread it is posted to the
        // main looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void postMainDelayed(Runnable runnable, long delay) {
        // This always posts, even when called from the main thread.
        mainHandler.postDelayed(runnable, delay);
    }
}
