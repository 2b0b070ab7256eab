/*
 * Builds and posts a custom notification from a server response when the service is started with
 * the notices action. onStart checks the intent action and network state, then a background thread
 * reads the clock_url property, appends a path from a string resource, fetches the response and
 * hands it to settingNoticesParam together with the Notices object carried in the intent extra.
 * settingNoticesParam parses title, content and image, downloads the image, fills a RemoteViews
 * layout and posts it under NOTIFICATION_FLAG. The thread stops the service when done, and
 * onDestroy then schedules cancelling that notification twenty minutes later through the manager
 * field that settingNoticesParam set.
 */
package com.solvemex.gamesdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.solvemex.gamesdk.entity.Notices;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.ClassUtil;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.WebUtil;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OtopGameService extends Service {
	private static final int NOTIFICATION_FLAG = 0x01;
	private static final String TAG = "OtopGameService";
	public static final String URL = "clock_url";
	/**
	 * The only action onStart acts on; any other action, or none, makes the start a no-op.
	 */
	String notices_filter = "com.solvemex.gamesdk.service.NOTICES_FILTER";
	NotificationManager notificationManager;
	/**
	 * Kept so the anonymous Runnable can pass the service itself as a Context.
	 */
	Context context = this;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The system restarts a killed sticky service with no intent.
		String action = intent == null ? null : intent.getAction();
		if (!notices_filter.equals(action))
			return;

		// With no network the start returns here without calling stopSelf, which is reached only
		// from the worker thread's finally block.
		if (!CheckNetUtils.isNetworkConnected(this))
			return;

		// Network I/O runs off the main thread, and every path through it, including exceptions,
		// ends in stopSelf.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					Properties prop = new WebUtil().getProperties(context);
					final String clockUrl = prop.getProperty(URL);
					String updateUrl = getString(RHelper
							.getStringResIDByName(context,
									"com_7725_sdkProtocolGame"));

					if (clockUrl != null) {
						// The base URL and the resource path are joined directly, with no
						// separator added.
						final String httpUrl = clockUrl + updateUrl;
						final String responseText = WebUtil.read(HttpUtils.get(
								context, "", httpUrl, null));

						// intent comes from the enclosing method; if the extra is absent, notices
						// is null and the field writes in settingNoticesParam throw, landing in
						// the general catch below.
						final Notices notices = (Notices) intent
								.getSerializableExtra("notices");

						settingNoticesParam(responseText, notices);

					} else
						Print.log(Log.WARN, TAG, "找不到下载路径");
				} catch (JSONException e) {
					Print.log(Log.WARN, TAG, "解析json异常");
					e.printStackTrace();
				} catch (Exception e) {
					Print.log(Log.WARN, TAG, "处理流异常");
					e.printStackTrace();
				} finally {
					stopSelf();
				}
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A null response returns quietly, but a response missing title, content or image makes
	 * getString throw JSONException to the caller.
	 */
	public void settingNoticesParam(String responseJSON, Notices notices)
			throws Exception {
		if (responseJSON == null)
			return;

		JSONObject jsonObject = new JSONObject(responseJSON);

		notices.title = jsonObject.getString("title");
		notices.content = jsonObject.getString("content");
		notices.image = jsonObject.getString("image");
		
		// A blank image string ends here with no notification, although title and content were
		// already copied into notices.
		if(notices.image.trim().equals(""))
			return;
		
		Intent intent = new Intent(this, ClassUtil.startToActivity(context));
		PendingIntent sender = PendingIntent.getActivity(this, 0, intent, 0);

		Notification notice = new Notification(
				RHelper.getDrawableResIDByName(context, "com_7725_logo"),
				notices.title, System.currentTimeMillis());

		// 更改为自定义的通知显示方式
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				RHelper.getLayoutResIDByName(context, "com_7725_notices_layout"));

		byte[] data = WebUtil.readToByte(HttpUtils.get(context, "",
				notices.image, null));

		// A failed image download also ends without posting anything.
		if (data == null)
			return;

		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		remoteViews.setImageViewBitmap(RHelper.getIdResIDByName(context, "com_7725_img"), bitmap);
		remoteViews.setTextViewText(RHelper.getIdResIDByName(context, "com_7725_msg"), notices.content);
				
		// hour comes from the Notices passed in, not from the response: hour 14 picks the
		// afternoon label and hour 9 the morning one, followed by ": " and notices.time.
		String timeAround =  notices.hour >= 12 ? "下午" : "上午";
		
		remoteViews.setTextViewText(RHelper.getIdResIDByName(context, "com_7725_time"), timeAround + ": " + notices.time);

		notice.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		notice.flags |= Notification.FLAG_ONGOING_EVENT;

		// Combined with FLAG_ONGOING_EVENT, the notification is not removed by clearing all, but
		// is cancelled when the user taps it.
		notice.flags |= Notification.FLAG_AUTO_CANCEL;

		notice.contentView = remoteViews;
		notice.contentIntent = sender;

		// Assigned only once a notification is actually posted; onDestroy checks it for null to
		// decide whether there is anything to cancel.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_FLAG, notice);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The Timer runs on its own thread after the service is destroyed; 20 * 60 * 1000 ms is
		// twenty minutes before the same notification id is cancelled.
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (notificationManager != null) notificationManager.cancel(NOTIFICATION_FLAG);
			}
		}, 20 * 60 * 1000);
	}
}
