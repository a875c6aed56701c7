/*
 * Builds TextureLoader instances for dependency injection. On each request it asks AppModule for a
 * loader, passing the Context that contextProvider yields at that moment. get simply calls
 * provideTextureLoader, so both go through the same null check.
 */
package com.lordaren.moments.presentation.core;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a TextureLoader built from the Context that contextProvider yields.
 */
public final class TextureLoaderFactory implements Factory<TextureLoader> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    public TextureLoaderFactory(AppModule module, Provider<Context> contextProvider) {
        // These assert statements run only when Java assertions are enabled. Otherwise a null
        // module or provider is stored as is and fails later with NullPointerException in
        // provideTextureLoader.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<TextureLoader> create(
            AppModule module, Provider<Context> contextProvider) {
        return new TextureLoaderFactory(module, contextProvider);
    }

    @Override
    public TextureLoader get() {
        // Called each time a TextureLoader is requested through this factory.
        return provideTextureLoader();
    }

    /**
     * Each call builds a new TextureLoader. A null result throws NullPointerException.
     */
    public TextureLoader provideTextureLoader() {
        return Preconditions.checkNotNull(this.module.provideTextureLoader(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
