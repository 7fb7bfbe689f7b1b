/*
 * Declares the producing side of a channel: suspending send, non-suspending offer, closing, and
 * close listeners.
 */
package app.channels

  public interface SendChannel<in E> {
      public suspend fun send(element: E)
      public fun close(cause: Throwable? = null): Boolean
      public fun invokeOnClose(handler: (cause: Throwable?) -> Unit)
      public fun offer(element: E): Any?
      public val isClosedForSend: Boolean
  }
