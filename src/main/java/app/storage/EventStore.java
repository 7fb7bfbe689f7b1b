package app.storage;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;

import event.EventInternal;
import event.TransportContext;

/**
 * Class used for syncing persisted EventInternal, backend contexts, and transport parameters.
 */
@WorkerThread
public interface EventStore extends Closeable {
    /**
     * Retrieve the back end transport contexts.
     */
    Iterable<TransportContext> getTargets();

    /**
     * Retrieve pending EventInternal for destination.
     *
     * @param context - the back end and extras of events to return
     * @return iterable to events to report
     */
    Iterable<PersistedEvent> loadEvents(TransportContext context);

    /**
     * Determine if a back end has pending events.
     *
     * @param context - A back end and extras of events to return.
     * @return true if destination has pending events otherwise false
     */
    boolean hasPendingEvents(TransportContext context);

    /**
     * Persist an EventInternal in the store.
     *
     * @param context - transport context of this EventInternal.
     * @param event   - event to persist.
     * @return Persisted event or null if the event was dropped.
     */
    @Nullable
    PersistedEvent persist(TransportContext context, EventInternal event);

    /**
     * Update event store after a failed send attempt.
     *
     * @param persistedEvents - Contains the events that failed to be sent.
     */
    void recordFailure(Iterable<PersistedEvent> persistedEvents);

    /**
     * Delete events from store on successful send.
     *
     * @param persistedEvents - contains the events to remove.
     */
    void deleteEvents(Iterable<PersistedEvent> persistedEvents);

    /**
     * Remove all traces of expired events.
     *
     * @return number of trimmed events
     */
    int cleanUp();

    /**
     * Returns the stored next call time for the target; pairs with setNextCallTime.
     */
    long getNextCallTime(TransportContext targetId);

    /**
     * The time is stored per target and read back by getNextCallTime.
     */
    void setNextCallTime(TransportContext targetId, long nextCallTimeEpoch);
}
