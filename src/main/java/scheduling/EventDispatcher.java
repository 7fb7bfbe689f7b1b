/*
 * Reschedules every pending transport target from the event store. start hands the work to the
 * executor, the task enters the guard's critical section, and inside it each TransportContext from
 * getTargets is passed to the WorkScheduler with the value 1.
 */
package scheduling;

import java.util.Iterator;
import java.util.concurrent.Executor;

import app.storage.EventStore;
import runtime.TransportContext;
import sync.SynchronizationGuard;

public class EventDispatcher {
    private final Executor executor;
    private final WorkScheduler eventHandler;
    private final SynchronizationGuard scheduler;
    private final EventStore eventStore;

    EventDispatcher(Executor executor, EventStore eventStore, WorkScheduler eventHandler, SynchronizationGuard scheduler) {
        super();
        this.executor = executor;
        this.eventStore = eventStore;
        this.eventHandler = eventHandler;
        this.scheduler = scheduler;
    }

    /**
     * Returns null only because the critical-section callback must produce a value.
     */
    private Object dispatchEvents() {
        Iterator iterator = this.eventStore.getTargets().iterator();
        while(iterator.hasNext()) {
            this.eventHandler.schedule(((TransportContext)iterator.next()), 1);
        }

        return null;
    }

    private void scheduleDispatch() {
        EventDispatcher eventDispatcher = this;
        this.scheduler.runCriticalSection(() -> eventDispatcher.dispatchEvents());
    }

    /**
     * Returns at once; the store read and scheduling happen on whatever thread the executor uses.
     */
    public void start() {
        EventDispatcher eventDispatcher = this;
        this.executor.execute(() -> eventDispatcher.scheduleDispatch());
    }
}
