/*
 * Builds MessagingView objects for a Dagger graph: get reads a Context and a MessagingConfig from
 * the two stored providers on every call and hands them to newInstance, so each call yields a new
 * view.
 */
package zendesk.classic.messaging;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessagingFactory implements Factory<MessagingView> {

    private final Provider<Context> contextProvider;
    private final Provider<MessagingConfig> configProvider;

    public MessagingFactory(
            Provider<Context> contextProvider,
            Provider<MessagingConfig> configProvider
    ) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    public static MessagingFactory create(
            Provider<Context> contextProvider,
            Provider<MessagingConfig> configProvider
    ) {
        return new MessagingFactory(contextProvider, configProvider);
    }

    public static MessagingView newInstance(
            Context context,
            Object messagingConfig
    ) {
        // The config arrives typed as Object and is cast here, so a value that is not a
        // MessagingConfig throws ClassCastException.
        return new MessagingView(context, (MessagingConfig) messagingConfig);
    }

    @Override
    public MessagingView get() {
        return newInstance(
                contextProvider.get(),
                configProvider.get()
        );
    }
}
