/*
 * Fetches the recommended-game list, the ad list and one game's details from the server, each as a
 * signed POST built from the common parameters. Every method first checks connectivity. When
 * offline, it posts the shared no-network toast through the handler and returns null. Replies are
 * parsed from JSON into RecommendGame or Advertisement objects, and any failure is logged and
 * turned into null.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.os.Handler;

import com.solvemex.gamesdk.entity.Advertisement;
import com.solvemex.gamesdk.entity.RecommendGame;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.StreamUtils;
import com.solvemex.gamesdk.util.Toasts;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameManager {

	PropertiesUtils mProperties = new PropertiesUtils();
	public static final String GAME_LIST = "gameList";
	public static final String NEXT = "next";

	Context mContext;
	Handler mHandler;
	Runnable mRunnable;

	public GameManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		// Built once and reused for every offline case; posting it through mHandler runs the toast
		// on the thread of that handler's looper.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_net")));
			}
		};
	}

	public HashMap<String, Object> getGameList(int page, int limit) {
		if (!CheckNetUtils.isNetworkConnected(mContext)) {
			// With a null handler the toast is skipped, but null is still returned.
			if(mHandler != null) mHandler.post(mRunnable);
			return null;
		}
		HashMap<String, Object> map = null;
		try {
			ArrayList<RecommendGame> list = new ArrayList<RecommendGame>();
			String url = mProperties.getProperties(mContext, "game_list_url");
			// The same map carries the request parameters and, after clear(), the result, so
			// callers get only the GAME_LIST and NEXT keys.
			map = UserManager.addCommon(mContext);
			map.put("page", page);
			map.put("limit", limit);
			// Signed after page and limit are added so both are covered; sign itself is added
			// afterward.
			String sign = SignUtils.getSign(mContext, map);
			map.put("sign", sign);
			InputStream in = HttpUtils.postByHttp(mContext, "games", url, map);
			String info = StreamUtils.read(in);
			JSONObject json = new JSONObject(info);
			// A reply without "data" gives "{}", whose missing "rows" reads as "" and makes the
			// JSONArray constructor throw, so the method returns null. A missing "next" reads as
			// false.
			String data_str = json.optString("data", "{}");
			JSONObject json_data = new JSONObject(data_str);
			boolean next = json_data.optBoolean("next");
			JSONArray array = new JSONArray(json_data.optString("rows"));
			int length = array.length();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					RecommendGame game = new RecommendGame(object);
					Print.out("recommendGame : " + game);
					list.add(game);
				}
			}
			map.clear();
			map.put(GAME_LIST, list);
			map.put(NEXT, next);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<Advertisement> getAdList() {
		if (!CheckNetUtils.isNetworkConnected(mContext)) {
			if(mHandler != null) mHandler.post(mRunnable);
			return null;
		}
		ArrayList<Advertisement> list = null;
		try {
			String url = mProperties.getProperties(mContext, "ad_list_url");
			HashMap<String, Object> map = UserManager.addCommon(mContext);
			String sign = SignUtils.getSign(mContext, map);
			map.put("sign", sign);

			InputStream in = HttpUtils.postByHttp(mContext, "advList", url,
					map);
			String info = StreamUtils.read(in);
			JSONObject json = new JSONObject(info);
			// getJSONArray throws when "data" is absent or not an array, leaving list null, while
			// an empty array returns an empty list.
			JSONArray array = json.getJSONArray("data");
			int length = array.length();
			list = new ArrayList<Advertisement>();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject obj = array.getJSONObject(i);
					Advertisement ad = new Advertisement();
					ad.alias = obj.optString("game");
					ad.image = obj.optString("image");
					list.add(ad);
				} catch (Exception e) {
					e.printStackTrace();
					// 出错时停止解析，返回已解析的部分
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	public RecommendGame getGameDetail(String alias) {
		if (!CheckNetUtils.isNetworkConnected(mContext)) {
			if(mHandler != null) mHandler.post(mRunnable);
			return null;
		}
		RecommendGame recommendGame = null;
		try {
			String url = mProperties.getProperties(mContext, "game_detail_url");
			HashMap<String, Object> map = UserManager.addCommon(mContext);
			map.put("alias", alias);
			String sign = SignUtils.getSign(mContext, map);
			map.put("sign", sign);
			
			InputStream in = HttpUtils.postByHttp(mContext, "gameInfo", url, map);
			String info = StreamUtils.read(in);
			JSONObject json = new JSONObject(info);
			// optJSONObject yields null when "data" is missing or not an object, and that null is
			// passed on to the RecommendGame constructor.
			JSONObject data = json.optJSONObject("data");
			recommendGame = new RecommendGame(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recommendGame;
	}

}
