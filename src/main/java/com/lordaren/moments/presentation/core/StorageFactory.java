package com.lordaren.moments.presentation.core;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a TextureLoader built from the Context that contextProvider yields.
 */
public final class StorageFactory implements Factory<TextureLoader> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    public StorageFactory(AppModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<TextureLoader> create(
            AppModule module, Provider<Context> contextProvider) {
        return new StorageFactory(module, contextProvider);
    }

    @Override
    public TextureLoader get() {
        return provideFileStorage();
    }

    /**
     * Each call builds a new TextureLoader. A null result throws NullPointerException.
     */
    public TextureLoader provideFileStorage() {
        return Preconditions.checkNotNull(this.module.provideFileStorage(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
