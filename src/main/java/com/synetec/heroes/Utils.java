/*
 * Static helpers for status-bar notifications, alarm-scheduled local notices, and finding the
 * app's main expansion file. showNotification and removeNotification act at once through
 * NotificationManager. registerLocalNotification, registerDelayLocalNotification,
 * unregisterLocalNotification and delayRemoveNotification schedule or cancel broadcasts to
 * NoticeAlarmReceiver through AlarmManager, keyed by PendingIntent request code, so a later call
 * with the same code replaces or cancels the earlier alarm. The local-notice methods read
 * Heroes.s_instance, so it must be set before they are called. getAPKMainExpansionFiles uses
 * getVersionCode to build the expected file name.
 */
package com.synetec.heroes;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class Utils {

	
	/**
	 * Posts or replaces the notification with id noticeId. Resource ids are looked up by name at
	 * runtime, so a missing "icon" drawable or "notify_sound_effect" raw resource gives id 0
	 * rather than a build error.
	 */
	public static void showNotification(Context p_context, CharSequence msg, CharSequence msgDetail, int noticeId) {
		Context context = p_context.getApplicationContext();
		Resources resource = p_context.getResources();
		String pkgName = p_context.getPackageName();

		int icon_id = resource.getIdentifier("icon", "drawable", pkgName); 
		int notify_sound_id = resource.getIdentifier("notify_sound_effect", "raw", pkgName); 
		Uri sound = Uri.parse("android.resource://" + pkgName + "/" + notify_sound_id); 
		
		// Fall back to the app name when no title is given
		CharSequence tickerText = msg;
        if( TextUtils.isEmpty( msg) ) {
        	tickerText = p_context.getResources().getText( resource.getIdentifier("app_name", "string", pkgName) );
        }
        CharSequence contentTitle = tickerText;
        CharSequence contentText = msgDetail;

        Intent notificationIntent = new Intent( p_context, Heroes.class);
        // Tapping opens the Heroes activity; request code 0 with FLAG_UPDATE_CURRENT makes every
        // notification share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity( p_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationCompat.Builder mBuilder = 
                new NotificationCompat.Builder( p_context)
        .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
        .setSound(sound)
        .setSmallIcon( icon_id)
        .setContentTitle( contentTitle)
        .setContentText( contentText)
        .setContentIntent( contentIntent)
        .setAutoCancel(true);
		NotificationManager mNotificationManager = 
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification instead of adding a
		// second one.
		mNotificationManager.notify( noticeId, mBuilder.build());
	}

	
	public static void removeNotification(Context p_context, int noticeId) {
		Context context = p_context.getApplicationContext();
		NotificationManager mNotificationManager = 
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel( noticeId);
	}
	
	
	/**
	 * Schedules a wake-up broadcast to NoticeAlarmReceiver at timeStamp, in wall-clock epoch
	 * milliseconds. uid is the request code, so each uid holds one pending alarm, and
	 * FLAG_UPDATE_CURRENT puts the new notice_content extra on it.
	 */
	public static void registerLocalNotification(long timeStamp, String msgDetail, int uid) {
		Context context = Heroes.s_instance.getApplicationContext(); 
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent _intent = new Intent(context, NoticeAlarmReceiver.class); 
		_intent.putExtra("notice_content", msgDetail); 
		PendingIntent _sender= PendingIntent.getBroadcast(context, uid, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Cancelling first drops any alarm already set for this uid before the new time is set.
		am.cancel(_sender); 
		am.set(AlarmManager.RTC_WAKEUP, timeStamp, _sender);
	}
	
	
	/**
	 * apart is in seconds; negative values are ignored and zero schedules for the current time.
	 * For example, apart 60 sets the alarm for now plus 60000 ms.
	 */
	public static void registerDelayLocalNotification(long apart, String msgDetail, int uid) {
		if( apart < 0) {
			return;
		}
		long timeStamp = System.currentTimeMillis() + (apart * 1000);
		registerLocalNotification( timeStamp, msgDetail, uid);
	}
	
	
	/**
	 * Rebuilds a PendingIntent that matches the one from registerLocalNotification (same receiver
	 * and request code; extras play no part in matching), then cancels both the PendingIntent and
	 * its alarm.
	 */
	public static void unregisterLocalNotification(int uid) {
		Context context = Heroes.s_instance.getApplicationContext(); 
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent _intent = new Intent(context, NoticeAlarmReceiver.class); 
		PendingIntent _sender= PendingIntent.getBroadcast(context, uid, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		_sender.cancel();
		am.cancel(_sender);
	}
	
	
	/**
	 * Schedules NoticeAlarmReceiver to get the remove_notification extra apart seconds from now;
	 * for example, apart 5 gives now plus 5000 ms.
	 */
	public static void delayRemoveNotification(Context p_context, long apart, int noticeId) {
		Context context = p_context.getApplicationContext();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent _intent = new Intent(context, NoticeAlarmReceiver.class); 
		_intent.putExtra("remove_notification", noticeId); 
		// Offset the request code so it does not collide with the notice alarms
		PendingIntent _sender= PendingIntent.getBroadcast(context, noticeId + 10000, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Cancelling first keeps at most one pending removal for each noticeId.
		am.cancel( _sender);
		long timeStamp = System.currentTimeMillis() + (apart * 1000);
		am.set( AlarmManager.RTC_WAKEUP, timeStamp, _sender);
	}
	
	
	/**
	 * Returns the installed versionCode, or 0 when the package lookup fails;
	 * getAPKMainExpansionFiles treats 0 as meaning no file.
	 */
	public static int getVersionCode(Context p_context) {
		int versionCode = 0;
		try {
			PackageInfo pi = p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	
	
	/**
	 * Returns the path of the main expansion file for the current versionCode. It returns null
	 * when storage is not mounted, the package's obb folder is absent, the version is 0, or the
	 * path is not a regular file. For example, version 12 in package p gives
	 * .../Android/obb/p/main.12.p.obb.
	 */
	public static String getAPKMainExpansionFiles(Context p_context) {
		String pkgName = p_context.getPackageName();
		int versionCode = getVersionCode(p_context);
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File root = Environment.getExternalStorageDirectory();
			File obb_path = new File( root.toString() + "/" + "Android/obb/" + pkgName);
			if(obb_path.exists() == true && versionCode > 0) {
				String mainVersionString = obb_path + File.separator + "main." + versionCode + "." + pkgName + ".obb";
				File mainFile = new File(mainVersionString);
				Log.d("Cocos2d-Heroes", mainVersionString + " -> " + mainFile.isFile());
				if(mainFile.isFile() == true) {
					return mainVersionString;
				}
			}
		}
		return null;
	}
}
