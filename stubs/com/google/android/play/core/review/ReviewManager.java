/*
 * Stand-in for Google Play's in-app review manager: no review flow is available here.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        source.setException(new IllegalStateException("In-app review is not available"));
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setException(new IllegalStateException("In-app review is not available"));
        return source.getTask();
    }
}
