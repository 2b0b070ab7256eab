/*
 * Wraps the SDK's account requests and the local storage behind them. Most request methods follow
 * the same path. They check connectivity first, posting a no-network toast through the handler
 * when offline. They then build a map from addCommon, add their own fields and a sign value
 * computed from that map, and post it with HttpUtils. They return the parsed JSON or raw text,
 * usually null on failure. Login results, quick-registration data and runtime settings are written
 * to private SharedPreferences files named user, userid, quick_login and cof, and getUser,
 * getSavedUserNames, getQuickLoginData and getConfByKey read them back. The static setServer and
 * setRole update UserDeclare's in-memory user first, then post on a new thread.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.NetworkError;
import com.solvemex.gamesdk.entity.Note;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.PhoneIdUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.StreamUtils;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    /**
     * Used for preferences, string resources and every request this manager makes.
     */
    Context context;
    /**
     * May be null; offline checks then return null without showing any message.
     */
    Handler mHandler;
    public static User currentP7725User;
    /**
     * Resolves endpoint URLs by key, such as register_url or login_url, for the instance methods;
     * the static methods create their own instance.
     */
    PropertiesUtils properties = new PropertiesUtils();
    Runnable runnable;
    /**
     * Static, so the flag is shared by every UserManager and read or changed only through the two
     * static accessors at the end; it starts enabled.
     */
    private static boolean enableThirdPayment=true;
    /**
     * Preferences file holding the quick-registration user JSON and its binding flag.
     */
    private static final String QUICK_LOGIN_PATH = "quick_login";
    /**
     * Used both as keys in the quick_login preferences file and as keys of the map returned by
     * getQuickLoginData.
     */
    public static final String QUICK_LOGIN_KEY = "user_json";
    public static final String QUICK_LOGIN_BINDING_KEY = "is_binding";

    public UserManager(final Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
        // Built once here and reused by every offline check that has a handler to post it to.
        runnable = new Runnable() {
            @Override
            public void run() {
                Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_net")));
            }
        };
    }

    /*************** 注册 ****************/
    public JSONObject register(String username, String password, String email) {

        // Offline requests never reach the server: the toast is posted if a handler exists and the
        // caller gets null, the same result as a failed request.
        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        // A missing field returns null before any URL or sign is built.
        if (username == null || password == null || email == null) {
            return null;
        }
        try {
            String registerUrl = properties.getProperties(context, "register_url");
            // getSign receives the map only after every other field is in, and its result is
            // stored under sign last.
            HashMap<String, Object> param = UserManager.addCommon(context);
            param.put("username", username);
            param.put("password", password);
            param.put("email", email);
            param.put("sign", SignUtils.getSign(context, param));

            /** 远程请求注册接口 **/
            InputStream is = HttpUtils.postByHttp(context, "regist", registerUrl, param);
            // Any I/O or parse error, including a body that is not JSON, falls to the catch and
            // returns null.
            JSONObject json = new JSONObject(StreamUtils.read(is));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*************** 自动登录 ****************/
    public JSONObject autoLogin(User user) {
        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        if (user == null) {
            return null;
        }
        try {
            String loginUrl = properties.getProperties(context, "login_auto_url");
            HashMap<String, Object> param = UserManager.addCommon(context);

            param.put("username", user.getUsername());
            // The saved login time is sent as timestamp, replacing the current time that addCommon
            // put under the same key.
            param.put("timestamp", user.getLogintime());
            param.put("accesstoken", user.getAccesstoken());
            param.put("sign", SignUtils.getSign(context, param));
            /** 远程请求登录接口 **/
            InputStream is = HttpUtils.postByHttp(context, "autoLogin", loginUrl, setGAID(param));
            JSONObject json = new JSONObject(StreamUtils.read(is));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*************** openId 登录 ****************/
    public JSONObject openLogin(String openuid, String openidinfo, String fbids) {
        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        // Only openuid and openidinfo are required; fbids may be null and is still put into the
        // map.
        if (openuid == null || openidinfo == null) {
            return null;
        }
        try {
            String loginUrl = properties.getProperties(context, "openid_url");
            HashMap<String, Object> param = UserManager.addCommon(context);
            param.put("openuid", openuid);
            // The channel is a fixed string; only openuid, openidinfo and fbids vary per call.
            param.put("openidchannel", "facebook");
            param.put("openidinfo", openidinfo);
            param.put("fbids", fbids);
            param.put("sign", SignUtils.getSign(context, param));

            /** 远程请求登录接口 **/
            Print.out("登录接口（密码）:" + loginUrl);
            InputStream is = HttpUtils.postByHttp(context, "openLogin", loginUrl, setGAID(param));
            JSONObject json = new JSONObject(StreamUtils.read(is));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*************** 登录 ****************/
    public JSONObject login(String username, String password) {

        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        if (username == null || password == null) {
            return null;
        }
        try {
            String loginUrl = properties.getProperties(context, "login_url");
            HashMap<String, Object> param = UserManager.addCommon(context);
            param.put("username", username);
            // The password is sent as its lowercase hex MD5 digest rather than as typed.
            param.put("password", DigestUtils.md5Hex(password));
            param.put("sign", SignUtils.getSign(context, param));

            /** 远程请求登录接口 **/
            InputStream is = HttpUtils.postByHttp(context, "login", loginUrl, setGAID(param));
            JSONObject json = new JSONObject(StreamUtils.read(is));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*************** 修改密码 ****************/
    public JSONObject changePassword(String username, String oldPassword, String newPassword) {

        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        // No null checks here; both passwords go into the map exactly as passed.
        try {
            String loginUrl = properties.getProperties(context, "change_password_url");
            HashMap<String, Object> param = UserManager.addCommon(context);
            param.put("username", username);
            param.put("password", oldPassword);
            param.put("newpassword", newPassword);
            param.put("sign", SignUtils.getSign(context, param));
            /** 远程请求修改密码接口 **/
            InputStream is = HttpUtils.postByHttp(context, "changePassword", loginUrl, param);
            JSONObject json = new JSONObject(StreamUtils.read(is));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /*************** 忘记密码 ****************/
    public JSONObject forgetPassword(String username, String email) {

        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        try {
            String loginUrl = properties.getProperties(context, "forget_password_url");
            HashMap<String, Object> param = UserManager.addCommon(context);
            param.put("username", username);
            param.put("email", email);
            param.put("sign", SignUtils.getSign(context, param));
            /** 远程请求忘记密码接口 **/
            InputStream is = HttpUtils.postByHttp(context, "forgetPassword", loginUrl, param);
            JSONObject json = new JSONObject(StreamUtils.read(is));
            Print.out(json.toString());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 登陆成功后标记为 非第一次登录
     *
     * @param username
     * @return
     */
    public JSONObject updatePasswordStatus(String username) {
        // Sends only the username plus the common fields to the URL under ignore_change_url.
        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        try {
            String loginUrl = properties.getProperties(context, "ignore_change_url");
            HashMap<String, Object> param = UserManager.addCommon(context);
            param.put("username", username);
            param.put("sign", SignUtils.getSign(context, param));
            /** 远程请求标记接口 **/
            InputStream is = HttpUtils.postByHttp(context, "updatePasswordStatus", loginUrl, param);

            JSONObject json = new JSONObject(StreamUtils.read(is));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists every key of the user preferences file, which saveDataToXML fills with one JSON entry
     * per saved username; order follows the map from getAll, not save order.
     */
    public ArrayList<String> getSavedUserNames() {
        // data/data/package/shared_prefs

        // 该对象只能获取自己创建的sharedPreferences.xml的内容
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        ArrayList<String> accounts = new ArrayList<String>();
        Map<String, ?> values = sharedPreferences.getAll();
        Set<? extends Entry<String, ?>> entries = values.entrySet();
        for (Entry entry : entries) {
            String name = (String) entry.getKey();
            accounts.add(name);
        }
        return accounts;
    }

    public static String getCurrentName(Context context) {
        // Reads the autoname file, which nothing in this class writes; the result is the empty
        // string when no name is stored.
        SharedPreferences userinfo = context.getSharedPreferences("autoname", Context.MODE_PRIVATE);
        String username = "";
        if (userinfo != null) {
            username = userinfo.getString("autoname", "");
        }
        return username;
    }

    /**
     * 将（userid，username）保存至 XML
     */
    public void saveUsernameByid(User user) {
        // Keys the entry by the given user's id but stores the username of the user held by
        // UserDeclare, so the two values come from different objects.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userid", Context.MODE_PRIVATE);
        String username = UserDeclare.getUser(context).getUsername();
        // Nothing is written when UserDeclare's user has no username.
        if (username == null) {
            return;
        }
        String userId = user.getUserid();
        Editor editor = sharedPreferences.edit();
        editor.putString(userId, username);
        editor.commit();
    }

    /**
     * 将用户信息保存至 XML
     */
    public void saveDataToXML(JSONObject data, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // Invalid input returns before any write, leaving the file unchanged even though an editor
        // was opened.
        if (data == null || name == null || name.equals("")) {
            return;
        }
        Map<String, ?> values = sharedPreferences.getAll();
        if (values == null) {
            return;
        }

        Set<? extends Entry<String, ?>> entries = values.entrySet();
        // Every existing entry is written back as a String before the new one is added. For
        // example, a file holding a and b that saves a again keeps b and replaces a's JSON.
        for (Entry entry : entries) {
            editor.putString((String) entry.getKey(), (String) entry.getValue());
        }
        editor.putString(name, data.toString());
        Print.out("保存了用户 " + name);
        editor.commit();
    }
    /************************* 一键注册 *****************************/

    public JSONObject quickLogin() {
        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        try {
            String loginUrl = properties.getProperties(context, "register_quick_url");
            HashMap<String, Object> param = UserManager.addCommon(context);
            param.put("sign", SignUtils.getSign(context, param));

            Print.out("登录接口（一键注册）:" + loginUrl);
            InputStream is = HttpUtils.postByHttp(context, "autoRegist", loginUrl, setGAID(param));
            JSONObject json = new JSONObject(StreamUtils.read(is));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null user leaves the stored user JSON as it was but still rewrites the binding flag.
     */
    public void saveQuickLoginData(String user, boolean isBindingUser) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(QUICK_LOGIN_PATH, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        if (user != null) {
            editor.putString(QUICK_LOGIN_KEY, user);
        }
        editor.putBoolean(QUICK_LOGIN_BINDING_KEY, isBindingUser);
        editor.commit();
    }

    public HashMap<String, Object> getQuickLoginData() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(QUICK_LOGIN_PATH, Context.MODE_PRIVATE);
        // Defaults are an empty string and false, so the returned map always holds both keys, even
        // before anything was saved.
        String user = sharedPreferences.getString(QUICK_LOGIN_KEY, "");
        boolean isBinding = sharedPreferences.getBoolean(QUICK_LOGIN_BINDING_KEY, false);
        HashMap<String, Object> data = new HashMap<>();
        data.put(QUICK_LOGIN_KEY, user);
        data.put(QUICK_LOGIN_BINDING_KEY, isBinding);
        return data;
    }


    /************************* 公共数据 *****************************/

    public static HashMap<String, Object> addCommon(Context context) {
        HashMap<String, Object> param = new HashMap<String, Object>();

        // The offset is added to the local clock in seconds. For example 12,345,678 ms locally
        // gives 12,345 s, and an offset of -3 yields a timestamp of 12,342; a zero offset leaves
        // the local time.
        long timeDifference = WebUtil.getAPISystemTime(context);
        long time = System.currentTimeMillis() / 1000;
        time = timeDifference == 0 ? time : time + timeDifference;

        param.put("mobile", "android");
        param.put("phoneid", PhoneIdUtils.getOnlyId(context));
        // Stored as text; autoLogin overwrites this key with the saved login time.
        param.put("timestamp", time + "");
        // Both game identifiers come from string resources looked up by name through RHelper.
        param.put("pvc", context.getString(RHelper.getStringResIDByName(context, "com_7725_pvc")));
        param.put("game", context.getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolGame")));
        Print.out("游戏名：" + context.getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolGame")));

        return param;
    }

    /*************** 设置游戏自定义服务器 ****************/
    static void setServer(Context context) {
        // Runs on the thread started by the public overload; the response is discarded, and the
        // alive message is sent only if the post call returns without throwing.
        String setServerUrl = new PropertiesUtils().getProperties(context, "setServer_url");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.putAll(UserManager.addCommon(context));
        param.put("username", UserManager.getCurrentName(context));
        // Login time and server id come from UserDeclare's user, which the public overload has
        // just updated.
        param.put("logintime", UserDeclare.getUser(context).getLogintime());
        param.put("serverid", UserDeclare.getUser(context).getServerid());
        param.put("sign", SignUtils.getSign(context, param));
        try {
            HttpUtils.postByHttp(context, "setServer", setServerUrl, param);
            HeartManager.getHeartManager(context).sendMessage("alive", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument form with an empty notice URL.
     */
    public static void setServer(final Context context, String name) {
        setServer(context, name, "");
    }

    @SuppressWarnings("all")
    public static void setServer(final Context context, String name, String url) {
        // Unlike the instance methods, this shows the toast directly on the calling thread.
        if (!CheckNetUtils.isNetworkConnected(context)) {
            Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_net")));
            return;
        }
        if (name == null) {
            return;
        }
        // Nothing is stored or sent unless UserDeclare reports a logged-in user.
        if (!UserDeclare.isLogin(context)) {
            return;
        }

        // Saves the server id through UserDeclare and on the in-memory user, whose notice URL
        // bindingQuickLoginData and bindingAccount later send as notice_uri.
        UserDeclare.setServerid(context, name);
        UserDeclare.getUser(context).setServerid(name);
        UserDeclare.getUser(context).setNoticeUrl(url);

        // The post runs on a new thread, so this returns before the request finishes and callers
        // get no result.
        new Thread(new Runnable() {

            @Override
            public void run() {
                setServer(context);
            }
        }).start();

    }

    /*************** 设置游戏自定义角色 ****************/

    static void setRole(Context context) {
        // Mirrors the server variant, sending role id and role name instead of the server id.
        String setRoleUrl = new PropertiesUtils().getProperties(context, "setRole_url");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.putAll(UserManager.addCommon(context));
        param.put("username", UserManager.getCurrentName(context));
        param.put("logintime", UserDeclare.getUser(context).getLogintime());
        param.put("roleid", UserDeclare.getUser(context).getRoleid());
        param.put("rolename", UserDeclare.getUser(context).getRolename());
        param.put("sign", SignUtils.getSign(context, param));
        try {
            HttpUtils.postByHttp(context, "setRole", setRoleUrl, param);
            HeartManager.getHeartManager(context).sendMessage("alive", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * name becomes the role id and vip the role name. Both are saved through UserDeclare and on
     * its in-memory user before the background post.
     */
    public static void setRole(final Context context, String name, String vip) {
        if (!CheckNetUtils.isNetworkConnected(context)) {
            Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_net")));
            return;
        }

        if (!UserDeclare.isLogin(context)) {
            return;
        }
        // 保存至xml
        UserDeclare.setRole(context, vip);
        UserDeclare.setRoleID(context, name);
        UserDeclare.getUser(context).setRoleid(name);
        UserDeclare.getUser(context).setRolename(vip);

        new Thread(new Runnable() {
            @Override
            public void run() {
                setRole(context);
            }
        }).start();

    }

    public User getUser(Context context, String username) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);

            // An unknown username yields the empty default and therefore null.
            String json = sharedPreferences.getString(username, "");
            Print.out("根据名" + username + "本地獲取getUser");

            if (json.equals("")) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            User user = null;

            if (object != null) {
                user = parseJSON(object);
            }
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null only for a null object; a parse error still returns the User with whatever
     * fields were set before the error.
     */
    public User parseJSON(JSONObject object) {
        User user = null;

        if (object != null) {
            user = new User();
            try {
                parseUser(object, user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return user;
    }

    public User parseJSON(String json) {
        User user = null;

        // Text that is not valid JSON gives an empty User rather than null.
        if (json != null) {
            user = new User();
            try {
                JSONObject object = new JSONObject(json);
                parseUser(object, user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    private void parseUser(JSONObject jsonObject, User user) throws JSONException {

        // The top-level a, message and code are always copied; absent keys become an empty string
        // or 0 through the opt getters.
        user.setA(jsonObject.optString("a"));
        user.setMessage(jsonObject.optString("message"));
        user.setCode(jsonObject.optInt("code"));

        // data is fetched as text, so a nested object arrives as its JSON string and is parsed
        // again below. A missing or empty data leaves only the three top-level fields set.
        String data = jsonObject.optString("data");
        if (data == null || data.equals("")) {
            return;
        }

        // A data value that is not a JSON object throws here, and both parseJSON overloads catch
        // it.
        JSONObject object = new JSONObject(data);

        user.setAccesstoken(object.optString("accesstoken"));
        user.setAccount_status(object.optInt("account_status"));
        user.setChannel(object.optString("channel"));
        user.setLogintime(object.optString("logintime"));
        user.setNickname(object.optString("nickname"));
        user.setOpenuid(object.optString("openuid"));
        user.setPassword(object.optString("password"));
        user.setRoleid(object.optString("roleid"));
        user.setRolename(object.optString("rolename"));
        user.setServerid(object.optString("serverid"));
        user.setSex(object.optString("sex"));
        user.setSign(object.optString("sign"));
        user.setUserid(object.optString("userid"));
        user.setUsername(object.optString("username"));
        user.setBind_username(object.optString("bind_username"));
        user.setGame(object.optString("game"));
        user.setIsBind(object.optString("is_bind"));
    }

    /**
     * 获得 add 用户sdk 所需要的参数
     *
     * @return
     */
    public HashMap<String, Object> getUserParams() {
        // The access token, nickname and login time come from UserDeclare's in-memory user, while
        // the username prefers the copy saved under the current name.
        User user = UserDeclare.getUser(context);

        HashMap<String, Object> params = new HashMap<String, Object>();
        String username = getCurrentName(context);
        // Falls back to the raw saved name when no JSON was stored under it.
        User olduser = getUser(context, username);
        if (olduser != null) {
            Print.out("user.getUsername(): " + olduser.getUsername());
            params.put("username", olduser.getUsername());
        } else {
            params.put("username", username);
        }

        params.put("accesstoken", user.getAccesstoken());
        params.put("nickname", user.getNickname());
        params.put("timestamp", user.getLogintime());

        return params;
    }

    /** 绑定账号 */

    /**
     * 绑定账号先检测账号密码  是否正确
     *
     * @param username
     * @param password
     * @param token
     * @return
     */
    public JSONObject bindingCheck(String username, String password, String token) {
        // No connectivity check is made here; the token travels under the email key.
        String urlHttp = new PropertiesUtils().getProperties(context, "bindingCheck_url");

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.putAll(UserManager.addCommon(context));
        param.put("username", username);
        param.put("password", password);
        param.put("email", token);
        param.put("sign", SignUtils.getSign(context, param));
        try {
            InputStream is = HttpUtils.postByHttp(context, "bindingCheck", urlHttp, param);
            JSONObject object = new JSONObject(WebUtil.read(is));
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 绑定账号至一键注册账号
     *
     * @param username
     * @param password
     * @param accessToken
     * @param oldUsername
     * @return
     */
    public JSONObject bindingQuickLoginData(String username, String password, String accessToken, String oldUsername) {
        // Sends the new account together with the quick-registered oldusername and the notice URL
        // set by setServer; accessToken travels under email.
        String urlHttp = new PropertiesUtils().getProperties(context, "binding_url");

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.putAll(UserManager.addCommon(context));
        param.put("username", username);
        param.put("password", password);
        param.put("email", accessToken);
        param.put("oldusername", oldUsername);
        param.put("notice_uri",UserDeclare.getUser(context).getNoticeUrl());
        param.put("sign", SignUtils.getSign(context, param));
        try {
            InputStream is = HttpUtils.postByHttp(context, "bindingAutoRegs", urlHttp, param);
            JSONObject object = new JSONObject(WebUtil.read(is));
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 绑定账号
     *
     * @param username
     * @param password
     * @param openuid
     * @param oldUsername
     * @return
     */
    public JSONObject bindingAccount(String username, String password, String openuid, String oldUsername) {
        // Same shape as bindingQuickLoginData but posts to binding_account_url, with openuid
        // placed under email.
        String urlHttp = new PropertiesUtils().getProperties(context, "binding_account_url");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.putAll(UserManager.addCommon(context));
        param.put("username", username);
        param.put("password", password);
        param.put("email", openuid);
        param.put("oldusername", oldUsername);
        param.put("notice_uri",UserDeclare.getUser(context).getNoticeUrl());
        param.put("sign", SignUtils.getSign(context, param));
        try {
            InputStream is = HttpUtils.postByHttp(context, "bindingAccount", urlHttp, param);
            String json = WebUtil.read(is);
            Print.out("json ; " + json);
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 心跳接口
     *
     * @param note
     *            心跳上报的数据
     */
    public void heartbeatReporting(Note note) {
        // note must be non-null, since its getters run before the try; the response is only
        // printed and nothing is returned.
        String urlHttp = new PropertiesUtils().getProperties(context, "heartbeatReporting_url");

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.putAll(UserManager.addCommon(context));
        param.put("username", note.getUsername());
        param.put("server", note.getServer());
        param.put("role", note.getRole());
        param.put("roleid", note.getRoleid());
        param.put("phonebrand", note.getPhonebrand());
        param.put("version", note.getVersion());
        param.put("resolution", note.getResolution());
        // The note's state is sent under the status key.
        param.put("status", note.getState());
        param.put("accesstoken", note.getAccesstoken());
        param.put("sign", SignUtils.getSign(context, param));
        try {
            InputStream is = HttpUtils.postByHttp(context, "heartbeatReporting", urlHttp, param);
            String json = WebUtil.read(is);
            Print.out(json != null ? json.toString() : "null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************** 获取服务器运行参数 ****************/
    public String getSdkRuntimeConf() {
        // Returns the raw response text so it can be handed to parseCof, whose stored values
        // getConfByKey then reads.
        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        String urlHttp = new PropertiesUtils().getProperties(context, "getSdkRuntimeConf_url");

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.putAll(UserManager.addCommon(context));
        param.put("sign", SignUtils.getSign(context, param));
        try {
            Print.out("getSdkRuntimeConf接口: " + urlHttp);
            InputStream is = HttpUtils.postByHttp(context, "getSdkRuntimeConf", urlHttp, param);
            String json = WebUtil.read(is);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*************** 解析运行参数 ****************/
    /**
     * 解析运行参数
     *
     * @param json
     */
    public void parseCof(String json) {
        // Empty or null input writes nothing.
        if (json == null || json.equals("")) {
            return;
        }
        Print.out("parseCof:");
        Print.out(json);
        SharedPreferences sharedPreferences = context.getSharedPreferences("cof", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        JSONObject data = null;
        JSONObject jsonObject = null;
        String sessionId = "";
        String timestamp = "";
        String heartbeatFrequency = "";
        String fbSite="";
        String visibleFloat="";
        try {
            jsonObject = new JSONObject(json);
            // data must exist; a missing key throws before any put, and the finally block commits
            // an empty edit.
            data = new JSONObject(jsonObject.getString("data"));
            sessionId = data.optString("session_id");
            timestamp = data.optString("timestamp");
            fbSite= data.optString("fb_site");
            // visible_float defaults to 0 when absent, and fb_site, visible_float and clockData
            // are written even when empty, replacing earlier values.
            visibleFloat=data.optString("visible_float","0");
            heartbeatFrequency = data.optString("heartbeat_frequency");

            editor.putString("fb_site",fbSite);
            editor.putString("visible_float",visibleFloat);
            editor.putString("clockData", data.optString("clockData"));

            // session_id and heartbeat_frequency are kept only when present, so an empty reply
            // leaves the previous ones in place.
            if (sessionId != null && !sessionId.equals("")) {
                editor.putString("session_id", sessionId);
            }
            // Stores the server timestamp minus local seconds as lag. For example a server value
            // of 1005 against a local 1000 stores 5; a literal null string is skipped.
            if (timestamp != null && !timestamp.equals("") && !"null".equals(timestamp)) {
                long lag = Long.valueOf(timestamp) - System.currentTimeMillis()
                        / 1000;
                editor.putLong("lag", lag);
            }
            if (heartbeatFrequency != null && !heartbeatFrequency.equals("")) {
                editor.putString("heartbeat_frequency", heartbeatFrequency);
            }

            String push_adv = data.optString("push_adv");
            if (push_adv != null && !"".equals(push_adv)) {
                // Each entry writes the same two keys, so the last entry with a non-null image or
                // android_link wins.
                JSONArray array = new JSONArray(push_adv);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    if (!o.isNull("image")) {
                        editor.putString("image", o.optString("image"));
                    }
                    if (!o.isNull("android_link")) {
                        editor.putString("android_link", o.optString("android_link"));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Commits whatever was put before any JSON error, so a partly read reply still saves
            // its earlier fields.
            editor.commit();
        }


    }

    /*************** 获取运行参数 ****************/
    public String getConfByKey(String key) {
        // Only string values are read here; keys parseCof never stored return the empty string,
        // and lag is stored as a long.
        SharedPreferences sp = context.getSharedPreferences("cof", Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        return value;
    }

    /*************** 获取充值记录 ****************/
    public ArrayList<HashMap<String, Object>> getDepositsRecord() {
        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        ArrayList<HashMap<String, Object>> deposits_list = new ArrayList<HashMap<String, Object>>();

        try {
            String urlString = properties.getProperties(context, "deposits_url");
            HashMap<String, Object> param = UserManager.addCommon(context);
            param.put("username", getCurrentName(context));
            param.put("sign", SignUtils.getSign(context, param));

            InputStream is = HttpUtils.postByHttp(context, "payRecord", urlString, param);
            String json = StreamUtils.read(is);
            // An empty body returns null, while an empty data value returns an empty list, so
            // callers can tell no reply from no records.
            if (json == null || json.equals("")) {
                return null;
            };
            JSONObject object = new JSONObject(json);

            // 无充值记录时返回空列表
            String dataString = object.optString(
                    "data", "");
            if (dataString.equals("[]")||dataString.equals("")) {
                return deposits_list;
            }

            JSONArray array = object.getJSONArray("data");

            int length = array.length();
            // Each record is copied into a map with deposit_record_ keys, using empty strings for
            // missing fields. For example game g with gold 10 gives those two and empty way, money
            // and time.
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                HashMap<String, Object> deposits = new HashMap<String, Object>();
                deposits.put("deposit_record_game",
                        jsonObject.optString("game", ""));
                deposits.put("deposit_record_way",
                        jsonObject.optString("paycode", ""));
                deposits.put("deposit_record_gold",
                        jsonObject.optString("gold", ""));
                deposits.put("deposit_record_money",
                        jsonObject.optString("money", ""));
                deposits.put("deposit_record_time",
                        jsonObject.optString("time", ""));
                deposits_list.add(deposits);
            }

        } catch (Exception e) {
            // An error mid-loop falls through to return the records gathered so far.
            e.printStackTrace();
        }
        return deposits_list;
    }

    /**
     * 游戏sdk稳定性之捕捉接口
     *
     * @param error
     * @return
     */
    public String networkerror(NetworkError error) {
        if (!CheckNetUtils.isNetworkConnected(context)) {
            if (mHandler != null) {
                mHandler.post(runnable);
            }
            return null;
        }
        String urlHttp = new PropertiesUtils().getProperties(context, "networkerror_url");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.putAll(UserManager.addCommon(context));
        // The four fields are read directly from the error object's fields, and the raw response
        // text is returned.
        param.put("time", error.ntime);
        param.put("action", error.naction);
        param.put("code", error.ncode);
        param.put("status", error.nstatus);
        param.put("sign", SignUtils.getSign(context, param));
        try {
            InputStream is = HttpUtils.postByHttp(context, "catchNetworkError", urlHttp, param);
            String json = WebUtil.read(is);
            Print.out(json != null ? json.toString() : "null");
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private HashMap<String, Object> setGAID(HashMap<String, Object> param) {
        // Mutates and returns the same map; IDFA is always sent empty.
        param.put("GAID", PhoneIdUtils.getAdverId(context));
        param.put("IDFA", "");
        return param;
    }

    public static boolean isEnableThirdPartyPayment() {
        return enableThirdPayment;
    }

    public static void setEnableThirdPartyPayment(boolean enableThirdPartyPayment) {
        UserManager.enableThirdPayment = enableThirdPartyPayment;
    }
}
