/*
 * Wraps a cancellable continuation as a Waiter, so a channel segment slot can hold it, and
 * forwards that slot's cancellation registration to the continuation.
 */
package app.channels

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment

  private class SelectContinuationNode<in E>(
      @JvmField val continuation: CancellableContinuationImpl<ChannelResult<E>>
  ) : Waiter {
      override fun invokeOnCancellation(segment: Segment<*>, index: Int) {
          continuation.invokeOnCancellation(segment, index)
      }
  }
