/*
 * Contract for scheduling an event under a transport context, with the outcome reported to a
 * callback.
 */
package transport.runtime;

import o3.j_2;

import q3.i_2;
import q3.o_2;

public interface Scheduler {
  void schedule(o_2 transportContext, i_2 event, j_2 callback);
}
