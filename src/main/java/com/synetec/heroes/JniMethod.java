/*
 * Static entry points that Lua code calls through the Cocos2d-x Lua–Java bridge, turning each call
 * into Android work: device facts, the storage permission, local notifications and actions on
 * third-party SDKs. Most SDK calls pack their arguments into a string-keyed map and pass it to
 * SDKManager.doAction with an SDK id and a method name, and that method is reached by reflection,
 * so map keys and names must match the SDK's public methods. Until initSDKManager has registered
 * an id, doAction for that id returns null and does nothing. Lua callbacks are integer handles;
 * where this code answers Lua itself, it calls the handle once and then releases it. Some methods
 * post their work to the UI thread through Heroes.s_instance, while others run on the calling
 * thread.
 */
package com.synetec.heroes;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.synetec.heroes.tpsdk.TPSDKFactor;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 把嵌入到android代码中的java代码进行进行统一管理，
 * 以静态全局方法体的方式提供，
 * 以供android代码进行调用
 */
public class JniMethod {

    /**
     * Pending Lua handle for the storage-permission request, with 0 meaning none is waiting.
     * requestObbFilePermission sets it, and it is cleared after the one call that answers it.
     */
    private static int luaExpansionFileCallback = 0;
    public static String getDeviceDescription() {
        // Joins model and product with an underscore, so model X1 and product x1_eu give X1_x1_eu.
        return Build.MODEL + "_" + Build.PRODUCT;
    }

    public static int getSystemVersionCode(){
    	return Build.VERSION.SDK_INT;
    }



    public static void getAPKMainExpansionFile(final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs on the UI thread, and the Lua function is called there too. A null path is
                // sent as an empty string, so Lua always receives a string. The handle is released
                // after this single call, so Lua must not use it again.
                String path = Utils.getAPKMainExpansionFiles(Heroes.s_instance);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, path != null ? path : "");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
            }
        });
    }

    /**
     * Answers the stored request with the text true or false. It only has an effect after
     * requestObbFilePermission has left a handle pending; otherwise it just logs a warning.
     * Resetting the field to 0 after release keeps a repeated answer from calling a released
     * handle.
     */
    public static void callbackForWriteExternalStoragePermission(boolean isGrant) {
        if (luaExpansionFileCallback != 0) {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaExpansionFileCallback, String.valueOf(isGrant));
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaExpansionFileCallback);
            luaExpansionFileCallback = 0;
        }else {
            Log.w("Cocos2d-Heroes", "luaExpansionFileCallback is zero!");
        }
    }

    /**
     * The handle is stored before the task is posted, so it is already in place whether the answer
     * comes straight back below or later through callbackForWriteExternalStoragePermission. A
     * second request made before the first is answered replaces the stored handle.
     */
    public static void requestObbFilePermission(final int luaCallback) {
        luaExpansionFileCallback = luaCallback;
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When requestPermission, called with request code 2, returns true, the request is
                // answered at once with true. When it returns false, the handle stays pending for
                // callbackForWriteExternalStoragePermission.
                if (Heroes.s_instance.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 2)) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaExpansionFileCallback, String.valueOf(true));
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaExpansionFileCallback);
                    luaExpansionFileCallback = 0;
                }
            }
        });
    }

    /**
     * 注册本地通知
     */
    public static void registerLocalNotification(final String fireTime, final String notice, final int tag) {
        Log.d("Cocos2d-Heroes","registerLocalNotification:" + notice);
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // fireTime arrives as decimal text and is parsed here on the UI thread. Text that
                // is not a whole number, such as an empty string, makes Long.parseLong throw on
                // that thread. The same tag is what unregisterLocalNotification passes to Utils.
                Utils.registerLocalNotification(Long.parseLong(fireTime), notice, tag);
            }
        });
    }

    /**
     * 取消本地通知
     */
    public static void unregisterLocalNotification(final int tag) {
        Log.d("Cocos2d-Heroes","unregisterLocalNotification:" + String.valueOf(tag));
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.unregisterLocalNotification(tag);
            }
        });
    }


    /**
     * 初始化第三方SDK Manager
     */
    public static void initSDKManager(final String sdkIdStr) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // split takes a regex, so the bar is escaped to match it literally: "1|4|9" gives
                // ids 1, 4 and 9. An empty string gives one empty element, so Integer.valueOf
                // throws NumberFormatException and the manager is not initialised.
                String[] arr = sdkIdStr.split("\\|");
                int[] sdkIds = new int[arr.length];
                for (int i = 0; i < arr.length; i++) {
                    sdkIds[i] = Integer.valueOf(arr[i]);
                }
                // Each call replaces the whole set of active SDKs; see SDKManager.init.
                SDKManager.getInstance().init(sdkIds);
            }
        });
    }

    // Lua callback that receives the device info JSON
    static int googleAidCallback = 0;

    /**
     * get device info from android and pass it to lua as JSON
     */
    public static void luacall_IDFA(final String type, final int luaCallbackFunction) {
        // Collects the identifiers and app version on the UI thread, then posts the Lua call to
        // the GL thread. Unlike getAPKMainExpansionFile, the Lua function therefore runs on the GL
        // thread.
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The GL-thread task calls back the handle captured here, so each request gets its answer.
                googleAidCallback = luaCallbackFunction;
                String android_ID = Settings.Secure.getString(Heroes.s_instance.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String android_AID = Heroes.googleAid;
                String imei = "";
                // The IMEI stays an empty string when Heroes returns null or empty, and a null
                // ANDROID_ID becomes empty below, so neither field is ever the text null.
                String deviceId = Heroes.getDeviceImei();
                if (deviceId != null && !deviceId.isEmpty()) {
                    imei = deviceId;
                }

                if (android_ID == null) android_ID = "";

                String appVersion = "";
                String packageName = "";
                // If the package lookup throws, appVersion and packageName both stay empty and the
                // error is only logged, so the Lua callback still fires.
                try {
                    PackageManager manager = Heroes.s_instance.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(Heroes.s_instance.getPackageName(), 0);
                    appVersion = info.versionName;
                    packageName = Heroes.s_instance.getPackageName();
                } catch (Exception e) {
                    Log.e("VersionInfo", "Exception", e);
                }
                String deviceModel = Build.MODEL;
                int version_sdk = Build.VERSION.SDK_INT;
                String osVersion = Build.VERSION.RELEASE;
                String deviceBrand = Build.BRAND;

                // Builds a flat JSON object by concatenation with every value quoted, including
                // the numeric SDK level. Lua therefore sees VersionSdk as a string such as "30",
                // not a number.
                final String value = new StringBuilder().append("{\"AndroidID\":\"").append(android_ID).append("\",\"AndroidAID\":\"")
                        .append(android_AID).append("\",\"DeviceIMEI\":\"").append(imei).append("\",\"PackageName\":\"").append(packageName)
                        .append("\",\"AppVersion\":\"").append(appVersion).append("\",\"DeviceBrand\":\"").append(deviceBrand)
                        .append("\",\"DeviceModel\":\"").append(deviceModel).append("\",\"OSVersion\":\"").append(osVersion)
                        .append("\",\"VersionSdk\":\"").append(version_sdk)
                        .append("\"}").toString();

                // value is final so that the GL-thread task can capture it; the handle is called
                // once and released inside that task.
                Heroes.s_instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, value);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
                    }
                });
            }
        });

    }


    /****************************************** Google Play**************************************/
    public static void luacall_CheckGooglePayment(final int luaCallbackFunction) {
        // Runs on the calling thread rather than being posted to the UI thread. The lua_callback
        // entry carries the handle for the Google Play SDK method to answer; this method neither
        // calls nor releases it.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("lua_callback", luaCallbackFunction);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doCheckGooglePayment", data);
    }

    //begin Google Paly
    public static void luacall_InitGooglePlay(final String userid, final String type, final int luaCallbackFunction) {
        // The receiving method is doInitGooglePlayPayment on the SDK registered for
        // TPSDK_GOOGLE_PLAY, and it gets userid and the handle under the keys userid and
        // lua_callback.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userid", userid);
        data.put("lua_callback", luaCallbackFunction);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doInitGooglePlayPayment", data);
    }


    public static void luacall_GoogleLogin(final String type, final int luaCallbackFunction) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("lua_callback", luaCallbackFunction);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doGoogleLogin", data);
    }

    public static void luacall_GoogleLogout(final String type, final int luaCallbackFunction) {
        // Posted to the UI thread, whereas luacall_GoogleLogin calls the SDK on the calling
        // thread.
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("lua_callback", luaCallbackFunction);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doGoogleLogout", data);
            }
        });
    }

    public static void luacall_GooglePlayPaymentUI(final String pId, final String oId, final String currency, final String amount, final int luaCallbackFunction) {
        // All four purchase fields are forwarded as text exactly as received; amount is not
        // converted to a number here.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("lua_callback", luaCallbackFunction);
        data.put("pId", pId);
        data.put("oId", oId);
        data.put("currency", currency);
        data.put("amount", amount);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doGooglePlayPaymentUI", data);
    }

    public static void luacall_ConsumeAsync(final String productId, final int luaCallbackFunction) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("lua_callback", luaCallbackFunction);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doConsumeAsync", data);
    }

    public static void luacall_unlockAchievement(final String aid, final String step, final int luaCallbackFunction) {
        // aid and step are forwarded as strings, and step is not parsed here.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("aid", aid);
        data.put("step", step);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doUnlockAchievement", data);
    }

    public static void luacall_AddLeaderboard(final String score, final String sid, final int luaCallbackFunction) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("score", score);
        data.put("sid", sid);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doAddLeaderboard", data);
    }

    public static void luacall_DisplayingAchievements(final String sid, final int luaCallbackFunction) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("sid", sid);

        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doDisplayingAchievements", data);
    }

    public static void luacall_DisplayingLeaderboards(final String sid, final int luaCallbackFunction) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("sid", sid);

        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doDisplayingLeaderboards", data);
    }

    // FACEBOOK ----------------------- FACEBOOK----------------------- FACEBOOK ----------------------- FACEBOOK START
    public static void luacall_FacebookLogin(final String type, final int luaCallbackFunction) {

        // Each Facebook call is posted to the UI thread before it reaches the SDK registered for
        // TPSDK_FACEBOOK.
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("lua_callback", luaCallbackFunction);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_FACEBOOK, "doFacebookLogin", data);
            }
        });
    }

    public static void luacall_FacebookLogout(final String type, final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("lua_callback", luaCallbackFunction);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_FACEBOOK, "doFacebookLogout", data);
            }
        });
    }

    public static void luacall_FacebookShare(final String contentUrl, final String contentTitle, final String desc, final String imageUrl, final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("lua_callback", luaCallbackFunction);
                data.put("contentUrl", contentUrl);
                data.put("contentTitle", contentTitle);
                data.put("desc", desc);
                data.put("imageUrl", imageUrl);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_FACEBOOK, "doFacebookShare", data);
            }
        });
    }

    public static void luacall_FacebookLike(final String type, final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("lua_callback", luaCallbackFunction);
                // The first parameter is forwarded under the key url.
                data.put("url", type);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_FACEBOOK, "doFacebookLike", data);
            }
        });
    }

    public static void luacall_FacebookInvite(final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("lua_callback", luaCallbackFunction);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_FACEBOOK, "doFacebookInvite", data);
            }
        });
    }

    public static void luacall_SendFacebookInvite(final String ids, final String title, final String message, final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("lua_callback", luaCallbackFunction);
                // The ids string is put under the key data, not ids.
                data.put("data", ids);
                data.put("title", title);
                data.put("message", message);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_FACEBOOK, "doSendInvite", data);
            }
        });

    }
// FACEBOOK END ----------------------- FACEBOOK----------------------- FACEBOOK ----------------------- FACEBOOK END

    public static void luacall_AmazonPurchase(final String sku, final int luaCallback) {
        // Amazon actions use the key callback instead of lua_callback, and plain method names such
        // as purchase.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("sku", sku);
        data.put("callback", luaCallback);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_AMAZON, "purchase", data);
    }

    public static void luacall_CheckAmazonTrades(final int luaCallback) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("callback", luaCallback);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_AMAZON, "checkTrades", data);
    }

    /**
     * Carries no callback and only forwards the receipt id.
     */
    public static void luacall_AmazonReportFulfillment(final String receiptId){
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("receiptId", receiptId);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_AMAZON, "reportFulfillment", data);
    }

    public static void luacall_ShowGoogleRecording(final String eventName, final String userId) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Two SDKs are called in one UI-thread task. The no-argument doAction looks up
                // showVideoRecordingOverlay with a Map parameter and invokes it with null; the
                // event is then logged to the Flurry SDK. A missing SDK or a failing method only
                // makes its own call return null, so the second call still runs.
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "showVideoRecordingOverlay");
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("eventName", eventName);
                data.put("userId", userId);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_FLURRY, "doFlurryLogEvent", data);
            }
        });
    }

    public static void luacall_SendAppsFlyerEvent(final String eventName, final String pm1, final String eventValue1, final String pm2, final String eventValue2, final int luaCallback) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The AppsFlyer, Facebook, Adjust and MAT event calls use the same five keys,
                // Adjust adds pm0, and all values stay text.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("eventName", eventName);
                data.put("pm1", pm1);
                data.put("eventValue1", eventValue1);
                data.put("pm2", pm2);
                data.put("eventValue2", eventValue2);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_APPSFLYER, "sendAppsFlyerEvent", data);
            }
        });
    }

    public static void luacall_SendFacebookEvent(final String eventName, final String pm1, final String eventValue1, final String pm2, final String eventValue2, final int luaCallback) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("eventName", eventName);
                data.put("pm1", pm1);
                data.put("eventValue1", eventValue1);
                data.put("pm2", pm2);
                data.put("eventValue2", eventValue2);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_FACEBOOK, "sendFacebookEvent", data);
            }
        });
    }

    public static void luacall_PurchaseList(final String purchases, final int luaCallback) {
        // Runs on the calling thread, and purchases is forwarded as one string for
        // doGooglePlayIaps.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("lua_callback", luaCallback);
        data.put("purchases", purchases);
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "doGooglePlayIaps", data);
    }

    public static void luacall_SendAdjustEvent(final String pm0, final String eventName, final String pm1, final String eventValue1, final String pm2, final String eventValue2, final int luaCallback) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("pm0", pm0);
                data.put("eventName", eventName);
                data.put("pm1", pm1);
                data.put("eventValue1", eventValue1);
                data.put("pm2", pm2);
                data.put("eventValue2", eventValue2);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_ADJUST, "sendAdjustEvent", data);
            }
        });
    }

    public static void luacall_SendMATEvent(final String eventName, final String pm1, final String eventValue1, final String pm2, final String eventValue2, final int luaCallback) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("eventName", eventName);
                data.put("pm1", pm1);
                data.put("eventValue1", eventValue1);
                data.put("pm2", pm2);
                data.put("eventValue2", eventValue2);
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_MAT, "sendMATEvent", data);
            }
        });
    }

    public static void luacall_thirdSDKLogin(final String pt, final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pt is both the SDK id and a map entry; Integer.parseInt turns "12" into SDK id
                // 12. A pt that is not numeric throws NumberFormatException on the UI thread
                // before any SDK is reached.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("pt", pt);
                data.put("lua_callback", luaCallbackFunction);
                SDKManager.getInstance().doAction(Integer.parseInt(pt), "doThirdSDKLogin", data);
            }
        });
    }


    public static void luacall_thirdSDKPay(final String pt, final String params, final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("pt", pt);
                data.put("lua_callback", luaCallbackFunction);
                data.put("params", params);
                SDKManager.getInstance().doAction(Integer.parseInt(pt), "doThirdSDKPay", data);
            }
        });

    }

    public static void luacall_exit(final String pt, final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The map is empty but is still needed, because doAction with a Map argument makes
                // the reflection lookup match a method that takes a Map.
                Map<String, Object> data = new HashMap<String, Object>();
                SDKManager.getInstance().doAction(Integer.parseInt(pt), "doThirdSDKExit", data);
            }
        });
    }

    public static void luacall_submitExtendData(final String pt, final String params, final int luaCallbackFunction) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("params", params);
                data.put("lua_callback", luaCallbackFunction);
                SDKManager.getInstance().doAction(Integer.parseInt(pt), "doThirdSDKSubmitExtendData", data);
            }
        });
    }

    public static void luacall_showMessage(final String pt, final String message, final int callback) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message goes under params, the same key the pay and extend-data calls use.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("pt", pt);
                data.put("params", message);
                SDKManager.getInstance().doAction(Integer.parseInt(pt), "showMessage", data);
            }
        });
    }

    public static void luacall_DeltaDNASDK(final String params, final int callback) {
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("params", params);
                // Sent to the SDK registered for TPSDK_GOOGLE_PLAY, so nothing happens when that
                // SDK has not been initialised.
                SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, "SendDeltaDNA", data);
            }
        });
    }
}
