// Stand-in for the Crashlytics kit (not served by any registry): crash reporting keeps nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static void log(String message) {
    }

    public static void log(int priority, String tag, String message) {
    }

    public static void logException(Throwable throwable) {
    }

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
