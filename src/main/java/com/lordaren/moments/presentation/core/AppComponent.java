/*
 * Declares member-injection entry points; App builds an implementation via
 * PresentationComponent.builder() and calls inject(this) in initAppComponent.
 */
package com.lordaren.moments.presentation.core;

import com.lordaren.moments.presentation.RenderThread;
import com.lordaren.moments.presentation.scene.BaseRenderer;

public interface AppComponent {

    void inject(App application);

    void inject(BaseRenderer renderer);

    void inject(RenderThread eglThread);
}
