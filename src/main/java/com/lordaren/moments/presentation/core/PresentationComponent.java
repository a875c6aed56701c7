/*
 * Wires the app's dependency graph. Builder takes an AppModule, and initialize creates the
 * app-wide objects (Application, Settings, SessionState, Context, TextureLoader, ContextMarker),
 * each wrapped in DoubleCheck so it is made once per component. The one SessionState provider
 * reaches every members injector, including those of the inner subcomponents, which read the outer
 * fields directly. CaptureActivity, AudioActivity and PreviewActivity are injected through a
 * DispatchingAndroidInjector that maps each class to a fresh subcomponent builder. The capture and
 * preview subcomponents in turn dispatch injection for their fragments, while App, BaseRenderer
 * and RenderThread are injected through this class's own inject methods.
 */
package com.lordaren.moments.presentation.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.lordaren.moments.presentation.RenderThread;
import com.lordaren.moments.presentation.RenderThreadMembersInjector;
import com.lordaren.moments.presentation.Settings;
import com.lordaren.moments.presentation.audio.AudioActivity;
import com.lordaren.moments.presentation.audio.AudioActivity_MembersInjector;
import com.lordaren.moments.presentation.audio.player.AudioPlayerFragment;
import com.lordaren.moments.presentation.audio.player.AudioPlayerFragment_MembersInjector;
import com.lordaren.moments.presentation.capture.CaptureActivity;
import com.lordaren.moments.presentation.capture.CaptureActivity_MembersInjector;
import com.lordaren.moments.presentation.capture.CaptureModule;
import com.lordaren.moments.presentation.capture.CaptureModule_ProvidePresenterFactory;
import com.lordaren.moments.presentation.capture.CapturePresenter;
import com.lordaren.moments.presentation.drawer.DrawerFragment;
import com.lordaren.moments.presentation.drawer.DrawerFragment_MembersInjector;
import com.lordaren.moments.presentation.preview.PreviewActivity;
import com.lordaren.moments.presentation.preview.PreviewActivityMembersInjector;
import com.lordaren.moments.presentation.scene.BaseRenderer;
import com.lordaren.moments.presentation.scene.RendererInjector;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.Map;

public final class PresentationComponent implements AppComponent {
  private Provider<Application> applicationProvider;

  private Provider<Settings> appProvider;

  /**
   * The single SessionState, built from Settings, that every injector here and in the
   * subcomponents receives.
   */
  private Provider<SessionState> sharedProvider;

  /**
   * A plain Factory, not DoubleCheck, so each get returns a new builder and each injected
   * CaptureActivity gets its own subcomponent and presenter.
   */
  private Provider<CaptureComponent.CaptureSubcomponent.CaptureSubcomponentBuilder>
      captureInjectorProvider;

  /**
   * The same object as captureInjectorProvider, cast so it can be stored in the activity map as an
   * injector factory.
   */
  private Provider<AndroidInjector.Factory<? extends Activity>> captureInjectorFactoryProvider;

  private Provider<AudioComponent.AudioSubcomponent.AudioSubcomponentBuilder>
      audioInjectorProvider;

  private Provider<AndroidInjector.Factory<? extends Activity>> audioInjectorFactoryProvider;

  private Provider<PreviewComponent.PreviewSubcomponent.PreviewSubcomponentBuilder>
      previewInjectorProvider;

  private Provider<AndroidInjector.Factory<? extends Activity>> previewInjectorFactoryProvider;

  /**
   * Maps an activity class to the provider of the factory that builds its subcomponent; it holds
   * three entries.
   */
  private Provider<Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>>
      activityInjectorMap;

  /**
   * The activity dispatcher handed to App; it looks up an activity's class in activityInjectorMap
   * to find its factory.
   */
  private Provider<DispatchingAndroidInjector<Activity>> activityInjectorFactory;

  private MembersInjector<App> appInjector;

  private Provider<Context> contextProvider;

  private Provider<ContextMarker> contextMarkerProvider;

  private Provider<TextureLoader> textureLoaderProvider;

  private MembersInjector<RenderThread> renderThreadInjector;

  private MembersInjector<BaseRenderer> baseRendererInjector;

  /**
   * A fragment dispatcher over an empty map, so it holds a factory for no fragment class.
   */
  private Provider<DispatchingAndroidInjector<Fragment>> activityProvider;

  private MembersInjector<PreviewActivity> previewActivityInjector;

  /**
   * Private: only Builder.build creates a component, and only after appModule has been checked.
   */
  private PresentationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Needed for the raw Provider casts that reuse each subcomponent-builder provider as a factory
   * provider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.captureInjectorProvider =
        new dagger.internal.Factory<CaptureComponent.CaptureSubcomponent.CaptureSubcomponentBuilder>() {
          @Override
          public CaptureComponent.CaptureSubcomponent.CaptureSubcomponentBuilder get() {
            return new CaptureSubcomponentBuilder();
          }
        };
    // A subcomponent builder serves as the AndroidInjector factory for its activity, but the
    // generic types differ, so a raw Provider bridges them.
    this.captureInjectorFactoryProvider = (Provider) captureInjectorProvider;
    this.audioInjectorProvider =
        new dagger.internal.Factory<AudioComponent.AudioSubcomponent.AudioSubcomponentBuilder>() {
          @Override
          public AudioComponent.AudioSubcomponent.AudioSubcomponentBuilder get() {
            return new AudioSubcomponentBuilder();
          }
        };
    this.audioInjectorFactoryProvider = (Provider) audioInjectorProvider;
    this.previewInjectorProvider =
        new dagger.internal.Factory<PreviewComponent.PreviewSubcomponent.PreviewSubcomponentBuilder>() {
          @Override
          public PreviewComponent.PreviewSubcomponent.PreviewSubcomponentBuilder get() {
            return new PreviewSubcomponentBuilder();
          }
        };
    this.previewInjectorFactoryProvider = (Provider) previewInjectorProvider;
    // Sized for exactly the three puts below.
    this.activityInjectorMap =
        MapProviderFactory.<Class<? extends Activity>, AndroidInjector.Factory<? extends Activity>>
                builder(3)
            .put(CaptureActivity.class, captureInjectorFactoryProvider)
            .put(AudioActivity.class, audioInjectorFactoryProvider)
            .put(PreviewActivity.class, previewInjectorFactoryProvider)
            .build();
    this.activityInjectorFactory =
        DispatchingAndroidInjector_Factory.create(activityInjectorMap);
    // These three must be assigned in this order, because each factory captures the provider
    // assigned before it: Application feeds Settings, and Settings feeds SessionState.
    this.applicationProvider =
        DoubleCheck.provider(ApplicationFactory.create(builder.appModule));
    this.appProvider =
        DoubleCheck.provider(RepositoryFactory.create(builder.appModule, applicationProvider));
    this.sharedProvider =
        DoubleCheck.provider(SessionStateFactory.create(builder.appModule, appProvider));
    // App receives the activity dispatcher and the shared SessionState.
    this.appInjector =
    	       AppMembersInjector.create(
    	           activityInjectorFactory, sharedProvider);
    	    // Assigned before the TextureLoader and ContextMarker providers, because both
    	    // factories take it, so they share one Context.
    	    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
    	    this.textureLoaderProvider =
    	        DoubleCheck.provider(
    	            TextureLoaderFactory.create(
    	                builder.appModule, contextProvider));
    	    this.contextMarkerProvider =
    	        DoubleCheck.provider(
    	            ResourceProviderFactory.create(
    	                builder.appModule, contextProvider));
    // Must follow the assignment of the texture loader, context marker and SessionState providers,
    // since create captures all three.
    this.renderThreadInjector =
        RenderThreadMembersInjector.create(textureLoaderProvider, contextMarkerProvider, sharedProvider);
    // BaseRenderer receives the same single TextureLoader and SessionState as RenderThread.
    this.baseRendererInjector =
        RendererInjector.create(
            textureLoaderProvider,  sharedProvider);
    this.activityProvider =
        DispatchingAndroidInjector_Factory.create(
            MapProviderFactory.<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>
                builder(0).build());
    this.previewActivityInjector =
        PreviewActivityMembersInjector.create(activityProvider, sharedProvider);
  }

  @Override
  public void inject(App app) {
    appInjector.injectMembers(app);
  }

  /**
   * Each inject call fills the given object's members from the providers wired in initialize.
   */
  @Override
  public void inject(BaseRenderer baseRenderer) {
    baseRendererInjector.injectMembers(baseRenderer);
  }

  @Override
  public void inject(RenderThread heavyTasks) {
    renderThreadInjector.injectMembers(heavyTasks);
  }

  /**
   * The only way to build the component; appModule must be supplied before build.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // Without a module none of the app-wide providers can be built, so build fails with
      // IllegalStateException naming AppModule.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new PresentationComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws NullPointerException at once, so a null module fails here rather than
      // later in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }

  /**
   * Non-static so the subcomponent it builds can read the outer providers; the activity must be
   * seeded before build is called.
   */
  private final class CaptureSubcomponentBuilder
      extends CaptureComponent.CaptureSubcomponent.CaptureSubcomponentBuilder {
    private CaptureModule captureModule;

    private CaptureActivity activity;

    @Override
    public CaptureComponent.CaptureSubcomponent build() {
      // CaptureModule can be created without arguments, so a missing module gets a default; the
      // activity has no default and must be seeded.
      if (captureModule == null) {
        this.captureModule = new CaptureModule();
      }
      if (activity == null) {
        throw new IllegalStateException(CaptureActivity.class.getCanonicalName() + " must be set");
      }
      return new CaptureSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CaptureActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Needs no module; build only checks that a PreviewActivity was seeded.
   */
  private final class PreviewSubcomponentBuilder
      extends PreviewComponent.PreviewSubcomponent.PreviewSubcomponentBuilder {
    private PreviewActivity activity;

    @Override
    public PreviewComponent.PreviewSubcomponent build() {

      if (activity == null) {
        throw new IllegalStateException(PreviewActivity.class.getCanonicalName() + " must be set");
      }
      return new PreviewSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PreviewActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Same pattern as the preview builder, for AudioActivity.
   */
  private final class AudioSubcomponentBuilder
      extends AudioComponent.AudioSubcomponent.AudioSubcomponentBuilder {
    private AudioActivity activity;

    @Override
    public AudioComponent.AudioSubcomponent build() {

      if (activity == null) {
        throw new IllegalStateException(AudioActivity.class.getCanonicalName() + " must be set");
      }
      return new AudioSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AudioActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Subcomponent for one CaptureActivity: it owns that activity's presenter and a fragment
   * dispatcher for the drawer and audio player fragments.
   */
  private final class CaptureSubcomponentImpl implements CaptureComponent.CaptureSubcomponent {
    private Provider<CapturePresenter> capturePresenterProvider;

    private Provider<DrawerFragment.DrawerFragmentComponent.Builder> drawerBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> drawerFactoryProvider;

    private Provider<AudioPlayerFragment.AudioPlayerComponent.Builder> audioPlayerBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> audioPlayerFactoryProvider;

    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>>
        fragmentInjectorMap;

    private Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorFactory;

    private MembersInjector<CaptureActivity> captureActivityInjector;

    private CaptureSubcomponentImpl(PresentationComponent.CaptureSubcomponentBuilder builder) {
      assert builder != null;
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final PresentationComponent.CaptureSubcomponentBuilder builder) {
      // DoubleCheck keeps one presenter per subcomponent, so per injected CaptureActivity; it is
      // built from the module (possibly the default) and the app-wide SessionState.
      this.capturePresenterProvider =
          DoubleCheck.provider(
              CaptureModule_ProvidePresenterFactory.create(
                  builder.captureModule, sharedProvider));
      // A new builder on each get, so each DrawerFragment under capture gets its own subcomponent.
      this.drawerBuilderProvider =
          new dagger.internal.Factory<DrawerFragment.DrawerFragmentComponent.Builder>() {
            @Override
            public DrawerFragment.DrawerFragmentComponent.Builder get() {
              return new PresenterInjectorBuilder();
            }
          };
      this.drawerFactoryProvider = (Provider) drawerBuilderProvider;
      this.audioPlayerBuilderProvider =
          new dagger.internal.Factory<AudioPlayerFragment.AudioPlayerComponent.Builder>() {
            @Override
            public AudioPlayerFragment.AudioPlayerComponent.Builder get() {
              return new AudioPlayerInjectorBuilder();
            }
          };
      this.audioPlayerFactoryProvider = (Provider) audioPlayerBuilderProvider;
      // Sized for the two fragment classes the capture activity can inject: DrawerFragment and
      // AudioPlayerFragment.
      this.fragmentInjectorMap =
          MapProviderFactory
              .<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>
                  builder(2)
              .put(DrawerFragment.class, drawerFactoryProvider)
              .put(AudioPlayerFragment.class, audioPlayerFactoryProvider)
              .build();
      this.fragmentInjectorFactory = DispatchingAndroidInjector_Factory.create(fragmentInjectorMap);
      // CaptureActivity receives its presenter, the shared SessionState and the fragment
      // dispatcher, in the order create takes them.
      this.captureActivityInjector =
          CaptureActivity_MembersInjector.create(
              capturePresenterProvider, sharedProvider, fragmentInjectorFactory);
    }

    @Override
    public void inject(CaptureActivity activity) {
      captureActivityInjector.injectMembers(activity);
    }

    /**
     * Builds the DrawerFragment subcomponent under capture; the fragment must be seeded first or
     * build throws.
     */
    private final class PresenterInjectorBuilder
        extends DrawerFragment.DrawerFragmentComponent.Builder {
      private DrawerFragment fragment;

      @Override
      public DrawerFragment.DrawerFragmentComponent build() {

        if (fragment == null) {
          throw new IllegalStateException(DrawerFragment.class.getCanonicalName() + " must be set");
        }
        return new PresenterInjectorImpl(this);
      }

      @Override
      public void seedInstance(DrawerFragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
      }
    }

    /**
     * A DrawerFragment under capture receives only the shared SessionState.
     */
    private final class PresenterInjectorImpl
        implements DrawerFragment.DrawerFragmentComponent {
      private MembersInjector<DrawerFragment> drawerFragmentInjector;

      private PresenterInjectorImpl(PresenterInjectorBuilder builder) {
        assert builder != null;
        initialize(builder);
      }

      private void initialize(final PresenterInjectorBuilder builder) {
        this.drawerFragmentInjector =
            DrawerFragment_MembersInjector.create(
                sharedProvider);
      }

      @Override
      public void inject(DrawerFragment fragment) {
        drawerFragmentInjector.injectMembers(fragment);
      }
    }

    /**
     * Builds the AudioPlayerFragment subcomponent; the fragment must be seeded first or build
     * throws.
     */
    private final class AudioPlayerInjectorBuilder
        extends AudioPlayerFragment.AudioPlayerComponent.Builder {
      private AudioPlayerFragment fragment;

      @Override
      public AudioPlayerFragment.AudioPlayerComponent build() {

        if (fragment == null) {
          throw new IllegalStateException(
              AudioPlayerFragment.class.getCanonicalName() + " must be set");
        }
        return new AudioPlayerInjectorImpl(this);
      }

      @Override
      public void seedInstance(AudioPlayerFragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
      }
    }

    /**
     * An AudioPlayerFragment receives only the shared SessionState.
     */
    private final class AudioPlayerInjectorImpl
        implements AudioPlayerFragment.AudioPlayerComponent {
      private MembersInjector<AudioPlayerFragment> audioPlayerInjector;

      private AudioPlayerInjectorImpl(AudioPlayerInjectorBuilder builder) {
        assert builder != null;
        initialize(builder);
      }

      private void initialize(final AudioPlayerInjectorBuilder builder) {
        this.audioPlayerInjector =
            AudioPlayerFragment_MembersInjector.create(
                sharedProvider);
      }

      @Override
      public void inject(AudioPlayerFragment fragment) {
        audioPlayerInjector.injectMembers(fragment);
      }
    }
  }

  /**
   * Subcomponent for one PreviewActivity; its fragment map holds only DrawerFragment, so there is
   * no factory here for AudioPlayerFragment.
   */
  private final class PreviewSubcomponentImpl implements PreviewComponent.PreviewSubcomponent {
    private Provider<DrawerFragment.DrawerFragmentComponent.Builder> drawerBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> drawerFactoryProvider;

    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>>
        fragmentInjectorMap;

    private Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorFactory;

    private MembersInjector<PreviewActivity> activityInjector;

    private PreviewSubcomponentImpl(PreviewSubcomponentBuilder builder) {
      assert builder != null;
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final PreviewSubcomponentBuilder builder) {
      // A new builder on each get, so each drawer fragment under preview gets its own
      // subcomponent.
      this.drawerBuilderProvider =
          new dagger.internal.Factory<DrawerFragment.DrawerFragmentComponent.Builder>() {
            @Override
            public DrawerFragment.DrawerFragmentComponent.Builder get() {
              return new PreviewInjectorBuilder();
            }
          };
      this.drawerFactoryProvider = (Provider) drawerBuilderProvider;
      // Sized for its single entry.
      this.fragmentInjectorMap =
          MapProviderFactory
              .<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>
                  builder(1)
              .put(DrawerFragment.class, drawerFactoryProvider)
              .build();
      this.fragmentInjectorFactory = DispatchingAndroidInjector_Factory.create(fragmentInjectorMap);
      // PreviewActivity receives this subcomponent's fragment dispatcher and the shared
      // SessionState.
      this.activityInjector =
          PreviewActivityMembersInjector.create(
              fragmentInjectorFactory, sharedProvider);
    }

    @Override
    public void inject(PreviewActivity activity) {
      activityInjector.injectMembers(activity);
    }

    /**
     * Builds the DrawerFragment subcomponent under preview; the fragment must be seeded first or
     * build throws.
     */
    private final class PreviewInjectorBuilder
        extends DrawerFragment.DrawerFragmentComponent.Builder {
      private DrawerFragment fragment;

      @Override
      public DrawerFragment.DrawerFragmentComponent build() {

        if (fragment == null) {
          throw new IllegalStateException(DrawerFragment.class.getCanonicalName() + " must be set");
        }
        return new PreviewInjectorImpl(this);
      }

      @Override
      public void seedInstance(DrawerFragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
      }
    }

    /**
     * Injects a DrawerFragment under preview with the shared SessionState, just as under capture.
     */
    private final class PreviewInjectorImpl
        implements DrawerFragment.DrawerFragmentComponent {
      private MembersInjector<DrawerFragment> previewFragmentInjector;

      private PreviewInjectorImpl(PreviewInjectorBuilder builder) {
        assert builder != null;
        initialize(builder);
      }

      private void initialize(final PreviewInjectorBuilder builder) {
        this.previewFragmentInjector =
            DrawerFragment_MembersInjector.create(
                sharedProvider);
      }

      @Override
      public void inject(DrawerFragment fragment) {
        previewFragmentInjector.injectMembers(fragment);
      }
    }
  }

  /**
   * AudioActivity receives only the shared SessionState; unlike capture and preview, this
   * subcomponent has no fragment dispatcher.
   */
  private final class AudioSubcomponentImpl implements AudioComponent.AudioSubcomponent {
    private MembersInjector<AudioActivity> audioActivityInjector;

    private AudioSubcomponentImpl(AudioSubcomponentBuilder builder) {
      assert builder != null;
      initialize(builder);
    }

    private void initialize(final AudioSubcomponentBuilder builder) {
      this.audioActivityInjector =
          AudioActivity_MembersInjector.create(
              sharedProvider);
    }

    @Override
    public void inject(AudioActivity activity) {
      audioActivityInjector.injectMembers(activity);
    }
  }
}
