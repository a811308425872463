// Stand-in for the Flurry analytics SDK, which can't be had here: events, page views, sessions
// and settings are only written to the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void onPageView() {
        Log.i(TAG, "pageView");
    }

    public static void onStartSession(Context context, String apiKey) {
        // The apiKey is ignored here, whereas Flurry starts its session under that key.
        Log.i(TAG, "startSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "endSession " + context.getClass().getSimpleName());
    }

    /**
     * No uncaught exception handler is installed here, whatever capture is.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.i(TAG, "captureUncaughtExceptions " + capture);
    }

    public static void setReportLocation(boolean report) {
        Log.i(TAG, "reportLocation " + report);
    }

    public static void setContinueSessionMillis(long millis) {
        Log.i(TAG, "continueSessionMillis " + millis);
    }
}
