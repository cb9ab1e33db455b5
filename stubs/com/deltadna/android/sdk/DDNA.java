/*
 * Stand-in for the DeltaDNA analytics SDK (not served): recordEvent builds the event's
 * parameters as JSON and logs them under the tag "DDNA"; there is no collect server to send to.
 */
package com.deltadna.android.sdk;

import android.util.Log;

import org.json.JSONException;

public class DDNA {
    private static final DDNA INSTANCE = new DDNA();
    private boolean started = false;

    public static DDNA instance() {
        return INSTANCE;
    }

    public DDNA startSdk() {
        started = true;
        Log.i("DDNA", "SDK started");
        return this;
    }

    public DDNA recordEvent(Transaction event) {
        try {
            Log.i("DDNA", (started ? "recorded " : "not started, dropped ") + event.toJson());
        } catch (JSONException e) {
            Log.w("DDNA", "bad event: " + e);
        }
        return this;
    }
}
