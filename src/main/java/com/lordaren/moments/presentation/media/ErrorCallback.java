package com.lordaren.moments.presentation.media;

/**
 * Reports the end of a task: a null error means it succeeded.
 */
public interface ErrorCallback<T> {
    void accept(T error);
}
