/*
 * Stand-in for the AppsFlyer attribution SDK (the served versions lack these static calls): it
 * logs under the tag "AppsFlyer" what it is given. There is no attribution server, so no
 * conversion data arrives.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";

    public static void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "currency " + currencyCode);
    }

    public static void setAppsFlyerKey(String key) {
        Log.i(TAG, "key " + key);
    }

    public static void setCustomerUserId(String id) {
        Log.i(TAG, "user id " + id);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "tracking " + context.getPackageName());
    }

    public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.i(TAG, "conversion listener registered");
    }

    public static void onActivityResume(Context context) {
        Log.i(TAG, "resume");
    }

    public static void onActivityPause(Context context) {
        Log.i(TAG, "pause");
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }
}
