/*
 * Supplies the EventClock from ApkFileUtil.getEventClock on every get() and fails on null.
 * create() hands out one shared factory.
 */
package app.storage;

import inject.Preconditions;
import inject.Provider;

public final class SingletonFactory implements Provider<EventClock> {
  @Override
  public EventClock get() {
    return provideInstance();
  }

  public static SingletonFactory create() {
    return Holder.INSTANCE;
  }

  public static EventClock provideInstance() {
    return Preconditions.checkNotNull(ApkFileUtil.getEventClock(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Creates the single factory lazily, the first time create() reads it; class initialization
   * makes that happen once.
   */
  private static final class Holder {
    private static final SingletonFactory INSTANCE = new SingletonFactory();
  }
}
