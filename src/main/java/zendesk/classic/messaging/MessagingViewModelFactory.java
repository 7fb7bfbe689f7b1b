/*
 * Creates MessagingViewModel objects from four providers. get pulls one value from each provider
 * in a fixed order and hands them to newInstance, which calls the constructor. The static create
 * and newInstance let callers build the factory, or a model, without a provider graph.
 */
package zendesk.classic.messaging;

import android.content.res.Resources;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class MessagingViewModelFactory implements Factory<MessagingViewModel> {
  private final Provider<Resources> resourcesProvider;

  private final Provider<List<CampaignStrategyStorage>> itemsProvider;

  private final Provider<MessagingSettings> settingsProvider;

  private final Provider<MessagingState> stateProvider;

  public MessagingViewModelFactory(Provider<Resources> resourcesProvider,
      Provider<List<CampaignStrategyStorage>> itemsProvider, Provider<MessagingSettings> settingsProvider,
      Provider<MessagingState> stateProvider) {
    this.resourcesProvider = resourcesProvider;
    this.itemsProvider = itemsProvider;
    this.settingsProvider = settingsProvider;
    this.stateProvider = stateProvider;
  }

  @Override
  public MessagingViewModel get() {
    // Each call reads every provider again and builds a new view model, so this factory shares no
    // instance between calls.
    return newInstance(resourcesProvider.get(), itemsProvider.get(), settingsProvider.get(), stateProvider.get());
  }

  public static MessagingViewModelFactory create(Provider<Resources> resourcesProvider,
      Provider<List<CampaignStrategyStorage>> itemsProvider, Provider<MessagingSettings> settingsProvider,
      Provider<MessagingState> stateProvider) {
    return new MessagingViewModelFactory(resourcesProvider, itemsProvider, settingsProvider, stateProvider);
  }

  /**
   * state is typed Object but cast to MessagingState, so an argument of another type fails with
   * ClassCastException before the constructor runs.
   */
  public static MessagingViewModel newInstance(Resources resources, List<CampaignStrategyStorage> items,
      MessagingSettings settings, Object state) {
    return new MessagingViewModel(resources, items, settings, (MessagingState) state);
  }
}
