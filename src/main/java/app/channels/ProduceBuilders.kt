package app.channels

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

  /**
   * Suspends until this producer's channel is closed or the producer is cancelled, then runs [block],
   * also when the wait ends with an exception.
   *
   * Throws [IllegalStateException] when not invoked from the producer coroutine itself.
   *
   * @param [block] A block of cleanup code to run after the channel is closed.
   */
  public suspend fun ProducerScope<*>.awaitClose(block: () -> Unit = {}) {
      // The caller's own coroutine context, not the scope's, must belong to this producer
      check(kotlin.coroutines.coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }
      // The wait ends normally only through the close handler below. A cancelled producer instead
      // throws out of this suspension and lands in the catch.
      try {
          suspendCancellableCoroutine<Unit> { cont ->
              invokeOnClose { cont.resume(Unit) }
          }
      } catch (cause: Throwable) {
          // Cleanup runs before the exception is rethrown, so [block] still runs when the producer
          // is cancelled.
          block()
          throw cause
      }
      block()
  }

  /**
   * Starts a [ProducerCoroutine] in this scope that runs [block] and sends into a new channel,
   * and returns that coroutine as a [ReceiveChannel].
   */
  public fun <E> CoroutineScope.produce(
      context: CoroutineContext = EmptyCoroutineContext,
      capacity: Int = 0,
      onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
      start: CoroutineStart = CoroutineStart.DEFAULT,
      onCompletion: ((cause: Throwable?) -> Unit)? = null,
      block: suspend ProducerScope<E>.() -> Unit
  ): ReceiveChannel<E> {
      val channel = Channel<E>(capacity, onBufferOverflow)
      val newContext = this.newCoroutineContext(context)
      val coroutine = ProducerCoroutine(newContext, channel)
      // The handler is registered before start, so it cannot miss a completion that happens while
      // the coroutine starts.
      if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
      // The coroutine is passed as the receiver, so [block] sees it as its ProducerScope and sends
      // straight into its channel.
      coroutine.start(start, coroutine, block)
      return coroutine
  }
