package app.rx

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * The global RxJava error handler: an error that no subscriber could take (for example a request
 * failing after its caller went away) is logged instead of crashing the app.
 */
class RxErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.w("RxErrorHandler", "undeliverable error", t)
    }
}
