/*
 * Declares the consuming side of a channel: suspending receive, a catching variant returning
 * ChannelResult, cancellation, iteration and non-suspending poll.
 */
package app.channels

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ChannelResult

  public interface ReceiveChannel<out E> {
      public suspend fun receiveCatching(): ChannelResult<E>
      public suspend fun receive(): E
      public fun cancel(cause: CancellationException?)
      public operator fun iterator(): ChannelIterator<E>
      public fun poll(): E?
  }
