/*
 * Handles alarm broadcasts for local notifications. An intent with notice_content text shows that
 * text as a notification unless the app's own package is the top task. An intent without that text
 * removes the notification at the index given by remove_notification.
 */
package com.synetec.heroes;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

public class NoticeAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getStringExtra("notice_content");
		if(!TextUtils.isEmpty(content)){
			if(!isTopActivity(context)){
				Utils.showNotification(context, "", content, 0);
			}
		}else{
			// -1 marks a missing extra, so a notification at index -1 can never be removed.
			int index=  intent.getIntExtra("remove_notification", -1);
			if(index!=-1){
				Utils.removeNotification(context, index);
			}
		}
	}
	
	private static boolean isTopActivity(Context context){
		String packageName = context.getPackageName();
		System.out.println(packageName);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if(tasksInfo.size() > 0){
			if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
				return true;
			}			
		}
		
		return false;
	}
}
