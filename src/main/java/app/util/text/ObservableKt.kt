package app.util.text

import app.net.api.ApiClient
import app.rx.DefaultErrorConsumer
import id.e
import ld.c_2

/**
 * 订阅并分别处理 onNext 与 onError
 */
fun <T : Any> e<T>.subscribeSafely(
    onNext: c_2<in T> = c_2 { },
    onError: c_2<in Throwable> = DefaultErrorConsumer
) {
    // By default each item is ignored and errors go to DefaultErrorConsumer.
    d(
        ApiClient.createObserver(onNext, onError)
    )
}
