/*
 * Turns messages pulled from a server into local notifications. Each onPullData call first drains
 * due items from a static queue, at most 10 of them. doPullData then fetches new items if
 * PULL_INTERVAL has passed since the last pull: it posts the device id as imei to the stored URL
 * and merges the returned JSON array into the queue. The queue lives only in process memory, while
 * the last pull and last notify times persist in the data SharedPreferences, which PullService
 * fills with the device id and URL.
 */
package com.velvato.game.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.utils.notification.NotificationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReceiver extends PushReceiver {
	
	/**
	 * Looks only at the head of the queue. A due head is always removed, but it is shown only if
	 * its time is later than LAST_NOTIFY_TIME, so items at or before the last shown time are
	 * dropped without a notification. Returns true when the head was due, and false when the queue
	 * is empty or the head is still in the future.
	 */
	private boolean notifyIcon(Context context)
	{
		
		if(pushItems.size()==0)
		{
			HaoyueUtils.logUnity("推送消息列表为空");
			return false;
		}
		PushItem mi=pushItems.get(0);
		long t=System.currentTimeMillis();
		
		if(t>=mi.time)
		{
			SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			long lastNotifyTime=sp.getLong(KJPushConfig.LAST_NOTIFY_TIME, 0);
			pushItems.remove(0);
			if(mi.time>lastNotifyTime) {

				String content=mi.content.replace("！","");
				NotificationUtils.show(context, GameActivity.class, mi.title, content, mi.time, "2019", "Notice", "app_icon");

				HaoyueUtils.logUnity("notify:"+mi.Id+","+lastNotifyTime);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(KJPushConfig.LAST_NOTIFY_TIME, mi.time);
				editor.commit();
			}
			return true;
		}
		return false;
	}
    private static final Random random = new Random(System.currentTimeMillis());	

	/**
	 * Static, so the items survive between broadcasts within the same process. It stays null until
	 * the first pull that has a device id.
	 */
	private static List<PushItem> pushItems=null;
	
	private void AddPushItem(PushItem pi)
	{
		for(int i=0;i<pushItems.size();i++)
		{
			// An item whose Id is already queued is skipped, so overlapping pulls do not duplicate
			// it.
			if(pushItems.get(i).Id==pi.Id)return ;
		}
		pushItems.add(pi);
	}
	private String getDeviceId(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		String deviceID=sp.getString(KJPushConfig.ANDROID_DEVICE_ID, "");
		if(deviceID.isEmpty())
		{
			// Falls back to the deviveid file. A non-empty value read from it is cached in
			// preferences, so later calls skip the file.
			deviceID =HaoyueUtils.readStringFromFile( HaoyueUtils.getSDPath()+"/deviveid");
			HaoyueUtils.logUnity( "deviceId file:"+deviceID);				
			if(deviceID==null||deviceID.isEmpty())
			{
				return deviceID;
			}
			SharedPreferences.Editor editor=sp.edit();
			editor.putString(KJPushConfig.ANDROID_DEVICE_ID, deviceID);
			editor.commit();
		}
		
		return (deviceID==null)?"":deviceID;
	}
	
	private void doPullData(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		long lastPullTime = sp.getLong(KJPushConfig.LAST_PULL_TIME, 0);
        long curTime = System.currentTimeMillis();
        // Pulls at most once per PULL_INTERVAL: after a pull at time T, nothing is sent before T +
        // 600000 ms.
        if(curTime < lastPullTime + KJPushConfig.PULL_INTERVAL){
           return;
        }
		String deviceId=sp.getString(KJPushConfig.ANDROID_DEVICE_ID, "");
		HaoyueUtils.logUnity("deviceId:"+deviceId);
		String pullUrl=sp.getString(KJPushConfig.PULL_DATA_URL,"");
		HaoyueUtils.logUnity("pullUrl:"+pullUrl);

		if(deviceId==null||deviceId.isEmpty())
		{
			HaoyueUtils.logUnity("deviceid为空");
			return;
		}
		if(pushItems == null){
			pushItems= new ArrayList<PushItem>();
		}
					  
				
					//请求推送接口
					SharedPreferences.Editor editor=sp.edit();
					// The pull time is saved before the request is sent, so ticks that arrive
					// during the request do not start another one.
					editor.putLong(KJPushConfig.LAST_PULL_TIME, curTime);
					editor.commit();
					ApiHttpClient.asyncPostRequest(pullUrl, new FormBody.Builder().add("imei", deviceId).build(),new Callback() {
						
						@Override
						public void onFailure(Call call, IOException e) {
							// 请求失败，重置请求时间以便下次重新拉取
							HaoyueUtils.logUnity("onFailure:");
							e.printStackTrace();
							SharedPreferences.Editor editor=sp.edit();
							// Resetting the time to 0 lets the next alarm tick, about 20 s later,
							// retry instead of waiting out the full interval.
							editor.putLong(KJPushConfig.LAST_PULL_TIME, 0);
							editor.commit();				
						}
						
						@Override
						public void onResponse(Call call, Response response) throws IOException {
													
							try {
								JSONArray arr=new JSONArray(response.body().string());
								int len=arr.length();
								HaoyueUtils.logUnity("getsucc:"+String.valueOf(len));
								for(int i=0;i<len;i++)
								{
									JSONObject obj=arr.getJSONObject(i);
									PushItem pi=new PushItem();
									pi.Id=Long.parseLong(obj.get("id").toString());
									pi.title=obj.get("title").toString();
									pi.content=obj.get("content").toString();
									// startTime is given in seconds; for example, 1500 becomes
									// 1500000 ms to match System.currentTimeMillis. A malformed
									// element stops the loop: items added before it stay queued,
									// but the sort is skipped.
									pi.time=Long.parseLong(obj.get("startTime").toString())*1000;
									AddPushItem(pi);
								}
								Collections.sort(pushItems);
							} catch (Exception e) {
								HaoyueUtils.logUnity("push_exp1:"+e.toString());
								e.printStackTrace();
							}
						}
					});
				
	}
	
	@Override
	public void onPullData(Context context, Intent intent) {
		
		HaoyueUtils.logUnity("onPullData:"+"------------------");
		
		if(pushItems!=null)
		{		
			// Example: three due items followed by one future item give three notifications, then
			// the loop stops at the future head.
			for(int i=0;i<10;i++)
			{
				boolean notify=notifyIcon(context);
				//如果不成功则终止通知
				
				if(!notify)break;
			}
		}
		
		doPullData(context);
		
	}

	@Override
	public void onScreenOn(Context context, Intent intent) {

	}

	@Override
	public void onScreenOff(Context context, Intent intent) {

	}

	@Override
	public void onNetworkStateChange(Context context, Intent intent) {

	}
	
	private String readFromFile(Context context)
	{
		String strFilePath="";
       if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){      
        	strFilePath=Environment.getExternalStorageDirectory().getPath();
        	File myFile = new File(strFilePath+"/push.txt");
        	 try {
          	    if(!myFile.exists())return "";
          	    InputStream instream = new BufferedInputStream(new FileInputStream(myFile));
          	    
          	    BufferedReader reader = new BufferedReader(new InputStreamReader(instream,"UTF-8"));
          	    
          	    String line;
          	    strFilePath="";
          	    // Lines are joined without separators. On a read error, or when no storage is
          	    // mounted, a toast is shown and "" is returned.
          	    while((line = reader.readLine()) != null) {
          	    	strFilePath += line;
          	    }
          	    reader.close();
          	    instream.close();
          	    
          	} catch (Exception e) {
          		Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                return "";
            }
        }else{
        	Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
            return "";
         }
		return strFilePath;
	}
}
