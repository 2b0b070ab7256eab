/*
 * Reacts to connectivity-change broadcasts. When the network is connected and a reminder time is
 * saved, it sets a one-shot wake-up alarm for that time today, which starts OtopGameService with
 * the Notices object. Any exception is printed and the broadcast ends without an alarm.
 */
package com.solvemex.gamesdk.receive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvemex.gamesdk.entity.Notices;
import com.solvemex.gamesdk.manager.HeartManager;
import com.solvemex.gamesdk.service.OtopGameService;
import com.solvemex.gamesdk.util.CheckNetUtils;

import java.util.Calendar;
import java.util.HashMap;

public class OtopGameReceiver extends BroadcastReceiver {
	private static final String NOTICES_FILTER = "com.solvemex.gamesdk.service.NOTICES_FILTER";
	String notify = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			//先得到手机网络是否连接，再判断是否到了下次提示时间
			if (notify.equals(intent.getAction())) {
				//有连接才开始进行下一步，因为没联网不管怎样都不能更新数据
				boolean isconnect = CheckNetUtils.isNetworkConnected(context);
				// Without a connection nothing is scheduled; a later connectivity change can
				// schedule it.
				if (isconnect) {
					AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					
					//获取当前时间的小时数
					int currentHours = calendar.get(Calendar.HOUR_OF_DAY);
				
					//解析通知信息
					HashMap<String, Object> globals = HeartManager.getClockTime(context);
					// A null result means no clockData is saved, so no alarm is set.
					if(globals == null){//无返回数据，无间隔时间数据
						return;
					}
					// 得到定制初始的系统时间
					Notices notices = (Notices) globals.get("notices");

					// 判断当前小时是否未超过设定的提醒小时
					if ((currentHours - notices.hour) <= 0) {
						// 设定提醒的时间
						calendar.set(Calendar.HOUR_OF_DAY, notices.hour);
						// Seconds and milliseconds keep their current values; only hour and minute
						// are replaced.
						calendar.set(Calendar.MINUTE, notices.minute);
						long intervalTime = calendar.getTimeInMillis();

						Intent serviceIntent = new Intent(context, OtopGameService.class);
						serviceIntent.putExtra("notices", notices);
						serviceIntent.setAction(NOTICES_FILTER);
						// Request code 0 matches the same PendingIntent each time, so repeated
						// network changes replace the one alarm rather than adding more, and the
						// latest notice replaces the extras.
						PendingIntent pi = PendingIntent.getService(context, 0,serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						// set is one-shot, so each later connectivity change must schedule the
						// alarm again.
						mAlarmManager.set(AlarmManager.RTC_WAKEUP,intervalTime, pi);
					}

				}
			}

		} catch (Exception e) {
			// Parse errors from getClockTime also end here, so a malformed clockData never
			// schedules an alarm.
			e.printStackTrace();
		}

	}
}
