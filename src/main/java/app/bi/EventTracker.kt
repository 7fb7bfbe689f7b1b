package app.bi

import android.content.Context

/**
 * The app's event reporting front. Every form the screens call goes to [Analytics], which sends
 * the event through AppLog under the common attributes that [BiManager] keeps in its header.
 */
object EventTracker {

    /** Sends the event now; the supplier's params are read on the reporting thread. */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, paramsSupplier: (() -> Map<String, Any?>)? = null) =
        Analytics.trackEvent(eventName, paramsSupplier)

    @JvmStatic
    @JvmOverloads
    fun track(eventName: String, paramsSupplier: (() -> Map<String, Any?>)? = null) =
        trackEvent(eventName, paramsSupplier)

    @JvmStatic
    fun track(context: Context, eventName: String, params: Map<String, Any?>) =
        trackEvent(eventName) { params }

    @JvmStatic
    fun trackEventWith(eventName: String, paramsSupplier: () -> Map<String, Any?>) =
        trackEvent(eventName, paramsSupplier)

    @JvmStatic
    fun trackWithParams(eventName: String, paramsSupplier: () -> Map<String, Any?>) =
        trackEvent(eventName, paramsSupplier)

    @JvmStatic
    fun trackEventWithParams(eventName: String, paramsSupplier: () -> Map<String, Any?>) =
        trackEvent(eventName, paramsSupplier)

    @JvmStatic
    fun logEventWithParams(eventName: String, paramsSupplier: () -> Map<String, Any?>) =
        trackEvent(eventName, paramsSupplier)

    @JvmStatic
    fun logEvent(eventName: String) = trackEvent(eventName)

    @JvmStatic
    fun logEvent(context: Context, eventName: String) = trackEvent(eventName)

    /** Once the app's data is ready, sends the event whose name the supplier gives then. */
    @JvmStatic
    fun logEvent(eventSupplier: () -> String) = Analytics.trackEventSupplierDeferred(eventSupplier)

    /** Runs the block once the app's data is ready (at once when it already is). */
    @JvmStatic
    fun post(block: () -> Unit) = Analytics.runWhenReady(block)

    @JvmStatic
    fun runDeferred(block: () -> Unit) = Analytics.runWhenReady(block)

    @JvmStatic
    fun trackEventLazy(block: () -> Unit) = Analytics.runWhenReady(block)

    /** Sends the event once the app's data is ready. */
    @JvmStatic
    fun onEventDeferred(eventName: String, paramsSupplier: () -> Map<String, Any?>) =
        Analytics.runWhenReady { trackEvent(eventName, paramsSupplier) }
}
