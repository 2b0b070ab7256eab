/*
 * Sends requests with HttpURLConnection, and copies a 200 answer's whole body into memory before
 * returning, so the caller can read it after the connection is done. Both public calls go through
 * request: postByHttp writes the encoded fields as the body, while get adds them to the address
 * and sends no body. Fields come from a HashMap, so their order in the encoded text is not fixed.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;

import com.solvemex.gamesdk.db.DBManager_NetworkError;
import com.solvemex.gamesdk.entity.NetworkError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the SDK's server. The fields go as a form (POST) or a query (GET); the answer's body is
 * returned. A request that fails is kept in the network-error store under its tag, which the
 * heartbeat sends later, and gives null.
 */
public class HttpUtils {
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each is 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	public static InputStream postByHttp(Context context, String tag, String url, HashMap<String, Object> params) throws Exception {
		return request(context, tag, url, "POST", params);
	}

	public static InputStream get(Context context, String tag, String url, HashMap<String, Object> params) throws Exception {
		String query = encode(params);
		// A "?" already in the address means the query is added with "&": "…/login?v=1" with
		// {id=7} becomes "…/login?v=1&id=7", and "…/login" becomes "…/login?id=7". With no fields
		// the address is used unchanged.
		return request(context, tag, query.equals("") ? url : url + (url.contains("?") ? "&" : "?") + query, "GET", null);
	}

	private static InputStream request(Context context, String tag, String url, String method, HashMap<String, Object> params) {
		// Stays -1 when the failure comes before any response, such as a timeout or an unreachable
		// host, and that -1 is what the stored error records.
		int code = -1;
		String status;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(encode(params).getBytes("UTF-8"));
				os.close();
			}
			code = conn.getResponseCode();
			// Only 200 counts as success; any other code, 204 included, takes the error path and
			// gives null.
			if (code == HttpURLConnection.HTTP_OK) {
				return new ByteArrayInputStream(WebUtil.readToByte(conn.getInputStream()));
			}
			status = conn.getResponseMessage();
		} catch (Exception e) {
			status = e.toString();
		}
		Print.out(tag + " failed: " + url + " " + code + " " + status);
		// Storing the error is wrapped on its own, so a database failure is only printed and the
		// caller still gets null, not an exception.
		try {
			NetworkError error = new NetworkError();
			// Seconds since the epoch, written as text.
			error.ntime = String.valueOf(System.currentTimeMillis() / 1000);
			error.naction = tag;
			error.ncode = String.valueOf(code);
			error.nstatus = status;
			new DBManager_NetworkError(context).add(error);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String encode(HashMap<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
				// A null value is sent as "key=" with an empty value, so the key is still present.
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}
}
