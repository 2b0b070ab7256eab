/*
 * Keeps the logged-in user as a static cache that is filled lazily from SharedPreferences. The
 * user JSON lives in the "login_user" file, and the server id, role name and role id each live in
 * their own file. getUser parses the JSON once through UserManager and attaches the three role
 * values. Later calls return the same object until setUser or clearUser replaces it. The save and
 * set methods write only when getUser finds a user, so a login must already be cached or stored
 * before role data is kept. clearUser wipes all four files and the cache.
 */
package com.solvemex.gamesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.Print;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供给外部使用的 User类声明类
 */
public class UserDeclare {

    /**
     * 登录界面（LoginActivity 或 LoginProActivity）是否正在显示
     */
    public static boolean isLoginActivity(){
        // Both flags are static fields on the two login activities, so this reports true while
        // either one has its flag set.
        if (LoginActivity.isActivity||LoginProActivity.isActivity) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Null means either not loaded yet or nothing stored, so getUser rereads preferences on every
     * call until a user is found.
     */
    private static User user;
    public static boolean visitList = true;

    public static User getUser(Context context) {
        if (user == null) {
            user = getUserFromSP(context);
            if (user != null) {
                // The role values are merged in only when the user is first loaded. A cached user
                // keeps its old values even after setServerid, setRole or setRoleID write new
                // ones.
                user.setServerid(getServerid(context));
                user.setRoleid(getRoleID(context));
                user.setRolename(getRole(context));
            }
        }
        return user;
    }

    public static void setUser(User user) {
        UserDeclare.user = user;
    }

    private static User getUserFromSP(Context context) {
        User user = null;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        String userInfo=sharedPreferences.getString("user", "");
        Print.out("从登入信息中取得用户信息：\n "+userInfo);
        // The empty string is the default passed to getString, so it means no user has been saved.
        if (userInfo==null||userInfo.equals("")) {
            return null;
        }else {
            // The UserManager is built here only to turn the stored JSON into a User.
            UserManager um =new UserManager(context, null);
            try {
                JSONObject jsonObject= new JSONObject(userInfo);
                user = um.parseJSON(jsonObject);
            } catch (JSONException e) {
                // Malformed JSON leaves user null, so getUser and isLogin behave as if nobody were
                // logged in.
                e.printStackTrace();
            }
        }
        return user;
    }

    public static void saveUserToSP(Context context, JSONObject jsonObject) {
        // Precondition: a user must already be cached or stored, otherwise the JSON is dropped
        // without notice.
        if (getUser(context) != null) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("login_user", Context.MODE_PRIVATE);
                // commit writes synchronously, so the data is on disk before this method returns.
                sharedPreferences.edit().putString("user", jsonObject.toString()).commit();
                Print.out("保存当前登入用户信息：\n "+jsonObject.toString());
        }
    }
    /**
     * These three getters return an empty string when no value has been saved.
     */
    static String getServerid(Context context){
          return context.getSharedPreferences("serverid", Context.MODE_PRIVATE).getString("serverid","");
        }
    static String getRole(Context context){
        return context.getSharedPreferences("role", Context.MODE_PRIVATE).getString("role","");
    }
    static String getRoleID(Context context){
        return context.getSharedPreferences("roleid", Context.MODE_PRIVATE).getString("roleid","");
    }

    public static void setServerid(Context context,String serverid){
        if (getUser(context)!= null) {
            context.getSharedPreferences("serverid", Context.MODE_PRIVATE).edit().putString("serverid",serverid).commit();
        }
    }
    public static void setRole(Context context,String role){
        if (getUser(context)!= null) {
            context.getSharedPreferences("role", Context.MODE_PRIVATE).edit().putString("role",role).commit();
        }
    }
    public static void setRoleID(Context context,String roleID){
        if (getUser(context)!= null) {
            context.getSharedPreferences("roleid", Context.MODE_PRIVATE).edit().putString("roleid",roleID).commit();
        }
    }

    /**
     * Clears all four preference files and then drops the cache, so the next getUser rereads the
     * files and finds nothing.
     */
    public static void clearUser(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();


        SharedPreferences sharedPreferencesserverid =
                context.getSharedPreferences("serverid", Context.MODE_PRIVATE);
        sharedPreferencesserverid.edit().clear().commit();

        SharedPreferences sharedPreferencesrole =
                context.getSharedPreferences("role", Context.MODE_PRIVATE);
        sharedPreferencesrole.edit().clear().commit();

        SharedPreferences sharedPreferencesroleid =
                context.getSharedPreferences("roleid", Context.MODE_PRIVATE);
        sharedPreferencesroleid.edit().clear().commit();

        user = null;
    }

    public static boolean isLogin(Context context) {
        return getUser(context) != null;
    }
}
