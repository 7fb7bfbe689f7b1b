/*
 * Named thread that sets its priority to 2 and runs one task. Any exception is logged under the
 * ThreadPool tag and rethrown wrapped in a RuntimeException.
 */
package com.galtenor.kxqp.util;

import android.os.Process;
import android.util.Log;

class SerialWorker extends Thread {
    final Runnable task;

    SerialWorker(String name, Runnable runnable) {
        super(name);
        this.task = runnable;
    }

    @Override
    public void run() {
        Process.setThreadPriority(2);
        try {
            task.run();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ThreadPool", "ThreadPoolRecycler/SerialWorker run:" + e.toString());
            // Rethrowing ends this thread with the wrapped exception.
            throw new RuntimeException(e);
        }
    }
}
