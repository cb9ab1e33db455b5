package com.synetec.heroes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the host's part: puts on the device what it would hold for the app (the Play Store's
 * billing service), launches Heroes, and reads what Lua was answered.
 */
public class Host {
    public static PlayStoreBilling billing;

    public static ActivityController<Heroes> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The Facebook SDK binds Play services' advertising-id service, which is not on the device
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Android grants the manifest's normal permissions at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE);
        billing = new PlayStoreBilling();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        // Background tasks run in order, so that a run or a test reads a settled log
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<Heroes> controller = Robolectric.buildActivity(Heroes.class).create().start().resume();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The values that Lua's function with this handle was given, in order. */
    public static List<String> answers(int handle) {
        idle();
        List<String> values = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            if (item.msg.startsWith(handle + " <- ")) values.add(item.msg.substring((handle + " <- ").length()));
        }
        return values;
    }

    /** The last value that Lua's function with this handle was given, or null. */
    public static String lua(int handle) {
        List<String> values = answers(handle);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** The messages logged under tag, joined by new lines. */
    public static String log(String tag) {
        idle();
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    public static void initSDKManager(String ids) {
        JniMethod.initSDKManager(ids);
        idle();
    }
}
