/*
 * Maps integer SDK ids to fully qualified class names and creates the matching ITPSDK
 * implementation by reflection. configMap fills tpConfig once, when the class is initialized.
 * getTPSDK looks up the id, logs the class name, loads the class with Class.forName and calls its
 * no-argument constructor through newInstance. An unknown id, a blank name or a checked reflection
 * failure returns null instead of throwing, so callers must handle null.
 */
package com.synetec.heroes.tpsdk;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TPSDKFactor {
    /**
     * Ids 1 to 3 and 101 to 119 are the keys of tpConfig. Adding an SDK needs both a constant here
     * and a put in configMap.
     */
    public static final int TPSDK_FACEBOOK      =1;
    public static final int TPSDK_GOOGLE_PLAY   =2;
    public static final int TPSDK_AMAZON        =3;
    public static final int TPSDK_FLURRY        =101;
    public static final int TPSDK_APPSFLYER     =102;
    public static final int TPSDK_APPSEE        =103;
    public static final int TPSDK_ADJUST        =104;
    public static final int TPSDK_MAT           =105;
    public static final int TPSDK_QIHOO360      =106;
    public static final int TPSDK_UC            =107;
    public static final int TPSDK_HUAWEI        =108;
    public static final int TPSDK_XIAOMI        =109;
    public static final int TPSDK_YINGYONGBAO   =110;
    public static final int TPSDK_BAIDU         =111;
    public static final int TPSDK_MEIZU         =112;
    public static final int TPSDK_LENVO         =113;
    public static final int TPSDK_OPPO          =114;
    public static final int TPSDK_VIVO          =115;
    public static final int TPSDK_KUPAI         =116;
    public static final int TPSDK_JINLI			=117;
    public static final int TPSDK_WDJ			=118;
    public static final int TPSDK_MZW			=119;

    // Maps each SDK id to the class name that is instantiated reflectively
    @SuppressLint("UseSparseArrays")
	private static  Map<Integer, String> configMap() {
        // The int constants are autoboxed to Integer keys. The SuppressLint annotation silences
        // the lint hint to use SparseArray instead of HashMap.
        Map<Integer, String> config = new HashMap<Integer, String>();

        config.put(TPSDK_FACEBOOK,      "com.synetec.heroes.tpsdk.TPFacebook");
        config.put(TPSDK_GOOGLE_PLAY,   "com.synetec.heroes.tpsdk.TPGooglePlay");
        config.put(TPSDK_AMAZON,        "com.synetec.heroes.tpsdk.TPAmazon");
        config.put(TPSDK_FLURRY,        "com.synetec.heroes.tpsdk.TPFlurry");
        config.put(TPSDK_APPSFLYER,     "com.synetec.heroes.tpsdk.TPAppsFlyer");
        config.put(TPSDK_APPSEE,        "com.synetec.heroes.tpsdk.TPAppSee");
        config.put(TPSDK_ADJUST,        "com.synetec.heroes.tpsdk.TPAdjust");
        config.put(TPSDK_MAT,           "com.synetec.heroes.tpsdk.TPMATSDK");
		
        config.put(TPSDK_QIHOO360,      "com.synetec.heroes.tpsdk.TPQiHoo360");
        config.put(TPSDK_UC,            "com.synetec.heroes.tpsdk.TPUC");
        config.put(TPSDK_HUAWEI,        "com.synetec.heroes.tpsdk.TPHuaWeiSDK");
        config.put(TPSDK_XIAOMI,        "com.synetec.heroes.tpsdk.TPXiaoMiSDK");
        config.put(TPSDK_YINGYONGBAO,   "com.synetec.heroes.tpsdk.TPYingYongBaoSDK");
        config.put(TPSDK_BAIDU,         "com.synetec.heroes.tpsdk.TPBaiDuSDK");
        config.put(TPSDK_MEIZU,         "com.synetec.heroes.tpsdk.TPMeiZuSDK");
        config.put(TPSDK_LENVO,         "com.synetec.heroes.tpsdk.TPLenvoSDK");
        config.put(TPSDK_OPPO,          "com.synetec.heroes.tpsdk.TPOppoSDK");
        config.put(TPSDK_VIVO,          "com.synetec.heroes.tpsdk.TPVivoSDK");
        config.put(TPSDK_KUPAI,         "com.synetec.heroes.tpsdk.TPKuPaiSDK");
        config.put(TPSDK_JINLI,         "com.synetec.heroes.tpsdk.TPJinLiSDK");
        config.put(TPSDK_WDJ,         "com.synetec.heroes.tpsdk.TPWdjSDK");
        config.put(TPSDK_MZW,         "com.synetec.heroes.tpsdk.TPMzwSDK");
        return config;
    }

    /**
     * getTPSDK reads this map on every call.
     */
    public static final Map<Integer,String> tpConfig = configMap();

    public static ITPSDK getTPSDK(int targetSDK){
		ITPSDK s = null;
		try {
			String className = tpConfig.get(targetSDK);
			// Because of trim, a name made only of spaces counts as missing. For example,
			// getTPSDK(4) finds no key, logs "invaild target sdk. 4" and returns null.
			if(className == null || className.trim().length() < 1){
				Log.d("Cocos2d-Heroes","invaild target sdk. " + String.valueOf(targetSDK));				
			}else{				
				Log.d("Cocos2d-Heroes","className=" + className);
				// The named class must implement ITPSDK and have an accessible no-argument
				// constructor. A cast failure is a ClassCastException, which is not caught here
				// and reaches the caller. For example, getTPSDK(105) returns a new TPMATSDK.
				s = (ITPSDK) Class.forName(className).newInstance();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Null comes back on a lookup miss and after any of the three caught exceptions.
		return s;
	}
}
