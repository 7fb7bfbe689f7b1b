package app.rx

import android.util.Log
import io.reactivex.functions.Consumer

/** The error callback a request gets when its caller passes none: the failure is logged and dropped. */
object DefaultErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.w("DefaultErrorConsumer", "request failed", t)
    }
}
