/*
 * Stand-in for Google Play's in-app review library (a store service that is not rebuilt here).
 * The review flow is never available: requestReviewFlow completes without success, on a later turn
 * of the main loop, so callers take their fallback (the store page).
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
