/*
 * Wires Flurry analytics into the game's SDK lifecycle: init turns on Flurry logging and registers
 * the key against the Heroes instance, onStart and onStop open and close a session with that same
 * instance, and doFlurryLogEvent turns a caller's map into a logged event.
 */
package com.synetec.heroes.tpsdk;

import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.synetec.heroes.Heroes;

import java.util.HashMap;
import java.util.Map;

public class TPFlurry implements ITPSDK{
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    public TPFlurry() {
    }

    @Override
    public void init() {
        // configure Flurry
        FlurryAgent.setLogEnabled(true);
        // init Flurry
        FlurryAgent.init(Heroes.s_instance, FLURRY_API_KEY);
    }

    @Override
    public void onStart() {
        FlurryAgent.onStartSession(Heroes.s_instance);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession(Heroes.s_instance);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public Object customMethod(Map<String, Object> dic) {
        Log.d("Cocos2d-Heroes", "I'm in customMethod!!!");
        return null;
    }

    public void doFlurryLogEvent(Map<String, Object> dic) {
        // Both values are cast from the map as strings, so a non-string entry throws
        // ClassCastException, while a missing key yields null.
        String eventName = (String) dic.get("eventName");
        String userId = (String) dic.get("userId");
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("UserID", userId);
        // The true flag makes this a timed event.
        FlurryAgent.logEvent(eventName, articleParams, true);

        Log.d("Cocos2d-Heroes", "doFlurryLogEvent eventName:" + eventName + " UserId:" + userId);
    }
}
