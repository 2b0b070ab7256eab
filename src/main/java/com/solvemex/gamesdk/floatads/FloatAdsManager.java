/*
 * Shows a draggable floating ad over other apps and rotates it through ads fetched from a server.
 * init stores the position and context on the singleton, checks the overlay permission, adds the
 * view through show, and then fetches and parses the ad config on a background thread. Parsing
 * fills floatAdList and starts a timer that fires once per second. The timer alternates the view
 * between hidden for floatAdInterval seconds and visible for floatAdMaintain seconds, and posts
 * every view change to the handler created in init. onPause and onResume toggle a pause flag, and
 * onDestroy removes the view and cancels the timer so that a later init can rebuild both.
 */
package com.solvemex.gamesdk.floatads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.CancelAuto;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatAdsManager {
	private static FloatAdsManager _instance;

	static WindowManager windowManager;
	static WindowManager.LayoutParams windowManagerParams;

	private Context context;
	private FloatAdsView floatAdsView;
	private static String tag = "FloatAds";
	
	private List<FloatAd> floatAdList = new ArrayList<FloatAd>();
	/**
	 * Seconds the ad stays hidden between showings; replaced by the server's "interval" value.
	 */
	private int floatAdInterval = 300;
	/**
	 * Seconds an ad stays visible before it is hidden and swapped; replaced by the server's
	 * "maintain" value.
	 */
	private int floatAdMaintain = 60;
	
	/**
	 * Index of the next ad to show; it wraps to 0 when it passes the end of the list.
	 */
	private int curFloatAdIndex = 0;
	
	private int _initX = 0;
	private int _initY = 10;
	private Handler handler;
	

	public static FloatAdsManager instance() {
		if (_instance == null)
			_instance = new FloatAdsManager();
		return _instance;
	}
	
	private boolean isPause = false;
	
	@SuppressLint("NewApi")
	public static void init(Context context, int initX, int initY) {
		instance()._initX = initX;
		instance()._initY = initY;
		instance().context = context;
		if( !CancelAuto.checkDrawOverlay(context)){
			return;
		}
		// A view already exists, so repeated calls, including the one from onResume, neither add a
		// second overlay nor start another fetch.
		if (instance().floatAdsView != null) {
			return;
		}
		
		// The Handler binds to the calling thread's Looper, so init must run on a thread that has
		// one, normally the main thread, for the timer's posted updates to reach the view.
		instance().handler = new Handler();
		instance().show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				instance().getFloatAdsConf();
			}
		}).start();
	}

	private void show() {
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = new WindowManager.LayoutParams();
		floatAdsView = new FloatAdsView(context, null, windowManager, windowManagerParams);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		// 保证设计宽高与当前屏幕方向一致
		if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			if (Common.W != 720f) {
				float i = Common.W;
				Common.W = Common.H;
				Common.H = i;
			}
		}  

		else if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {

			if (Common.W != 1280f) {
				float i = Common.W;
				Common.W = Common.H;
				Common.H = i;
			}
		}
		
		if(Build.VERSION.SDK_INT>=26){
			windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; 
		}else {
			windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		windowManagerParams.format = PixelFormat.RGBA_8888;
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;		       
		windowManagerParams.x = _initX;
		windowManagerParams.y = _initY;
		// The view is sized to a 95 x 104 design box scaled to the screen: with H=1280 and a
		// screen 1920 pixels high, the height is 1920 * 104 / 1280 = 156.
		float ha = 104f, wa = 95f;
		float ww = ha / Common.H;
		float wh = wa / Common.W;
		int h = (int) (dm.heightPixels * ww);
		int w = (int) (dm.widthPixels * wh);
		windowManagerParams.height = h;
		windowManagerParams.width = w;
		
		windowManager.addView(floatAdsView, windowManagerParams);
	}

	private int timerCounter;
	private Timer timer;

	private int getCurrentTime() {
		return (int) (System.currentTimeMillis()/1000);
	}
	
	private void startTimer() {
		if (timer != null) {
			return;
		}
		
		Log.i(tag, "startTimer");
		timer = new Timer(true);
		timerCounter = getCurrentTime();
		// Runs on the Timer's thread, so it only measures elapsed seconds and hands all visibility
		// changes to the handler.
		TimerTask task = new TimerTask() {
			public void run() {
				
				if (floatAdsView == null || isPause) {
					return;
				}
				
				int curTimerCounter = getCurrentTime();
				if (floatAdsView.getVisibility() == View.GONE) {
					if (curTimerCounter - timerCounter >= floatAdInterval) {
						handler.post(new Runnable() {
							public void run() {
								if (floatAdsView != null) {
									floatAdsView.setVisibility(View.VISIBLE);
								} 
							}
						});
						
						// Resetting the counter starts the visible period from the moment the ad
						// is shown.
						timerCounter = curTimerCounter;
					}
				} else {
					if (curTimerCounter - timerCounter >= floatAdMaintain) {
						timerCounter = curTimerCounter;

						handler.post(new Runnable() {
							public void run() {
								if (floatAdsView != null) {
									FloatAd floatAd = getNextFloatAd();
									// The next ad's image is loaded while the view is hidden, so
									// the next showing already displays it.
									floatAdsView.setVisibility(View.GONE);
									floatAdsView.changeImage(floatAd.getId(), floatAd.getPic(), floatAd.getLink());
								}
							}
						});
					}
				}
			}
		};
		timer.schedule(task, 1000, 1000);	
	}
	
	/**
	 * Round-robin over floatAdList: with three ads it returns indices 0, 1, 2, 0, and so on; an
	 * empty list gives null.
	 */
	public FloatAd getNextFloatAd() {		
		if (floatAdList.size() == 0) {
			return null;
		}
		
		if (curFloatAdIndex >= floatAdList.size()) {
			curFloatAdIndex = 0;
		}
		
		FloatAd floatAd = floatAdList.get(curFloatAdIndex);
		curFloatAdIndex++;
		return floatAd;		
	}
	
	public int getFloatAdInterval() {
		return floatAdInterval;
	}
	
	public int getFloatAdMaintain() {
		return floatAdMaintain;
	}
	
	public void onPause() {
		isPause = true;
		if (floatAdsView != null) {
			floatAdsView.setVisibility(View.GONE);
		}
	}

	public void onResume() {
		isPause = false;
		if(context != null) {
			init(context, _initX, _initY);
		}
	}

	public void onDestroy() {
		if(windowManager != null && floatAdsView != null) {
			windowManager.removeView(floatAdsView);
			windowManager = null;
			windowManagerParams = null;
			floatAdsView = null;
		}
		
		if(timer != null) {
			timer.cancel();
			timer = null;
		}		
	}
	
	/**
	 * 获取悬浮广告返回结果
	 * @return
	 */
	private String getFloatAdsConf(){
		String resultXml = null;
		String strUrl = new PropertiesUtils().getProperties(context, "floatads_url");
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(UserManager.addCommon(context));
		maps.put("sign", SignUtils.getSign(context, maps));
		try {
			Log.i(tag,"floatAds接口: "+strUrl);
			resultXml = WebUtil.read(HttpUtils.postByHttp(context,"floatAds", strUrl, maps));
			Log.i(tag,"floatAds返回: "+resultXml);
			parseFloatAdsConf(resultXml);
			return resultXml;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void parseFloatAdsConf(String com) {
		// Clearing first means that a failed or empty response leaves no ads, and the timer is not
		// started in that case.
		floatAdList.clear();

		if (com!=null && !com.equals("")) {
			try {
				JSONObject obj = new JSONObject(com);
				JSONObject dataObj = obj.getJSONObject("data");
				JSONArray adsArr = dataObj.getJSONArray("ads");
				JSONObject confObj = dataObj.getJSONObject("conf");
				for (int i = 0; i < adsArr.length(); i++) {
					JSONObject tempAd = adsArr.getJSONObject(i);
					FloatAd floatAd = new FloatAd();
					floatAd.setId(tempAd.getString("id"));
					floatAd.setPic(tempAd.getString("pic"));
					floatAd.setLink(tempAd.getString("link"));
					floatAdList.add(floatAd);
				}
								
				floatAdInterval = Integer.parseInt(confObj.getString("interval"));
				floatAdMaintain = Integer.parseInt(confObj.getString("maintain"));
				// A negative interval is clamped to 0, so the ad reappears at the next tick; a
				// maintain of 0 or less falls back to 60 seconds.
				if (floatAdInterval < 0) {
					floatAdInterval = 0;
				}
				
				if (floatAdMaintain <= 0) {
					floatAdMaintain = 60;
				}
				
				if (floatAdList.size() > 0) {
					startTimer();
				}
															
			} catch (Exception e) {
				e.printStackTrace();		
			}
		}
	}
	
	/**
	 * 悬浮广告点击数据管理
	 * @param type
	 * @param adid
	 */
	public void addClickLog(final int type,final String adid) {
		new Thread(new Runnable() {
			public void run() {
				String strUrl = new PropertiesUtils().getProperties(context, "adclick_url");
				HashMap<String, Object> maps = new HashMap<String, Object>();
				maps.putAll(UserManager.addCommon(context));
				// type and id are added before signing so that the signature covers them.
				maps.put("type", type);
				maps.put("id", adid);
				maps.put("sign", SignUtils.getSign(context, maps));
				try {
					HttpUtils.postByHttp(context,"adclick", strUrl, maps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
