/*
 * Builds and posts one notification whose tap reopens the given activity. The notification id and
 * the PendingIntent request code both come from the timestamp passed as when.
 */
package com.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a notification on the given channel; a tap opens the given activity.
 */
public class NotificationUtils {

	public static void show(Context context, Class<?> activity, String title, String content, long when,
			String channelId, String channelName, String iconName) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification must name a channel; creating a channel whose id already
		// exists does not add a second one, so this runs on every call.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent(context, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		builder.setContentTitle(title)
				.setContentText(content)
				.setWhen(when)
				.setShowWhen(true)
				.setAutoCancel(true)
				.setSmallIcon(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()))
				.setContentIntent(PendingIntent.getActivity(context, (int) when, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// Casting when to int keeps only its low 32 bits; notices with the same result share one
		// id, so the later one replaces the earlier.
		manager.notify((int) when, builder.build());
	}
}
