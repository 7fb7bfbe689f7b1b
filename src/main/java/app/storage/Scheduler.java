/*
 * Declares a transport getter, a release call and a counted, prioritized record call.
 */
package app.storage;

import transport.EventRecord;
import transport.Transport;

public interface Scheduler {
    Transport getTransport();

    void release();

    void record(long count, EventRecord.Priority priority, String name);
}
