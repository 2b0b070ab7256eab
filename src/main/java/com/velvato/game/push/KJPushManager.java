/*
 * Singleton that starts the pull-notification machinery. startWork stores the context and receiver
 * class in static fields, starts the pull service with the device id and request URL as extras,
 * and then tells Unity SetCustomPushOpen. On Lollipop and later, the service intent is first
 * turned into an explicit one through getExplicitIntent before startService is called.
 */
package com.velvato.game.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.velvato.game.HaoyueUtils;

import java.util.List;

public class KJPushManager {

	public static Context cxt;
	static Class<?> receiverClazz;
	
	private KJPushManager(){
		
	}
	
	/**
	 * The holder class is initialized on the first create() call, which builds the one shared
	 * instance.
	 */
	public static KJPushManager create() {
		return KJPushManagerHolder.instance;
	}
	public void startWork(Context ctx, Class<? extends PushReceiver> receiverClazz,String deviceid,String requestUrl) {
		
		HaoyueUtils.logUnity("startWork:"+(ctx==null));
		// cxt must be set before startPullService runs, because that method reads it for the
		// package name.
		cxt = ctx;
		KJPushManager.receiverClazz = receiverClazz;
		startPullService(deviceid,requestUrl);
		startReceiver();
		
		HaoyueUtils.sendU3dMessage("SetCustomPushOpen", null);
	}
	
	public void stopWork() {
		stopReceiver();
	}
	
	private void startPullService(String deviceid,String requestUrl) {
		try {
			Intent i;
			// Android 5.0 rejects implicit service intents, so the action is limited to this
			// package and resolved to a concrete component first. Any failure is logged rather
			// than thrown.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				Intent intent = new Intent(cxt.getPackageName()+".push.service.pull_service");
				intent.putExtra("android_device_id",deviceid);
				intent.putExtra("pull_data_url",requestUrl);
				intent.setPackage(cxt.getPackageName()); //这里你需要设置你应用的包名
				i = new Intent(getExplicitIntent(cxt, intent));
				cxt.startService(i);
			}else{			
				 i = new Intent(cxt.getPackageName()+".push.service.pull_service");
				 i.putExtra("android_device_id",deviceid);
				i.putExtra("pull_data_url", requestUrl);
				 cxt.startService(i);
			}
		} catch (Exception ee) {
			Log.i("---startPullServiceException---",ee.toString());
			ee.printStackTrace();
		}
	}
	
	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {

        //根据隐式意图，查询符合的服务
        PackageManager pm = context.getPackageManager();
        // Returns null unless exactly one service matches; for example, zero matches or two
        // matching components both give null. Otherwise the copy keeps the action, package and
        // extras and gains the resolved component.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        //仅在唯一匹配时使用
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        //拿到要启动的service的包名
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;

        //拿到要启动的service的全路径
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        //创建新的意图
        Intent explicitIntent = new Intent(implicitIntent);

        //将这个构建好的组件设置到这个Intent中
        explicitIntent.setComponent(component);

        return explicitIntent;
    }
	
	private void startReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		} catch (Exception ee) {
			Log.i("---startReceiverException---",ee.toString());
			ee.printStackTrace();
		}
	}
	
	private void stopReceiver() {
	}
	
	public static class KJPushManagerHolder {
		private static KJPushManager instance = new KJPushManager();
	}
}
