/*
 * Wires the messaging screen's objects together. A builder collects an activity and a module. The
 * component built from them creates a graph of providers once, in its constructor, and then fills
 * a MessagingActivity's fields from that graph on inject. Providers that read from the module
 * delegate each get to a module method, while the others are composed from factories fed earlier
 * providers. build needs both the activity and the module, and initialize must run before inject,
 * which the constructor ensures.
 */
package zendesk.classic.messaging;

import android.content.res.Resources;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import attachments.AttachmentPicker;

import chat.ChatMediaLoader;
import chat.ChatService;
import chat.MessageQueue;
import chat.QueueFactory;
import chat.RetryHandler;
import chat.RetryHandlerFactory;
import chat.StoreFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import data.MessagingData;

import events.EventDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import zendesk.classic.messaging.ui.ChatAdapter;
import zendesk.classic.messaging.ui.ChatAdapterFactory;
import zendesk.classic.messaging.ui.InputFooter;
import zendesk.classic.messaging.ui.InputFooterFactory;
import zendesk.classic.messaging.ui.ListDefaultsFactory;
import zendesk.classic.messaging.ui.MessageListModel;
import zendesk.classic.messaging.ui.MessageListModelFactory;
import zendesk.classic.messaging.ui.MessagingView;
import zendesk.classic.messaging.ui.MessagingViewFactory;
import zendesk.classic.messaging.ui.PresenterFactory;
import zendesk.core.MediaFileResolver;

@SuppressWarnings({ "unchecked", "rawtypes" })
final class MessagingComponents {
  // Each call returns a fresh builder with nothing set, so setModule and setActivity must both be
  // called before build.
  public static MessagingComponent.MessagingComponentBuilder newBuilder() {
    return new ComponentBuilder();
  }

  private static final class ComponentBuilder implements MessagingComponent.MessagingComponentBuilder {
    private MessagingModule module;

    private AppCompatActivity activity;

    @Override
    public MessagingComponent build() {
      // Both values are checked before construction, so a builder missing either one fails here
      // rather than later when the graph's providers run.
      Preconditions.checkBuilderRequirement(activity, AppCompatActivity.class);
      Preconditions.checkBuilderRequirement(module, MessagingModule.class);
      return new MessagingComponentImpl(module, activity);
    }

    @Override
    public ComponentBuilder setModule(MessagingModule module) {
      this.module = Preconditions.b(module);
      return this;
    }

    @Override
    public ComponentBuilder setActivity(AppCompatActivity activity) {
      this.activity = Preconditions.b(activity);
      return this;
    }
  }

  // Holds one provider per binding. The fields are assigned in initialize and read by
  // injectActivity and by the providers built from them, so each instance serves the single
  // activity passed at build time.
  private static final class MessagingComponentImpl implements MessagingComponent {
    private final MessagingModule module;

    private final MessagingComponentImpl self = this;

    private Provider<MessageListModel> viewModelProvider;

    private Provider<ChatService> serviceProvider;

    private Provider<EventDispatcher> eventsProvider;

    private Provider<ChatAdapter> chatAdapterProvider;

    private Provider<MessagingStore> storeProvider;

    private Provider<AppCompatActivity> activityProvider;

    private Provider<MediaFileResolver> mediaResolverProvider;

    private Provider<MessagingPermissions> permissionProvider;

    private Provider<Handler> handlerProvider;

    private Provider presenterProvider;

    private Provider<MessagingConfig> configProvider;

    private Provider<MessagingData> dataProvider;

    private Provider<MessagingView> viewProvider;

    private Provider<ScheduledExecutorService> scheduledExecutorProvider;

    private Provider<Resources> resourcesProvider;

    private Provider<RetryHandler> retryProvider;

    private Provider<Boolean> flagProvider;

    private Provider<MessagingModule> moduleInstance;

    private Provider<MessageQueue> queueProvider;

    private Provider<ExecutorService> executorProvider;

    private Provider<ChatMediaLoader> chatProvider;

    private Provider<InputFooter> footerProvider;

    private Provider<AttachmentPicker> attachmentProvider;

    // Builds the provider graph; single-instance bindings are wrapped in DoubleCheck.
    private void initialize(final MessagingModule module,
        final AppCompatActivity activityParam) {
      // Each factory takes providers that must already exist, so the steps run in dependency
      // order; resourcesProvider is assigned inline here because the view factory is its only
      // consumer in this graph.
      this.viewProvider = DoubleCheck.a(MessagingViewFactory.create(
              this.resourcesProvider = new ResourcesProvider(module)
          ));

      this.dataProvider = DoubleCheck.a(MessagingDataFactory.create());

      this.configProvider = new ConfigProvider(module);

      this.storeProvider = DoubleCheck.a(StoreFactory.create(
              this.dataProvider));

      this.eventsProvider = new EventsProvider(module);

      this.presenterProvider = DoubleCheck.a(PresenterFactory.create(
              this.eventsProvider));

      // The module and, further down, the activity become providers so that factories needing them
      // take the same Provider shape as every other dependency.
      this.moduleInstance = InstanceFactory.a(module);

      this.flagProvider = DoubleCheck.a(FlagFactory.create(
              this.moduleInstance));

      // The list model takes seven inputs; ListDefaultsFactory.create() is passed directly instead
      // of being kept in a field, since nothing else here uses it.
      this.viewModelProvider = DoubleCheck.a(MessageListModelFactory.create(
              this.viewProvider, 
              this.dataProvider, 
              this.configProvider, 
              this.storeProvider, 
              this.presenterProvider, 
              ListDefaultsFactory.create(), 
              this.flagProvider));

      this.activityProvider = InstanceFactory.a(activityParam);

      this.serviceProvider = new ServiceProvider(module);

      this.mediaResolverProvider = new MediaResolverProvider(module);

      // The plain executor is built from the scheduled one, so the scheduled executor provider
      // must be created first.
      this.scheduledExecutorProvider = DoubleCheck.a(ScheduledExecutorFactory.create());

      this.executorProvider = DoubleCheck.a(ExecutorFactory.create(
              this.scheduledExecutorProvider));

      this.chatProvider = DoubleCheck.a(ChatMediaLoaderFactory.create(
              this.mediaResolverProvider, 
              this.executorProvider));

      // Unlike most bindings here, the queue is not passed through DoubleCheck.a, and the chat
      // adapter below receives it through the QueueFactory cast.
      this.queueProvider = QueueFactory.create(
              this.configProvider, 
              this.storeProvider);

      this.chatAdapterProvider = DoubleCheck.a(ChatAdapterFactory.create(
              this.configProvider, 
              this.storeProvider, 
              this.serviceProvider, 
              this.chatProvider, 
              (QueueFactory) this.queueProvider));

      this.handlerProvider = DoubleCheck.a(HandlerFactory.create());

      // The retry handler uses the config, the handler and the store, so handlerProvider is
      // created just above it.
      this.retryProvider = DoubleCheck.a(RetryHandlerFactory.create(
              this.configProvider, 
              this.handlerProvider, 
              this.storeProvider));

      // The footer needs the chat adapter and the retry handler, so it is built after both; it
      // reaches the activity through activityProvider.
      this.footerProvider = DoubleCheck.a(InputFooterFactory.create(
              this.activityProvider, 
              this.configProvider, 
              this.serviceProvider, 
              this.chatAdapterProvider, 
              this.retryProvider));

      // Permissions and the attachment picker both read the activity through activityProvider,
      // which is set earlier in this method.
      this.permissionProvider = DoubleCheck.a(MessagingPermissionsFactory.create(
              this.activityProvider, 
              this.configProvider, 
              this.dataProvider));

      this.attachmentProvider = DoubleCheck.a(AttachmentPickerFactory.create(
              this.activityProvider));
    }

    /**
     * Fills each of the activity's fields in turn. Config, event dispatcher, chat service and
     * media file resolver come straight from module methods. List model, store, footer,
     * permissions and attachment picker come from the providers built in initialize.
     */
    private MessagingActivity injectActivity(MessagingActivity instance) {
      MessagingActivityInjector.injectConfig(instance, Preconditions.e(module.config()));
      MessagingActivityInjector.injectListModel(instance, this.viewModelProvider.get());
      MessagingActivityInjector.injectEventDispatcher(instance, Preconditions.e(module.eventDispatcher()));
      MessagingActivityInjector.injectStore(instance, this.storeProvider.get());
      MessagingActivityInjector.injectInputFooter(instance, this.footerProvider.get());
      MessagingActivityInjector.injectPermissions(instance, this.permissionProvider.get());
      MessagingActivityInjector.injectChatService(instance, Preconditions.e(module.chatService()));
      MessagingActivityInjector.injectMediaFileResolver(instance, Preconditions.e(module.mediaFileResolver()));
      MessagingActivityInjector.injectAttachmentPicker(instance, this.attachmentProvider.get());
      return instance;
    }

    @Override
    public void inject(MessagingActivity activity) {
      injectActivity(activity);
    }

    /**
     * The module is kept in a field for injectActivity, and initialize runs before the constructor
     * returns, so every provider field is set before inject can be called.
     */
    private MessagingComponentImpl(final MessagingModule moduleParam,
        final AppCompatActivity activityParam) {
      this.module = moduleParam;
      initialize(moduleParam, activityParam);
    }

    /**
     * Each nested provider holds the module and forwards get to one module method, so the value is
     * read from the module on every get rather than captured when the graph is built.
     */
    private static final class ResourcesProvider implements Provider<Resources> {
      private final MessagingModule module;

      ResourcesProvider(MessagingModule module) {
        this.module = module;
      }

      @Override
      public Resources get() {
        return Preconditions.e(module.resources());
      }
    }

    private static final class ConfigProvider implements Provider<MessagingConfig> {
      private final MessagingModule module;

      ConfigProvider(MessagingModule module) {
        this.module = module;
      }

      @Override
      public MessagingConfig get() {
        return Preconditions.e(module.config());
      }
    }

    private static final class EventsProvider implements Provider<EventDispatcher> {
      private final MessagingModule module;

      EventsProvider(MessagingModule module) {
        this.module = module;
      }

      @Override
      public EventDispatcher get() {
        return Preconditions.e(module.eventDispatcher());
      }
    }

    private static final class ServiceProvider implements Provider<ChatService> {
      private final MessagingModule module;

      ServiceProvider(MessagingModule module) {
        this.module = module;
      }

      @Override
      public ChatService get() {
        return Preconditions.e(module.chatService());
      }
    }

    private static final class MediaResolverProvider implements Provider<MediaFileResolver> {
      private final MessagingModule module;

      MediaResolverProvider(MessagingModule module) {
        this.module = module;
      }

      @Override
      public MediaFileResolver get() {
        return Preconditions.e(module.mediaFileResolver());
      }
    }
  }
}
