/*
 * Supplies the Application stored in AppModule. Each get() calls provideApplication, which throws
 * NullPointerException with the given message if the module returns null.
 */
package com.lordaren.moments.presentation.core;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<Application> {

    private final AppModule module;

    public ApplicationFactory(AppModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    public static Factory<Application> create(AppModule module) {
        return new ApplicationFactory(module);
    }

    @Override
    public Application get() {
        return provideApplication();
    }

    public Application provideApplication() {
        return Preconditions.checkNotNull(this.module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
