/*
 * Stand-in for the Flurry analytics SDK (the served versions lack init(Context, String) and
 * setLogEnabled): it logs under the tag "Flurry" each session and each event with its parameters.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "Flurry";
    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init " + apiKey);
    }

    public static void onStartSession(Context context) {
        log("session start");
    }

    public static void onEndSession(Context context) {
        log("session end");
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        log("event " + eventName + " " + parameters + (timed ? " timed" : ""));
    }

    private static void log(String message) {
        if (logEnabled) Log.i(TAG, message);
    }
}
