/*
 * Wraps the Adjust attribution SDK. init maps game event names to event tokens, starts Adjust, and
 * records the device's Android ID along with an advertising ID fetched through SDKManager from the
 * TPSDK_GOOGLE_PLAY entry. onPause and onResume forward to Adjust so session tracking follows the
 * activity. sendAdjustEvent and sendGoogleIABEvent build AdjustEvents from parameter maps, attach
 * the Android ID as a callback parameter and track them; both depend on init having filled
 * eventToken_map.
 */
package com.synetec.heroes.tpsdk;

import android.content.Intent;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.helpshift.support.Log;
import com.synetec.heroes.Heroes;
import com.synetec.heroes.SDKManager;

import java.util.HashMap;
import java.util.Map;

public class TPAdjust implements ITPSDK {
	
private String android_ID = "";
private String android_AID = "";
/**
 * Maps a game event name to its Adjust event token; it is null until init runs.
 */
private Map<String, String> eventToken_map = null;	
	
	@Override
	public void init() {
		
		eventToken_map = new HashMap<String, String>();
		eventToken_map.put( "role_create", "EVENT_TOKEN_ROLE_CREATE");
		eventToken_map.put( "role_levelup", "EVENT_TOKEN_ROLE_LEVELUP");
        eventToken_map.put( "vip_levelup", "EVENT_TOKEN_VIP_LEVELUP");
        eventToken_map.put( "Purchase", "EVENT_TOKEN_PURCHASE");
        eventToken_map.put( "role_login", "EVENT_TOKEN_ROLE_LOGIN");
		
		String appToken = "YOUR_ADJUST_APP_TOKEN";
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(Heroes.s_instance, appToken, environment);
		config.setLogLevel(LogLevel.VERBOSE); 
		Adjust.onCreate( config);
		
		Log.d( "Cocos2d-Heroes", "ADjust!!!");
		
		android_ID = Settings.Secure.getString( Heroes.s_instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		android_AID = "";
		
		Map<String, Object> gargs = new HashMap<String, Object>();
		// A null result from doGetIDFA leaves android_AID as the empty string.
		Object _android_AID = SDKManager.getInstance().doAction( TPSDKFactor.TPSDK_GOOGLE_PLAY, "doGetIDFA", gargs);
    	if(_android_AID != null) {
    		android_AID = _android_AID.toString();
    	}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onPause() {
		Adjust.onPause();
	}

	@Override
	public void onResume() {
		Adjust.onResume();
	}

	@Override
	public void onDestroy() { 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent payIntent) {
	
	}
	
	/**
	 * Expects String values under pm0, eventName, pm1, eventValue1, pm2 and eventValue2; each pm
	 * key names the callback parameter that carries the value after it.
	 */
	public void sendAdjustEvent( Map<String, Object> args ) {
		
		
		String pm0 = (String) args.get( "pm0");
		String eventName = (String) args.get( "eventName");
		
		String pm1 = (String) args.get( "pm1");
		String eventValue1 = (String) args.get( "eventValue1");
		String pm2 = (String) args.get( "pm2");
		String eventValue2 = (String) args.get( "eventValue2");
		
		String eventToken = eventToken_map.get( eventName);
		// Event names that are unknown or map to an empty token fall back to one fixed token.
		if( eventToken == null) {
			eventToken = "camexgame";
		}
		else if(eventToken.isEmpty() == true) {
			eventToken = "camexgame";
		}

		AdjustEvent event = new AdjustEvent( eventToken);
		
		// For Purchase, eventValue1 is parsed as the revenue amount and eventValue2 is the
		// currency, for example "4.99" and "USD".
		if( eventName.equals( "Purchase") == true) {
			event.setRevenue( Double.valueOf(eventValue1), eventValue2);
		}

		event.addCallbackParameter( pm0, eventName);
		event.addCallbackParameter( pm1, eventValue1);
		event.addCallbackParameter( pm2, eventValue2);
		event.addCallbackParameter( "android_id", android_ID);
		
		Adjust.trackEvent(event);
	}
	
	/**
	 * Expects a Float under amount and Strings under currency and sku; the event always uses the
	 * token mapped to Purchase.
	 */
	public void sendGoogleIABEvent( Map<String, Object> args ) {
		AdjustEvent event = new AdjustEvent( eventToken_map.get( "Purchase"));
		event.setRevenue( ((Float) args.get( "amount")).doubleValue(), (String) args.get( "currency"));
		event.addCallbackParameter( "sku", (String) args.get( "sku"));
		event.addCallbackParameter( "android_id", android_ID);
		Adjust.trackEvent(event);
	}
	
	

}
