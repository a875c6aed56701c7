/*
 * Mutable record of one load: name, error, done flag, a path and two photo paths, all filled by
 * setters and read back by getters. reset clears the first four so the instance can be reused,
 * while the photo paths survive until overwritten.
 */
package com.lordaren.moments.presentation.core;

public class LoadResult {

    private String name;
    private Throwable error;
    private boolean done;
    /**
     * Written only by addPhoto; secondPath is written only by setUnmarkedPhoto.
     */
    private String firstPath;
    private String secondPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Stores rather than appends: a second call replaces the path from the first.
     */
    public void addPhoto(String path) {
        firstPath = path;
    }

    /**
     * Kept apart from firstPath, and reset leaves both untouched.
     */
    public void setUnmarkedPhoto(String path) {
        secondPath = path;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public String getSecondPath() {
        return secondPath;
    }

    /**
     * Clears name, error, done and path (not the photo paths), so one instance can be reused for
     * the next load.
     */
    public void reset() {
        name = null;
        error = null;
        done = false;
        path = null;
    }
}
