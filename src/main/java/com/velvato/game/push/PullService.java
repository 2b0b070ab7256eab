/*
 * Keeps a repeating alarm that drives the pull loop. onCreate saves the application context, moves
 * the service to the foreground and schedules an RTC_WAKEUP alarm that fires first after 3 s and
 * then every TICK_TIME (20 s), each time sending a broadcast to MyReceiver. onStartCommand copies
 * the device id and pull URL extras into the data preferences that MyReceiver reads.
 */
package com.velvato.game.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class PullService extends Service{

	private AlarmManager mAlarmMgr;
    /**
     * Assigned in onCreate before startRequestAlarm runs, because getOperationIntent reads its
     * package name.
     */
    public static Context ctx; 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//保存应用上下文，用于获取包名
        ctx=getApplicationContext();
       
		startForeground(0, new Notification());
		mAlarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Log.e("Unity", "service onCreate:"+System.currentTimeMillis());
		startRequestAlarm();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which leaves the stored values untouched. The
        // URL is saved only together with a non-empty device id.
        if(intent!=null)
        {
        	String deviceID=intent.getStringExtra("android_device_id");
        	String  pullUrl=intent.getStringExtra("pull_data_url");
        	//设置sp的device_id和推送url
        	Log.e("Unity", "service onStartCommand:"+deviceID+","+pullUrl);
        	if(deviceID!=null&&!deviceID.isEmpty())
        	{
        		SharedPreferences sp=getSharedPreferences("data", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor=sp.edit();
        		editor.putString(KJPushConfig.ANDROID_DEVICE_ID, deviceID);
        		if(pullUrl!=null&&!pullUrl.isEmpty())
        			editor.putString(KJPushConfig.PULL_DATA_URL,pullUrl);
        		editor.commit();
        	}
        }
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	private void startRequestAlarm() {
		// Equal PendingIntents match, so this removes an alarm left by an earlier service instance
		// before a new one is scheduled.
		cancelRequestAlarm();
		mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis()+3*1000,
								KJPushConfig.TICK_TIME, 
								getOperationIntent());
	}
	
	private void cancelRequestAlarm() {
		mAlarmMgr.cancel(getOperationIntent());
	}
	
	private PendingIntent getOperationIntent() {
		
		Intent intent = new Intent(this, MyReceiver.class);
		intent.setAction(ctx.getPackageName()+".push.receiver.pull");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}
	
}
