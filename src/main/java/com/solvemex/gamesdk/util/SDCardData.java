/*
 * Keeps per-user JSON records in one SharedPreferences string, user_str in the private file
 * xunlecompanylock, as records of the form name//json, each prefixed by @@. The userData field
 * caches that string. getJsonByName and updateUserByName reread it from preferences, while
 * getAllName uses whatever the last read left, so saving a user before listing names changes what
 * getAllName sees. Name listing falls back to UserManager when FileUtils.checkSDCard is false or
 * when splitting the cache on @@ gives one piece.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvemex.gamesdk.P7725SDK;
import com.solvemex.gamesdk.manager.UserManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class SDCardData {
	  
	   String userData ;
	   public SDCardData(){
		   userData = P7725SDK._context.getSharedPreferences("xunlecompanylock",Context.MODE_PRIVATE).getString(
					"user_str", "");
	   }
	   
	   /**
	    *  根据用户名 获取用户数据
	    * @param userName
	    * @return
	    */
	   public String getJsonByName(String userName ){
		   userData = P7725SDK._context.getSharedPreferences("xunlecompanylock",Context.MODE_PRIVATE).getString(
					"user_str", "");
		   if("".equals(userData)){
			   return null;
		   }
		   String user [] = userData.split("@@");
		   if(user.length==0){
			   return null;
		   }
		   // contains is only a cheap prefilter; the exact match on the part before the first //
		   // decides, so a lookup for bob does not return the record of bobby.
		   for(String str : user){
				if(str.contains(userName)){
					if(str.equals("")){
						continue;
					}
					String s [] = str.split("//");
					if(userName.equals(s[0])){
						return s[1];
					}
				}
			}
		   return null;
	   }
	   
	   /**
	    *  保存当前登录用户信息
	    * @param userJsonInfo 返回json数据的 Result
	    */
	   public void saveDataBySDCard(JSONObject userJsonInfo,String userName){
			   updateUserByName(userName,userJsonInfo);
	   }
	   
	   /**
	    * 更新本地保存的用户数据
	    * @param userName
	    * @param userDataJson
	    */
	   private void updateUserByName(String userName,JSONObject userDataJson){
		    SharedPreferences preferences =  P7725SDK._context.getSharedPreferences("xunlecompanylock",Context.MODE_PRIVATE);
			
			userData = P7725SDK._context.getSharedPreferences("xunlecompanylock",Context.MODE_PRIVATE).getString(
					"user_str", "");
			
			// Example: stored @@amy//A@@bob//B saved for bob splits into an empty piece, amy//A
			// and bob//B; the empty piece is dropped, amy//A is copied, and bob//B is replaced by
			// bob//J where J is the new JSON.
			String user [] = userData.split("@@");
			StringBuffer buf = new StringBuffer();
			boolean isHasUser = false;
			boolean isAdd = true; 
			String s []  = user;
			for(String str : user){
				if(str.startsWith(userName)){
					s = str.split("//");
					if(userName.equals(s[0])){
						buf.append("@@");
						buf.append(userName);
						buf.append("//");
						buf.append(userDataJson.toString());
						isHasUser = true;
					}
				}
				// 保留其他用户的数据（包括以当前用户名开头的其他用户名）
				if( (!str.startsWith(userName) || !userName.equals(s[0])) && !str.equals("") ){
					buf.append("@@");
					buf.append(str);
				}
				// isAdd is reassigned for every piece, so the append after the loop follows the
				// last piece examined; in the example the last piece matched, so isAdd ends false
				// and bob is not added twice.
				if(s.length==1){
					isAdd = true;
					continue;
				}
				if(isHasUser == false)
					isAdd = true;
				else{
					isAdd = false;
				}
			}
			if(isAdd){
				buf.append("@@");
				buf.append(userName);
				buf.append("//");
				buf.append(userDataJson);
			}
			userData = buf.toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("user_str", userData);
			// commit writes synchronously, so a following getJsonByName reads the new record.
			editor.commit();
	   }
		   
	   
	   
	   
	   public ArrayList<String> getAllName(Context context){
		   ArrayList<String> list = new ArrayList<String>();
		   if(FileUtils.checkSDCard()){//如果有sd卡 就从sd获取
			   if(userData!=null && !"".equals(userData)){
				   String user [] =  userData.split("@@");
				   if(user.length==1){//没有数据,为了返回最后的用户名，取用userManager获取
					return new UserManager(context, null).getSavedUserNames();
				}
				   for(String str : user){
					   if(str.equals("")){
						  continue;
				   }
					   String s[] = str.split("//");
					   if(s[0].trim().equals("") )
						   continue;
					   list.add(s[0]);
				   }
			   }
			   return list;
		   }else{//如果没有sd就自动取数据库
			   return new UserManager(context, null).getSavedUserNames();
		   }
	 }
	   
	   /**
	    *  返回列表中的第一个用户名
	    * @param list
	    * @param context
	    */
	   public String getFirstNameBySDCard(ArrayList<String> list,Context context){
		   if(list.size()!=0){
			   SharedPreferences preferences  = context.getSharedPreferences("user", 0);
	    	   SharedPreferences.Editor editor = preferences.edit();
			   editor.commit();
			 return list.get(0);
		   }
		   return null;
	   }
	   
	   
}
