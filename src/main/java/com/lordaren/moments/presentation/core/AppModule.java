/*
 * Holds the Application and builds what the factories request: Settings from the application,
 * SessionState from Settings, and TextureLoader and ContextMarker from a Context.
 */
package com.lordaren.moments.presentation.core;

import android.app.Application;
import android.content.Context;

import com.lordaren.moments.presentation.PreferenceSettings;
import com.lordaren.moments.presentation.Settings;

class AppModule {

    private Application application;

    AppModule(Application application) {
        this.application = application;
    }

    /**
     * getApplication and provideContext return the same constructor argument, so Application and
     * Context requests resolve to one object.
     */
    Application getApplication() {
        return application;
    }

    Settings provideRepository(Application application) {
        return new PreferenceSettings(application);
    }

    SessionState provideSessionState(Settings repository) {
        return new SessionState(repository);
    }

    TextureLoader provideTextureLoader(Context context) {
        return new TextureLoader(context);
    }

    Context provideContext() {
        return application;
    }

    ContextMarker provideResourceProvider(Context context) {
        return new WeakContextHolder(context);
    }
}
