/*
 * Connects the AppsFlyer SDK to the game's ITPSDK interface, so the Heroes.s_instance activity can
 * report installs, sessions, purchases and custom events. Within init, the currency and key are
 * set before sendTracking, and the registered listener only logs the conversion and attribution
 * results. The lifecycle callbacks map start and resume to onActivityResume, and stop and pause to
 * onActivityPause. The three public event methods each turn a caller's argument map into an
 * AppsFlyer call on the same activity.
 */
package com.synetec.heroes.tpsdk;

import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.DebugLogQueue;
import com.synetec.heroes.Heroes;

import java.util.HashMap;
import java.util.Map;

public class TPAppsFlyer implements ITPSDK{
    /**
     * Holds the last id given to setCustomerUserId, and becomes null when the map has no "userid"
     * entry.
     */
    private String strUid = "";

    @Override
    public void init(){

        AppsFlyerLib.setCurrencyCode("USD");
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.sendTracking(Heroes.s_instance);

        // Register Conversion Listener
        AppsFlyerLib.registerConversionListener(Heroes.s_instance, new AppsFlyerConversionListener() {

                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                        // Adds a note to DebugLogQueue, then logs each conversion attribute as a
                        // name and value pair.
                        DebugLogQueue.getInstance().push("\nGot conversion data from server");
                        for (String attrName : conversionData.keySet()) {
                            Log.d("Cocos2d-Heroes", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                        Log.d("Cocos2d-Heroes", "error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        printMap(attributionData);

                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Log.d("Cocos2d-Heroes", "error onAttributionFailure : " + errorMessage);
                    }


                    private void printMap(Map<String, String> map) {
                        for (String key : map.keySet()) {
                            Log.d("Cocos2d-Heroes", key + "=" + map.get(key));
                        }
                    }
        });
    }

    @Override
    public void onStart() {
        // onStart and onResume both resume, and onStop and onPause both pause, so a pause followed
        // by a stop reports two pauses.
        AppsFlyerLib.onActivityResume(Heroes.s_instance);
    }

    @Override
    public void onStop() {
        AppsFlyerLib.onActivityPause(Heroes.s_instance);
    }

    @Override
    public void onPause() {
        AppsFlyerLib.onActivityPause(Heroes.s_instance);
    }

    @Override
    public void onResume() {
        AppsFlyerLib.onActivityResume(Heroes.s_instance);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void setCustomerUserId(Map<String, Object> args){
        // The cast throws ClassCastException when "userid" is not a String; a null or empty id is
        // kept here but never passed on.
        strUid = (String)args.get("userid");
        if(strUid != null && strUid.length() > 0){
            AppsFlyerLib.setCustomerUserId(strUid);
        }

    }

    public void trackGoogleIABEvent(Map<String, Object> args) {
        Map<String, Object> eventValue = new HashMap<>();
        // The sku, currency and amount values are copied as given, and a missing key stores a null
        // value.
        eventValue.put("af_content_type", "purchase");
        eventValue.put("af_content_id", args.get("sku"));
        eventValue.put("af_currency", args.get("currency"));
        eventValue.put("af_revenue", args.get("amount"));
        AppsFlyerLib.trackEvent(Heroes.s_instance, "af_purchase", eventValue);
    }

    public void sendAppsFlyerEvent(Map<String, Object> args) {
        Map<String, Object> eventValue = new HashMap<>();
        // Both keys come from the caller; if pm1 equals pm2, for example both are "level", the map
        // keeps only eventValue2.
        eventValue.put((String) args.get("pm1"), args.get("eventValue1"));
        eventValue.put((String) args.get("pm2"), args.get("eventValue2"));
        AppsFlyerLib.trackEvent(Heroes.s_instance, (String) args.get("eventName"), eventValue);
    }
}
