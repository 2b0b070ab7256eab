/*
 * Holds one recommended-game entry built from a JSON object, with every string field defaulting to
 * an empty string and the picture URLs collected into a list. The constructor reads the fields by
 * key, and toString reports the list only by its size.
 */
package com.solvemex.gamesdk.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***********************************************
 * @desc : 推荐游戏
 **********************************************/
public class RecommendGame implements Serializable {

	public static final long serialVersionUID = 1L;

	public String type = "";
	public String name = "";
	public String alias = "";
	public String info = "";
	public String size = "";
	public String date = "";
	public String picture = "";
	public String icon = "";
	public String link = "";
	public String os = "";
	public String qr_code = "";
	public String home = "";
	public String packageName = "";
	public String percent = "";
	public int star;
	public ArrayList<String> pictureList = new ArrayList<String>();
	
	public RecommendGame(JSONObject json) {
		try {
			type = json.optString("type", "");
			// A missing "stars" key gives a rating of 4.
			star = json.optInt("stars", 4);
			name = json.optString("name", "");
			alias = json.optString("alias", "");
			home = json.optString("home", "");
			info = json.optString("info", "");
			size = json.optString("size", "");
			link = json.optString("link", "");
			picture = json.optString("picture", "");
			icon = json.optString("icon", "");
			// optString without a fallback still returns an empty string for a missing key.
			packageName = json.optString("package_name");
			os = json.optString("os", "");
			date = json.optString("date", "");
			qr_code = json.optString("qr_code", "");
			// If "sdk_pic" is absent, array is null and the call on it throws; the catch below
			// then leaves pictureList empty, while the fields read above keep their values.
			JSONArray array = json.optJSONArray("sdk_pic");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = array.optJSONObject(i);
				pictureList.add(obj.optString("picture"));			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "RecommendGame [type=" + type + ", name=" + name + ", alias="
				+ alias + ", info=" + info + ", size=" + size + ", date="
				+ date + ", picture=" + picture + ", icon=" + icon + ", link="
				+ link + ", os=" + os + ", qr_code=" + qr_code + ", home="
				+ home + ", packageName=" + packageName + ", percent="
				+ percent + ", star=" + star +", pictureList="
						+ pictureList.size() +"]";
	}	
	
	
}
