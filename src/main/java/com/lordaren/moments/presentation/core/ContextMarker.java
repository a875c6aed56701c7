/*
 * Empty marker type implemented by WeakContextHolder; the dependency graph gives a ContextMarker
 * to RenderThread.
 */
package com.lordaren.moments.presentation.core;

public interface ContextMarker {}
