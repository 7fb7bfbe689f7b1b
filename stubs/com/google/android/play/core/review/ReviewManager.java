/*
 * Stand-in for Google Play's in-app review manager: no review flow is available here. Like the
 * store service, it answers later, on a later turn of the main loop.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return unavailable();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return unavailable();
    }

    private static <T> Task<T> unavailable() {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(
                () -> source.setException(new IllegalStateException("In-app review is not available")));
        return source.getTask();
    }
}
