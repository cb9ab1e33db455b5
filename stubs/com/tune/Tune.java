/*
 * Stand-in for the Tune (MAT) attribution SDK (not served): it logs under the tag "Tune" each
 * measured session and event with the ids that it was given.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Tune {
    private static final String TAG = "Tune";
    private static Tune instance;

    private final String advertiserId;
    private String androidId, deviceId, macAddress, userId;

    private Tune(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    /**
     * Each call replaces the instance that getInstance returns, and the context and conversion key
     * are ignored here, though the Tune SDK requires the key to start.
     */
    public static Tune init(Context context, String advertiserId, String conversionKey) {
        instance = new Tune(advertiserId);
        return instance;
    }

    public static Tune getInstance() {
        return instance;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setReferralSources(Activity activity) {
        Log.i(TAG, "referral " + activity.getCallingPackage());
    }

    public void measureSession() {
        Log.i(TAG, "session" + ids());
    }

    public void measureEvent(TuneEvent event) {
        Log.i(TAG, "event " + event + ids());
    }

    private String ids() {
        return " advertiser=" + advertiserId + " androidId=" + androidId + " deviceId=" + deviceId
                + " mac=" + macAddress + " userId=" + userId;
    }
}
