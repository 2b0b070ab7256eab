package com.velvato.game;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads iFlytek's iat recognizer result: {"ws":[{"cw":[{"w":"..."}]}]}. The first candidate word of
 * each segment is kept, in order.
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
