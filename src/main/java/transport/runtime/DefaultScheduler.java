/*
 * Schedules events on the given executor. schedule only hands the work off; dispatch then looks up
 * a backend in the registry, lets it transform the event, and passes the store-and-schedule step
 * to the uploader. The callback gets null on success, or the exception or IllegalArgumentException
 * on failure.
 */
package transport.runtime;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import o3.j_2;

import q3.i_2;
import q3.o_2;
import q3.t_2;

import r3.m_2;

import scheduling.x_2;

import z3.b_2;

public class DefaultScheduler implements Scheduler {
  private static final Logger LOGGER = Logger.getLogger(t_2.class.getName());

  private final Executor executor;
  private final r3.e registry;
  private final x_2 storage;
  private final y3.d_2 eventStore;
  private final b_2 uploader;

  public DefaultScheduler(Executor executor, r3.e registry, x_2 storage, y3.d_2 eventStore, b_2 uploader) {
    this.executor = executor;
    this.registry = registry;
    this.storage = storage;
    this.eventStore = eventStore;
    this.uploader = uploader;
  }

  /**
   * The event goes to the event store before storage.a is called with 1. It returns null only so
   * the method can serve as the uploader's lambda body.
   */
  private Object storeAndSchedule(o_2 context, i_2 event) {
    this.eventStore.A(context, event);
    this.storage.a(context, 1);
    return null;
  }

  private void dispatch(o_2 transportContext, j_2 callback, i_2 event) {
    try {
      m_2 backend = registry.get(transportContext.b());
      if (backend == null) {
        String message = String.format("Transport backend '%s' is not registered", transportContext.b());
        LOGGER.warning(message);
        // A missing backend is reported through the callback and is not thrown.
        callback.a(new IllegalArgumentException(message));
        return;
      }

      final i_2 finalEvent = backend.b(event);
      uploader.a(() -> storeAndSchedule(transportContext, finalEvent));
      // Success is signalled once uploader.a returns.
      callback.a(null);

    } catch (Exception e) {
      LOGGER.warning("Error scheduling event " + e.getMessage());
      callback.a(e);
    }
  }

  @Override
  public void schedule(o_2 transportContext, i_2 event, j_2 callback) {
    executor.execute(() -> dispatch(transportContext, callback, event));
  }
}
