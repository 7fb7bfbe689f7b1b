/*
 * Named thread that runs one task at background priority. Any exception is logged under the
 * ThreadPool tag and rethrown wrapped in a RuntimeException, which ends the thread.
 */
package com.galtenor.kxqp.util;

import android.os.Process;
import android.util.Log;

class StatisticWorker extends Thread {
    final Runnable task;

    StatisticWorker(String name, Runnable runnable) {
        super(name);
        this.task = runnable;
    }

    @Override
    public void run() {
        // 保持后台优先级
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            task.run();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ThreadPool", "ThreadPoolRecycler/StatisticWorker run:" + e.toString());
            throw new RuntimeException(e);
        }
    }
}
