/*
 * Factory whose get() reads a schema from the provider on each call and passes it to
 * provideEventStore. create is a static equivalent of the constructor.
 */
package transport.runtime;

import s3.b_2;

import td.a_2;

public final class EventStoreFactory implements b_2<x3.f_2> {

  private final a_2<a4.a_2> schemaProvider;

  public EventStoreFactory(a_2<a4.a_2> schemaProvider) {
    this.schemaProvider = schemaProvider;
  }

  public static x3.f_2 provideEventStore(a4.a_2 schema){
    return s3.d_2.c(f_2.a(schema), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EventStoreFactory create(a_2<a4.a_2> schemaProvider) {
    return new EventStoreFactory(schemaProvider);
  }

  @Override
  public x3.f_2 get() {
    return provideEventStore(schemaProvider.get());
  }
}
