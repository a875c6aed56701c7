/*
 * Timber tree that forwards log calls to Crashlytics by priority. Errors are sent as exceptions or
 * messages, debug through warn as tagged messages, and VERBOSE and ASSERT are dropped by the
 * default branch.
 */
package com.lordaren.moments.presentation.core;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public class CrashlyticsTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        switch (priority) {
            case Log.ERROR:
                if (t == null) {
                    Crashlytics.log(message);
                    break;
                }
                // When a Throwable is present, only it is recorded; the message and tag of that
                // call are not sent.
                Crashlytics.logException(t);
                break;
            case Log.DEBUG:
            case Log.INFO:
            case Log.WARN:
                Crashlytics.log(priority, tag, message);
                break;
            default:
                break;
        }
    }
}
