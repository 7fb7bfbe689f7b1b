package app.util.text

import app.net.api.ApiClient
import app.rx.DefaultErrorConsumer
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * 订阅并分别处理 onNext 与 onError
 */
fun <T : Any> Observable<T>.subscribeSafely(
    onNext: Consumer<in T> = Consumer { },
    onError: Consumer<in Throwable> = DefaultErrorConsumer
) {
    // By default each item is ignored and errors go to DefaultErrorConsumer.
    subscribe(
        ApiClient.createObserver(onNext, onError)
    )
}

/** The same subscription in the form that takes the request first. */
@JvmName("subscribeSafelyTo")
fun <T : Any> subscribeSafely(
    observable: Observable<T>,
    onNext: Consumer<in T> = Consumer { },
    onError: Consumer<in Throwable> = DefaultErrorConsumer
) = observable.subscribeSafely(onNext, onError)
