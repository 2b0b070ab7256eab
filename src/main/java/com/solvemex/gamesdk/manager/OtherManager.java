/*
 * Static helpers that manage SDK session state in private preferences: the remembered user name,
 * the auto-login flag, and a finish broadcast. exitGameNormal tears down a session in order: it
 * clears auto-login, stops the heartbeat, drops the Facebook access token, clears the stored user
 * and destroys the float. The instance method LoginGame retries login from the stored user JSON
 * and reduces the result to one of two codes.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.floats.FloatManager;
import com.solvemex.gamesdk.util.Print;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherManager {

	public static void finish(Context context){
		if(context == null){
			return;
		}
		Intent  i = new Intent();
		// The broadcast carries no extras; what finishing means is up to the receivers registered
		// for this action.
		i.setAction("com.xunle.action.broadcast");
		context.sendBroadcast(i);
	}
	
	/**
	 * 
	 * @param context
	 * @param autoname 是那个用户名
	 */
	public static void rememberCurrentUserName(Context context,String autoname){
		if(context == null){
			return;
		}
		SharedPreferences share = context.getSharedPreferences("autoname",Context.MODE_PRIVATE);
		// commit writes synchronously, so the read on the next line already sees the new name.
		share.edit().putString("autoname",autoname).commit();
		Print.out("记住了用户名："+share.getString("autoname", ""));
	}
	
	/**
	 *  设置是否自动登录游戏
	 * @param context
	 * @param auto true 表示自动登录
	 */
	public static void setAuto(Context context ,boolean auto ){
		if(context == null){
			return;
		}
		SharedPreferences share = context.getSharedPreferences("isauto",Context.MODE_PRIVATE);
		share.edit().putBoolean("isauto",auto).commit();
		Print.out("isauto："+share.getBoolean("isauto", false));
	}
	
	/**
	 * 正常退出游戏（游戏必调）
	 */
	public static void exitGameNormal(Context context){
		if(context == null){
			return;
		}
		Print.out("exitGameNormal");
		//下次不自动直接打开游戏
		SharedPreferences share = context.getSharedPreferences("isauto",Context.MODE_PRIVATE);
		// Clearing the flag makes isAuto return false on the next launch.
		share.edit().putBoolean("isauto",false).commit();
		Print.out("isauto："+share.getBoolean("isauto", false));
		
		//暂停心跳
		HeartManager.getHeartManager(context).stopHeartbeat(context);
		//清理FB缓存
		onClickLogout();
		//删除当前用户的缓存信息(下次再进可以输入用户名密码)
		UserDeclare.clearUser(context);
		//删除悬浮
		FloatManager.onDestroy();
		
	}
	
	/***
	 * 清理FB缓存
	 */
	private static void onClickLogout() {
		Print.out("FB onClickLogout");
        // 彻底清理facebook的缓存
		AccessToken.setCurrentAccessToken(null); 
    }
	
	/**
	 * 返回游戏是否自动登录
	 * 
	 * @return true（自动登录）false（不自动登录）
	 */
	public static boolean isAuto(Context context){
		if(context == null){
			return false;
		}
		SharedPreferences share = context.getSharedPreferences("isauto", Context.MODE_PRIVATE);
		// Defaults to false when the flag was never stored.
		return share.getBoolean("isauto", false);
	}
	
	
	/**
	 * 自动登录游戏的方法
	 */
	public int LoginGame(Context context) {
		if(context == null){
			return -777;
		}
		try{
			UserManager userManager = new UserManager(context, null);
			String username = UserManager.getCurrentName(context);
			
			SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
			// User JSON is stored in the "user" preferences under the current user name; a missing
			// entry gives "" and the method returns -777.
			String userjson = sp.getString(username, "");
			if(userjson.equals("")){
				return -777;
			}
			JSONObject json = new JSONObject(userjson);
		
			User user = userManager.parseJSON(json);
			
			JSONObject obj = userManager.autoLogin(user);
			int code = obj.optInt("code");
			
			// Only code 5 from autoLogin maps to 7725. Any other code, a null context, missing
			// JSON or a JSONException all return -777.
			if(code == 5){
				return 7725;
			}
			return -777;		
		}catch(JSONException e ){
			e.printStackTrace();
			return -777;
		}
			
	}

}
