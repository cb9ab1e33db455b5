/*
 * Holds the active third-party SDK objects keyed by integer id, passes each activity lifecycle
 * event on to them, and routes named actions to them by reflection. Until init has run, every
 * lifecycle call does nothing and every action returns null.
 */
package com.synetec.heroes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;

import com.synetec.heroes.tpsdk.ITPSDK;
import com.synetec.heroes.tpsdk.TPSDKFactor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方SDK管理器。
 */
public class SDKManager {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SDKManager instance = null;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, ITPSDK> sdks = new HashMap<Integer, ITPSDK>();

	private SDKManager(){}
	
	public static SDKManager getInstance() {
		if (instance == null) {
			instance = new SDKManager();
		}
		return instance;
	}

	public void init(int[] sdkIds) {
		// Clearing first makes each init replace the previous set. Ids for which the factory
		// returns null are skipped, and a repeated id keeps a single entry, so [3,3,9] with both
		// ids known gives two SDKs.
		this.sdks.clear();
		for (int i = 0; i < sdkIds.length; i ++) {
			int sdkId = sdkIds[i];
			ITPSDK sdk = TPSDKFactor.getTPSDK(sdkId);
			if (sdk != null) {
				sdks.put(sdkId, sdk);
			}
		}
		Log.d("Cocos2d-Heroes", "SDK amount: " + sdks.size());

		// Every SDK is stored before any init runs, so an SDK's init can already find the others
		// through getSDK. Iteration follows HashMap order, not the order of the ids.
		for (Integer sdkId : sdks.keySet()) {
			sdks.get(sdkId).init();
		}
	}

	public ITPSDK getSDK(int sdkId) {
		return sdks.get(sdkId);
	}

	public void onStart() {
		for (Integer sdkId : sdks.keySet()) {
			sdks.get(sdkId).onStart();
		}
	}

	public void onStop() {
		for (Integer sdkId : sdks.keySet()) {
			sdks.get(sdkId).onStop();
		}
	}

	public void onPause() {
		for (Integer sdkId : sdks.keySet()) {
			sdks.get(sdkId).onPause();
		}
	}

	public void onResume() {
		for (Integer sdkId : sdks.keySet()) {
			sdks.get(sdkId).onResume();
		}
	}

	public void onDestroy() {
		for (Integer sdkId : sdks.keySet()) {
			sdks.get(sdkId).onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Integer sdkId : sdks.keySet()) {
			sdks.get(sdkId).onActivityResult(requestCode, resultCode, data);
		}		
	}

	/**
	 * 通过反射调用SDK中事先定义的方法，无参数
     */
	public Object doAction(int sdkId, String action) {
		return callSDKAction(sdkId, action, null);
	}

	/**
	 * 通过反射调用SDK中事先定义的方法，文本为参数
     */
	public Object doAction(int sdkId, String action, String arg) {
		return callSDKAction(sdkId, action, arg);
	}

	/**
	 * 通过反射调用SDK中事先定义的方法，Map数据为参数
     */
	public Object doAction(int sdkId, String action, Map<String, Object> args) {
		return callSDKAction(sdkId, action, args);
	}

	/**
	 * Looks up a public method named action that takes exactly one String for a text argument,
	 * otherwise one Map (also when there is no argument). It returns null when the
	 * SDK is absent, the method is missing, or the call throws. Exceptions are only logged.
	 */
	private Object callSDKAction(int sdkId, String action, Object arg) {
		ITPSDK sdk = getSDK(sdkId);
		if (sdk != null) {
			try {
				Method method = sdk.getClass().getMethod(action, arg instanceof String ? String.class : Map.class);
				// Exceptions thrown inside the SDK method arrive wrapped by invoke and are caught
				// by the second catch. The caller therefore gets null both for a failed action and
				// for a method with no return value.
				return method.invoke(sdk, arg);
			} catch (NoSuchMethodException e) {
				Log.d("Cocos2d-Heroes", "No such method found: " + action);
				e.printStackTrace();
			}catch (Exception e) {
				Log.d("Cocos2d-Heroes", "Invoked got exception by method: " + action);
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
}
