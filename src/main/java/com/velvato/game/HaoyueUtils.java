/*
 * Static helpers for the game's native side. Messages go to Unity's GameObject named "driver"
 * through UnitySendMessage, and logs use the "Unity" tag. The other helpers read a text file, give
 * the external storage root, show a toast on Unity's current activity and resolve a picture's
 * content Uri to a file path.
 */
package com.velvato.game;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.solvemex.gamesdk.util.RealFilePath;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Helpers of the game's Android side: messages to Unity's "driver" object, its log, files and tips.
 */
public class HaoyueUtils {

	public static void logUnity(String msg) {
		Log.d("Unity", String.valueOf(msg));
	}

	public static void sendU3dMessage(String method, String payload) {
		// A null payload is sent as "", so the Unity side gets a string rather than null.
		UnityPlayer.UnitySendMessage("driver", method, payload == null ? "" : payload);
	}

	/**
	 * Gives Unity the account that has logged in, as JSON, through SetLoginInfo.
	 */
	public static void unitySendLoginInfo(String userId, String token, String openUid, String nickName, String sex, String loginTime) {
		try {
			JSONObject info = new JSONObject();
			info.put("userId", userId);
			info.put("token", token);
			info.put("openUid", openUid);
			info.put("nickName", nickName);
			info.put("sex", sex);
			info.put("loginTime", loginTime);
			// JSONObject.put drops a key whose value is null, so Unity sees only the fields that
			// were given.
			sendU3dMessage("SetLoginInfo", info.toString());
		} catch (JSONException e) {
			logUnity("login info: " + e.getMessage());
		}
	}

	/**
	 * The file's text, or "" when it can't be read.
	 */
	public static String readStringFromFile(String path) {
		try {
			// Reads the whole file as UTF-8 and trims the ends, so a trailing newline is dropped.
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			logUnity("read " + path + ": " + e);
			return "";
		}
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static void showTip(String tip) {
		Toast.makeText(UnityPlayer.currentActivity, tip, Toast.LENGTH_SHORT).show();
	}

	public static String getPhotoPathFromContentUri(Context context, Uri uri) {
		return RealFilePath.getImageAbsolutePath(context, uri);
	}
}
