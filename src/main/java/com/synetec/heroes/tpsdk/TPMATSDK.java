/*
 * Connects the Tune measurement library to the ITPSDK lifecycle and turns game event maps into
 * Tune events. init starts Tune with the advertiser id and conversion key, then gives it the
 * Android id, the device id and the Wi-Fi MAC address. Every later call goes through
 * Tune.getInstance(), which Tune.init sets up. onResume records referral sources and a session,
 * and the two event methods read string-keyed maps.
 */
package com.synetec.heroes.tpsdk;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.synetec.heroes.Heroes;

import java.util.Map;

public class TPMATSDK implements ITPSDK {

	private String advertiserId = "YOUR_ADVERTISER_ID";
	private String conversionKey = "YOUR_CONVERSION_KEY";

	@Override
	public void init() {
		Tune.init(Heroes.s_instance, advertiserId, conversionKey);
		String pseudoId = Settings.Secure.getString(Heroes.s_instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		Tune.getInstance().setAndroidId(pseudoId);
		// The device id is set only when Heroes.getDeviceImei returns non-empty text; otherwise
		// Tune keeps just the Android id set above.
		pseudoId = Heroes.getDeviceImei();
		if (pseudoId != null && !pseudoId.isEmpty()) {
			Tune.getInstance().setDeviceId(pseudoId);
		}
		// If the Wi-Fi service or its connection info is null, the MAC address is skipped and init
		// still ends normally.
		try {
			WifiManager wm = (WifiManager) Heroes.s_instance.getSystemService(Context.WIFI_SERVICE);
			String macAddress = wm.getConnectionInfo().getMacAddress();
			Tune.getInstance().setMacAddress(macAddress);
		} catch (NullPointerException e) {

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
	}

	@Override
	public void onResume() {
		Tune.getInstance().setReferralSources(Heroes.s_instance);
		Tune.getInstance().measureSession();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void sendMATEvent(Map<String, Object> pa) {
		String eventName = (String) pa.get("eventName");
		String pm1 = (String) pa.get("pm1");
		String eventValue1 = (String) pa.get("eventValue1");
		String pm2 = (String) pa.get("pm2");
		String eventValue2 = (String) pa.get("eventValue2");
		TuneEvent tuneEvent = new TuneEvent(eventName);
		// A null eventName throws here. For "Purchase", eventValue1 must parse as a number, so
		// "4.99" gives revenue 4.99 and eventValue2 is taken as the currency code.
		if (true == eventName.equals("Purchase")) {
			tuneEvent.withRevenue(Double.valueOf(eventValue1));
			tuneEvent.withCurrencyCode(eventValue2);
		}
		// These attributes are set for every event, so a Purchase also carries its revenue and
		// currency as attribute1 and attribute2.
		tuneEvent.withAttribute1(eventValue1);
		tuneEvent.withAttribute2(eventValue2);
		tuneEvent.withAdvertiserRefId(advertiserId);		
		Tune.getInstance().measureEvent(tuneEvent);
	}
	
	public void trackGoogleIABEvent(Map<String, Object> pa) {
		String sku = (String) pa.get("sku");
		String currency = (String) pa.get("currency");
		// The map must hold a Float under "amount". A missing value fails on unboxing, and a
		// Double throws ClassCastException.
		float amount = (Float)pa.get("amount");
		String orderId = (String) pa.get("orderId");
		String productId = (String) pa.get("productId");
		String uid = (String) pa.get("uid");
		// The event name here is lowercase "purchase", while sendMATEvent tests for "Purchase".
		// The order id is sent as the advertiser reference id.
		TuneEvent event = new TuneEvent("purchase").withRevenue(amount).withCurrencyCode(currency);
		event.withAdvertiserRefId(orderId);
		Tune.getInstance().setUserId(uid);
		Tune.getInstance().measureEvent(event);
	}
}
