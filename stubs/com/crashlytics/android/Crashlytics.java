// Stand-in for the Crashlytics crash reporting SDK, which can't be had here: it only writes each
// reported exception to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
