/*
 * Lets a producer block run as a coroutine scope and send into its channel.
 */
package app.channels

import kotlinx.coroutines.CoroutineScope

  public interface ProducerScope<in E> : CoroutineScope, SendChannel<E> {
      public val channel: SendChannel<E>
  }
