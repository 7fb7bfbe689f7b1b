/*
 * Ties a producer coroutine's lifetime to its channel: normal completion closes the channel, and
 * cancellation closes it with the cancellation cause.
 */
package app.channels

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

  internal class ProducerCoroutine<E>(
      parentContext: CoroutineContext, channel: Channel<E>
  ) : ChannelCoroutine<E>(parentContext, channel, true, true), ProducerScope<E> {
      override val isActive: Boolean
          get() = super.isActive

      override fun onCancelled(cause: Throwable, handled: Boolean) {
          // When close returns false and no one handled the cancellation, the cause goes to
          // handleCoroutineException rather than being dropped.
          if (!_channel.close(cause) && !handled)
              handleCoroutineException(context, cause)
      }

      override fun onCompleted(value: Unit) {
          _channel.close()
      }
  }
