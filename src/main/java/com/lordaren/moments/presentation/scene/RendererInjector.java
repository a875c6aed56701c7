/*
 * Dagger members injector that fills a BaseRenderer's programFactory and cameraController from two
 * providers. Each injectMembers call asks both providers for a value, so whether renderers share
 * instances depends on the providers' scope.
 */
package com.lordaren.moments.presentation.scene;

import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.core.TextureLoader;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RendererInjector implements MembersInjector<BaseRenderer> {
    private final Provider<TextureLoader> programFactoryProvider;
    private final Provider<SessionState> cameraControllerProvider;

    public RendererInjector(Provider<TextureLoader> programFactoryProvider, Provider<SessionState> cameraControllerProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later in injectMembers.
        assert programFactoryProvider != null;
        this.programFactoryProvider = programFactoryProvider;
        assert cameraControllerProvider != null;
        this.cameraControllerProvider = cameraControllerProvider;
    }

    public static MembersInjector<BaseRenderer> create(Provider<TextureLoader> programFactoryProvider, Provider<SessionState> cameraControllerProvider) {
        return new RendererInjector(programFactoryProvider, cameraControllerProvider);
    }

    @Override
    public void injectMembers(BaseRenderer instance) {
        // A null target fails fast with an explicit message instead of a bare field-access
        // exception.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.programFactory = this.programFactoryProvider.get();
            instance.cameraController = this.cameraControllerProvider.get();
        }
    }

}
