package ad.resume

/**
 * Marks a screen on which the ad shown when the app comes back to the foreground may appear
 * (ActivityTracker checks it on resume).
 */
interface ResumeAdSupport
