/*
 * Stand-in for Google Play's review token; the stand-in manager never hands one out.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
