/*
 * Robolectric tests that launch the Heroes activity through Host and check what Lua receives from
 * JniMethod and Utils: the device description, the expansion file path, the storage permission
 * answer, the local notification alarms and the device ids. Host.lua(n) is checked as the string
 * given to Lua callback n, and it is null before any answer.
 */
package com.synetec.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeroesTest {
    private ActivityController<Heroes> controller;

    @Before
    public void setUp() {
        // A fresh activity for each test, so Heroes.s_instance points at it.
        controller = Host.launch();
    }

    @Test
    public void startsAndHandsTheLifeCycleToTheSDKsItKnows() {
        // onCreate has set the static instance that JniMethod relies on.
        assertEquals(controller.get(), Heroes.s_instance);
        // Only 101 yields an SDK; 999 stays unknown, and getSDK returns null for it.
        Host.initSDKManager("101|999");
        assertNotNull(SDKManager.getInstance().getSDK(101));
        assertNull(SDKManager.getInstance().getSDK(999));
        // The log's last line changes with stop and start, which shows that Heroes forwards each
        // life-cycle step to SDKManager.
        controller.pause().stop();
        assertTrue(Host.log("Flurry").endsWith("session end\n"));
        controller.start();
        assertTrue(Host.log("Flurry").endsWith("session start\n"));
    }

    @Test
    public void describesTheDevice() {
        // The description is the model and the product joined by "_".
        assertEquals(Build.MODEL + "_" + Build.PRODUCT, JniMethod.getDeviceDescription());
        assertEquals(Build.VERSION.SDK_INT, JniMethod.getSystemVersionCode());
    }

    @Test
    public void findsTheMainExpansionFileOnlyWhenItIsThere() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JniMethod.getAPKMainExpansionFile(1);
        // With nothing on storage yet, the callback gets "" rather than a path.
        assertEquals("", Host.lua(1));
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.synetec.heroes");
        File obb = new File(dir, "main.1.com.synetec.heroes.obb");
        // The test builds the directory and the file name that getAPKMainExpansionFile looks for.
        assertTrue(dir.mkdirs() && obb.createNewFile());
        JniMethod.getAPKMainExpansionFile(2);
        assertEquals(obb.getPath(), Host.lua(2));
    }

    @Test
    public void asksForTheStoragePermissionAndPassesOnTheAnswer() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        JniMethod.requestObbFilePermission(3);
        Host.idle();
        // Request code 2 is the one Heroes.onRequestPermissionsResult sends to
        // callbackForWriteExternalStoragePermission.
        assertEquals(2, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        // Nothing reaches Lua until Android answers.
        assertNull(Host.lua(3));
        // A denial reaches Lua as "false".
        controller.get().onRequestPermissionsResult(2, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("false", Host.lua(3));

        shadowOf(controller.get()).grantPermissions(permission);
        JniMethod.requestObbFilePermission(4);
        // Once granted, requestPermission returns true at once, so Lua gets "true" without any
        // permission result.
        assertEquals("true", Host.lua(4));
    }

    @Test
    public void showsALocalNotificationWhenItsAlarmFiresAndRemovesItByIndex() throws Exception {
        Context app = controller.get().getApplicationContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JniMethod.registerLocalNotification("4102444800000", "Your heroes are rested", 7);
        Host.idle();
        // The alarm is set for the exact millisecond value given as a string.
        assertEquals(4102444800000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.idle();
        assertEquals("Your heroes are rested", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        // The title is fixed and only the text comes from the caller.
        assertEquals("Heroes", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());

        JniMethod.unregisterLocalNotification(7);
        Host.idle();
        // Unregistering by index 7 cancels the alarm set under that index.
        assertEquals(0, alarms.getScheduledAlarms().size());
        // A negative delay schedules nothing.
        Utils.registerDelayLocalNotification(-1, "never", 8);
        assertEquals(0, alarms.getScheduledAlarms().size());

        Utils.delayRemoveNotification(app, 0, 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.idle();
        // The removal alarm clears the notification that was shown.
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void reportsTheDeviceIdentifiersAsJson() throws Exception {
        Host.initSDKManager("2");
        JniMethod.luacall_IDFA("", 5);
        JniMethod.luacall_IDFA("", 6);
        // Two calls give identical answers, one per callback.
        assertEquals(Host.answers(6), Host.answers(5));
        assertEquals(1, Host.answers(6).size());
        JSONObject ids = new JSONObject(Host.lua(5));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(controller.get()).getId(), ids.getString("AndroidAID"));
        assertEquals("com.synetec.heroes", ids.getString("PackageName"));
        assertEquals("1.0", ids.getString("AppVersion"));
        // Robolectric gives no device id, so getDeviceImei yields "".
        assertEquals("", ids.getString("DeviceIMEI"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), ids.getString("VersionSdk"));
    }
}
