package app.util.text

import app.net.api.ApiClient
import app.rx.DefaultErrorConsumer
import io.reactivex.Observable as e
import io.reactivex.functions.Consumer as c_2

/**
 * 订阅并分别处理 onNext 与 onError
 */
fun <T : Any> e<T>.subscribeSafely(
    onNext: c_2<in T> = c_2 { },
    onError: c_2<in Throwable> = DefaultErrorConsumer
) {
    // By default each item is ignored and errors go to DefaultErrorConsumer.
    subscribe(
        ApiClient.createObserver(onNext, onError)
    )
}

/** The same subscription in the form that takes the request first. */
@JvmName("subscribeSafelyTo")
fun <T : Any> subscribeSafely(
    observable: e<T>,
    onNext: c_2<in T> = c_2 { },
    onError: c_2<in Throwable> = DefaultErrorConsumer
) = observable.subscribeSafely(onNext, onError)
