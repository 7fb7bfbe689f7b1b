/*
 * Factory built from four providers. On each get() it reads the context, event store, schema
 * manager and clock providers in that order and passes the values to provideTransportRuntime,
 * which hands them to h_2.a and wraps the result with the null-check message. create is a static
 * equivalent of the constructor. No value is cached, so each get() call fetches every dependency
 * again.
 */
package transport.runtime;

import android.content.Context;

import s3.b_2;

import td.a_2;

import scheduling.x_2;

public final class TransportRuntimeFactory implements b_2<x_2> {
    private final a_2<Context> contextProvider;
    private final a_2<y3.d_2> eventStoreProvider;
    private final a_2<x3.f_2> schemaManagerProvider;
    private final a_2<a4.a_2> clockProvider;

    public TransportRuntimeFactory(a_2<Context> contextProvider, a_2<y3.d_2> eventStoreProvider, a_2<x3.f_2> schemaManagerProvider, a_2<a4.a_2> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schemaManagerProvider = schemaManagerProvider;
        this.clockProvider = clockProvider;
    }
    public static TransportRuntimeFactory create(a_2<Context> contextProvider, a_2<y3.d_2> eventStoreProvider, a_2<x3.f_2> schemaManagerProvider, a_2<a4.a_2> clockProvider) {
        return new TransportRuntimeFactory(contextProvider, eventStoreProvider, schemaManagerProvider, clockProvider);
    }

    public static x_2 provideTransportRuntime(Context context, y3.d_2 eventStore, x3.f_2 schemaManager, a4.a_2 clockProvider) {
        return s3.d_2.c(h_2.a(context, eventStore, schemaManager, clockProvider), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public x_2 get() {
        // Argument order must match provideTransportRuntime: context, event store, schema manager,
        // clock.
        return provideTransportRuntime(contextProvider.get(), eventStoreProvider.get(), schemaManagerProvider.get(), clockProvider.get());
    }
}
