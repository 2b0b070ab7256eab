/*
 * Fetches full-screen ad configuration and launches the ad activity, remembering the day the user
 * opted out. init stores the context and fetches on a new thread: common user parameters are
 * signed, posted to a URL read from properties, and the JSON data array is parsed into FloatAd
 * entries. show starts FullscreenAdsActivity with the list; if the list is still empty, it sets
 * waitingToShow so a later parse calls show itself. init must run before show, setNotShowToday or
 * isShowToday, since they use the stored context.
 */
package com.solvemex.gamesdk.fullscreenads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullscreenAdsManager {

	/**
	 * Created on the first call to instance().
	 */
	private static FullscreenAdsManager _instance = null;

	public static FullscreenAdsManager instance() {
		if (_instance == null) {
			_instance = new FullscreenAdsManager();
		}
		return _instance;
	}

	private static String tag = "FullscreenAds";
	private Context context;
	private List<FloatAd> fullscreenAdList = new ArrayList<FloatAd>();
	/**
	 * Set when show runs before any ads are loaded, and checked after parsing.
	 */
	private boolean waitingToShow = false;
	
	public static String FULL_SCREEN_ADS_LIST_KEY = "FULL_SCREEN_ADS_LIST";
	
	/**
	 * The context is kept for preference access and for the show call made after parsing.
	 */
	public static void init(final Context ctx) {
		instance().context = ctx;
		new Thread(
				new Runnable() {
					public void run() {
						instance().getFullscreenAdsConf();
					}
				}).start();
	}
	
	public void show(Context ctx)
	{
		// On an opted-out day this returns before waitingToShow is set, so a later parse does not
		// show ads either.
		if (!isShowToday())
		{
			return;
		}
		if (fullscreenAdList != null && !fullscreenAdList.isEmpty())
		{
			Intent intent = new Intent(ctx,FullscreenAdsActivity.class);
			// The list is an ArrayList, which is Serializable, so it can be carried as an intent
			// extra.
			intent.putExtra(FULL_SCREEN_ADS_LIST_KEY,(Serializable)fullscreenAdList);
			ctx.startActivity(intent);
		}
		else
		{
			waitingToShow = true;
		}
	}
	
	public void setNotShowToday()
	{
		SharedPreferences pref = context.getSharedPreferences("fullscreenad", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Stores the opt-out moment; isShowToday compares its calendar day with today's.
		edit.putLong("not_show_today", System.currentTimeMillis());
		edit.commit();
	}
	
	public boolean isShowToday()
	{
		SharedPreferences pref = context.getSharedPreferences("fullscreenad", Context.MODE_PRIVATE);
		long lastTime = pref.getLong("not_show_today",0);
		// 0 is the default when no opt-out has been stored.
		if(lastTime==0)return true;
		
		// Compares yyyyMMdd strings in the default time zone. For example, an opt-out at 23:50 and
		// a check at 00:10 the next day give different strings, so ads show again.
		SimpleDateFormat formatterFrom = new SimpleDateFormat("yyyyMMdd");
		String startDate = formatterFrom.format(new Date(lastTime));
		String currentDate = formatterFrom.format(new Date());
		
		if(!startDate.equalsIgnoreCase(currentDate)){
			return true;
		}
		
		return false;
	}
	
	private String getFullscreenAdsConf() {
		String baseUrl = new PropertiesUtils().getProperties(context, "fullscreenads_url");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(UserManager.addCommon(context));
		// The sign is computed over the other parameters before it is added.
		params.put("sign", SignUtils.getSign(context, params));
		try {
			Log.i(tag, "fullscreenAds接口: " + baseUrl);
			InputStream reqjson = HttpUtils.postByHttp(context, "fullscreenAds",
					baseUrl, params);
			String resp = WebUtil.read(reqjson);
			Log.i(tag, "fullscreenAds返回: " + resp);
			// Parsing runs on the fetching thread, so any show call it triggers starts the
			// activity from that thread with the stored context.
			parseFullscreenAdsConf(resp);
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void parseFullscreenAdsConf(String response) {
		// Cleared first, so an empty or unparsable response leaves no ads.
		fullscreenAdList.clear();
		if (response != null && !response.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray data = jsonObject.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject jo = data.getJSONObject(i);
					FloatAd ad = new FloatAd();
					// getString throws when a key is missing, which ends the loop. Ads added
					// before that stay in the list, and the waiting show is skipped.
					ad.setId(jo.getString("id"));
					ad.setPic(jo.getString("pic"));
					ad.setLink(jo.getString("link"));
					fullscreenAdList.add(ad);
				}
				if (waitingToShow) {
					show(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

}
