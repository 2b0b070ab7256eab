/*
 * Reads the install referrer from the broadcast intent and submits it through ADSManager on a
 * background thread. The intent is flattened with toUri(0), and the segment containing
 * "S.referrer" is split on '='. A missing, empty or "null" value is replaced with a fixed encoded
 * placeholder.
 */
package com.solvemex.gamesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solvemex.gamesdk.manager.ADSManager;

public class InstallReceiver extends BroadcastReceiver {
	
	private static final String TAG="InstallReceiver";
    public String postBackUrl = "";
    public String deviceId="0";
    public String androidId="0";
    public String gaid="";
    public String ate="";
	String referrer;

	@Override
	public void onReceive(final Context context, Intent intent) {
 		System.out.println("进入广播");
		Log.d(TAG, intent.toUri(0));
		String str= intent.toUri(0);
		String[] strs=str.split(";");		
		for (int i = 0; i < strs.length; i++) {
			if(strs[i].contains("S.referrer")){
			String [] list= strs[i].split("=");
			//list  0 里面参数key 1里面参数value
			referrer=list.length>1?list[1]:"";
				Log.d(TAG, "1 referrer: "+referrer);
				break;
			}
		}
		if(referrer==null||referrer.equals("")||referrer.equals("null")){
			referrer="utm_source%3Dothers%26utm_campaign";
		}
		// The submission runs on a new thread, off the thread that called onReceive.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
			  new  ADSManager().submit(context,referrer);
				Log.d(TAG, "2 referrer: "+referrer);
			}
		}).start();
	}
}
