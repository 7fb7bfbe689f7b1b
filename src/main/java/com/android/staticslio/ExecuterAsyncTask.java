/*
 * Runs a held task and then notifies a held callback, skipping whichever one is unset.
 */
package com.android.staticslio;

public class ExecuterAsyncTask implements Runnable {

    private Runnable mRunnable;

    private AsyncCallBack mCallBack;

    public ExecuterAsyncTask() {
    }

    @Override
    public void run() {
        if (mRunnable != null) {
            mRunnable.run();
        }
        // onFinish runs only after the task returns normally; if the task throws, the callback is
        // never reached.
        if (mCallBack != null) {
            mCallBack.onFinish();
        }
    }

    /**
     * Replaces any earlier task, since only one is kept.
     */
    public void addTask(Runnable run) {
        this.mRunnable = run;
    }

    public void addCallBack(AsyncCallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface AsyncCallBack {
        void onFinish();
    }
}
