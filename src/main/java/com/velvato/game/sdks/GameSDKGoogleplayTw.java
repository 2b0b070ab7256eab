/*
 * Bridges a Unity game to a mobile game SDK. Unity calls the overridden GameSDKInterface methods,
 * and most of them move onto the activity's UI thread, parse a JSON string and pass values to
 * P7725SDK, LoginProActivity, DepositsActivity, the Facebook and LINE share activities or
 * UserManager. Results go back to Unity through UnityPlayer.UnitySendMessage to the "driver"
 * object or through HaoyueUtils helpers. A successful login stores the returned User in a static
 * field that CheckNeedBind reads later. Lifecycle methods forward to P7725SDK, and stop works with
 * onWindowFocusChanged to reopen login after a login screen was killed.
 */
package com.velvato.game.sdks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.solvemex.gamesdk.CustomerServiceActivity;
import com.solvemex.gamesdk.DepositsActivity;
import com.solvemex.gamesdk.ExitActivity;
import com.solvemex.gamesdk.IExitEventsListener;
import com.solvemex.gamesdk.ITopSDKEventsListener;
import com.solvemex.gamesdk.LoginActivity;
import com.solvemex.gamesdk.LoginProActivity;
import com.solvemex.gamesdk.P7725SDK;
import com.solvemex.gamesdk.ShareByFacebookActivity;
import com.solvemex.gamesdk.ShareByLINEActivity;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.UserManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKGoogleplayTw extends GameSDKInterface {
    private final String TAG = "Unity";
    /**
     * Read once when the instance is created, so GameActivity.This must already be set by then,
     * because every method dereferences this field.
     */
    private Activity activity = GameActivity.This;
    /**
     * Request codes for LoginProActivity.login and ShareByFacebookActivity.show. The invite flows
     * pass the literal codes 103 and 11 instead of named constants.
     */
    private final int LOGIN_CODE = 100;
    private final int FB_CODE = 101;
    /**
     * Written by pay together with orderId and then only logged. payFeedback declares its own
     * local amount, which shadows this field.
     */
    private int amount;
    /**
     * Set by stop when it kills a live login screen, and read and cleared by onWindowFocusChanged,
     * which then restarts login.
     */
    private boolean startAutoLogin = false;
    private String orderId = "";
    /**
     * Static, so it is shared by all instances. Each login callback overwrites it, even with null
     * when the Intent has no "user" extra, and CheckNeedBind reads it.
     */
    static User user;

    @Override
    public void init() {
        showLog("---init---");
        showLog("初始化成功");
        // Reports success to Unity at once without calling the SDK. The SDK itself is set up in
        // init2 through P7725SDK.onCreate.
        UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "1_success");
    }

    @Override
    public void init2(final Bundle savedInstanceState) {
        showLog("---OnCreate---");
        // The SDK call is posted to the UI thread, so it runs after init2 returns rather than
        // inside it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLog("---OnCreate111---");
                P7725SDK.onCreate(activity);
                showLog("---OnCreate222---");
            }
        });
    }

    @Override
    public void login() {
        showLog("---login---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginProActivity.login(LOGIN_CODE, new ITopSDKEventsListener() {

                    @Override
                    public void onEventDispatch(int requestCode, Intent data) {
                        // The SDK delivers the logged-in user as a serializable "user" extra. When
                        // it is missing, user becomes null and Unity is not told anything.
                        user = (User) data.getSerializableExtra("user");
                        if (user != null) {
                            String userID = user.getUserid();
                            String openUID = user.getOpenuid();
                            String nickName = user.getNickname();
                            String sex = user.getSex();
                            String loginTime = user.getLogintime();
                            String token = user.getSign();
                            showLog("登录成功->userId:" + userID + ",openUid:" + openUID + ",nickName:" + nickName + ",sex:" + sex + ",loginTime:" + loginTime);
                            // The SDK's sign value is passed as the token, placed after the user
                            // id and before the open uid.
                            HaoyueUtils.unitySendLoginInfo(userID, token, openUID, nickName, sex, loginTime);
                        }
                    }
                }, activity);
            }
        });
    }

    @Override
    public void logout() {
        showLog("---logout---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logout makes no SDK call. It only asks Unity to show its own login view with the
                // argument "other".
                UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "other");
            }
        });
    }

    @Override
    public void extFunc(final String functionName, final String info) {
        showLog("---extFunc---type=" + functionName + "---data=" + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When info is empty, json stays null, so only branches that never read json
                    // can run with empty info.
                    JSONObject json = null;
                    if (!info.equals("")) {
                        json = new JSONObject(info);
                    }
                    // Dispatch uses exact, case-sensitive names, and an unknown name does nothing.
                    if (functionName.equals("fbshare")) {
                        Log.e("Unity", "fbshare start");
                        String url = json.getString("toUrl");
                        showLog("FBurl:" + url);
                        ShareByFacebookActivity.show(GameActivity.This, FB_CODE, url, new ShareByFacebookActivity.IFacebookShareResultListener() {
                            @Override
                            public void onClickListener(int requestCode, int stateCode) {
                                showLog("fbshare result:" + stateCode);
                                // Only state code 200 is forwarded to Unity as a share success.
                                // Any other code is only logged.
                                if (stateCode == 200) {
                                    sendFacebookResult("success");
                                }
                            }
                        });
                    } else if (functionName.equals("getInvitableFriends")) {
                        ShareByFacebookActivity.showInvateView(GameActivity.This, 103, new ShareByFacebookActivity.IFacebookInviteResultListener() {
                                    @Override
                                    public void onClickListener(int requestCode, int stateCode, List<String> invitableFriends) {
                                        // 103 matches the request code passed to showInvateView
                                        // above. Failures and other codes send nothing to Unity.
                                        if (requestCode == 103 && stateCode == 200) {
                                            try {
                                                // For example, ["a","b","c"] becomes "a#@$b#@$c",
                                                // which Unity receives as the FacebookInviteResult
                                                // payload.
                                                String ids = listToString(invitableFriends);
                                                showLog("邀请成功->ids:" + ids);
                                                UnityPlayer.UnitySendMessage("driver", "FacebookInviteResult", ids);
                                            } catch (Exception e) {
                                                Log.d("getInvitableFriends", "enterScene excetion:" + e.getMessage());
                                            }
                                        }
                                    }
                                }
                        );
                    } else if (functionName.equals("fb_invite_friends")) {
                        // Builds a path of the form <external
                        // storage>/Android/data/<package>/files/fb_to_invite_friend_list.txt and
                        // reads the friend ids to invite from that file.
                        String filePath = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data" + File.separator + GameActivity.This.getPackageName() + File.separator + "files" + File.separator + "fb_to_invite_friend_list.txt";
                        String to = HaoyueUtils.readStringFromFile(filePath);
                        showLog("根據好友ID邀請好友:" + to);
                        ShareByFacebookActivity.inviteFriends(GameActivity.This, 11, to, new ShareByFacebookActivity.IFacebookInviteFriendsResultListener() {
                            @Override
                            public void onCompleted(int i, String s) {
                                showLog("fb_invite_friends complete" + i + "," + s);
                                // Only the exact string "success" sends FacebookInviteResult.
                                // Unlike getInvitableFriends, the payload here is an empty string.
                                if (s.equals("success")) {
                                    UnityPlayer.UnitySendMessage("driver", "FacebookInviteResult", "");
                                }
                            }
                        });
                    } else if (functionName.equals("lineshare")) {
                        // The check comes before json is read, so a missing LINE app only shows a
                        // tip.
                        if (ShareByLINEActivity.checkLineInstalled(activity)) {
                            String content = json.getString("content");
                            ShareByLINEActivity.shareText(GameActivity.This, content);
                        } else {
                            HaoyueUtils.showTip("安裝了LINE才能進行分享");
                        }
                    } else if (functionName.equals("CustomerService")) {
                        CustomerServiceActivity.customer(activity);
                    } else if (functionName.equals("bind")) {
                        // The bind account comes from the same "content" key that lineshare uses.
                        String account = json.getString("content");
                        Log.e("Unity", "content:" + account);
                        P7725SDK.showBindingView(GameActivity.This, account);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pay(final String data) {
        showLog("---pay---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every key read below is required. A missing or mistyped key throws
                    // JSONException, which is logged in the catch, and no payment starts.
                    JSONObject json = new JSONObject(data);
                    showLog("json:" + json.toString());
                    String productId;
                    String roleId;
                    String roleName;
                    int roleLevel;
                    String serverId;
                    String serverName;
                    String extParam = "Default";
                    String extra = "";
                    productId = json.getString("goodsCode");
                    orderId = json.getString("orderId");
                    amount = json.getInt("amount");
                    roleId = json.getString("roleId");
                    roleName = json.getString("roleName");
                    String productName = json.getString("productName");
                    roleLevel = json.getInt("roleLevel");
                    serverId = json.getString("serverId");
                    serverName = json.getString("serverName");
                    // The SDK type from GameSDKManager becomes extParam, replacing the "Default"
                    // starting value.
                    String extInfo1 = GameSDKManager.getSDKType();
                    String extInfo3 = json.getString("extInfo3");
                    String extInfo2 = json.getString("extInfo2");
                    // extra is a small JSON object holding only payment_flag. For example,
                    // extInfo3 "card" gives {"payment_flag":"card"}.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("payment_flag", extInfo3);
                    extra = jsonObject.toString();
                    extParam = extInfo1;
                    Log.e("Unity", "支付参数->productId:" + productId + ",order:" + orderId + ",amount:" + amount + ",roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",serverId:" + serverId + ",serverName:" + serverName + ",extParam:" + extParam + ",extra：" + extra + ",extInfo2:" + extInfo2 + ",extInfo3:" + extInfo3);
                    showLog("普通品项");
                    // Only extParam and extra reach DepositsActivity.pay. The product, order,
                    // amount and role fields are read, so they must be present, but they are only
                    // logged.
                    DepositsActivity.pay(activity, extParam, extra);
                } catch (JSONException e) {
                    Log.e("Unity", "支付数据解析异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void payFeedback(final String data) {
        showLog("---payFeedback---" + data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(data);
                    // Purchases are reported in TWD as half the diamond count, using integer
                    // division. For example, diam 301 gives amount 150 and is sent as "150".
                    int diam = json.getInt("diam");
                    String currency = "TWD";
                    int amount = diam / 2;
                    showLog("payFeedback->currency:" + currency + ",amount:" + amount);
                    P7725SDK.onPurchase(GameActivity.This, currency, String.valueOf(amount));
                    Log.e("Unity", "充值成功上报->data:" + data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void createRole(final String data) {
        showLog("---createRole---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only roleName is read and forwarded. Other keys in data are ignored.
                    JSONObject jsonObject = new JSONObject(data);
                    String roleName = jsonObject.getString("roleName");
                    showLog("createRole->roleName:" + roleName);
                    P7725SDK.createRole(roleName);
                } catch (JSONException e) {
                    Log.e("Unity", "创建角色异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void enterScene(final String info) {
        showLog("---enterScene---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // level, serverId and diamond must be JSON numbers, and any missing key aborts
                    // the whole call. Only roleId, roleName and serverId reach UserManager. The
                    // rest are only logged.
                    JSONObject jsonObject = new JSONObject(info);
                    String roleId = jsonObject.getString("roleId");
                    String roleName = jsonObject.getString("roleName");
                    int roleLevel = jsonObject.getInt("level");
                    int serverId = jsonObject.getInt("serverId");
                    String serverName = jsonObject.getString("serverName");
                    int diamond = jsonObject.getInt("diamond");
                    String guildName = jsonObject.getString("guildName");
                    showLog("enterScene->roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",serverId:" + serverId + ",serverName:" + serverName + ",diamond:" + diamond + ",guildName:" + guildName);
                    // serverId is turned back into a string and registered with a fixed bind
                    // endpoint before the role is set.
                    UserManager.setServer(activity, String.valueOf(serverId), "http://h3-gateway.example/api/tw/bind_user.php");
                    UserManager.setRole(activity, roleId, roleName);
                } catch (JSONException e) {
                    Log.e("Unity", "进入游戏异常->data:" + info);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void roleUpgrade(final String info) {
        showLog("---roleUpgrade---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String roleId = jsonObject.getString("roleId");
                    String roleName = jsonObject.getString("roleName");
                    int roleLevel = jsonObject.getInt("level");
                    int serverId = jsonObject.getInt("serverId");
                    String serverName = jsonObject.getString("serverName");
                    int diamond = jsonObject.getInt("diamond");
                    String guildName = jsonObject.getString("guildName");
                    showLog("roleUpgrade->roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",serverId:" + serverId + ",serverName:" + serverName + ",diamond:" + diamond + ",guildName:" + guildName);
                    // Events fire only at these exact levels, each with an empty parameter map. A
                    // jump from 25 to 27, for example, sends no Lv26 event.
                    if (roleLevel == 26) {
                        P7725SDK.trackEvent("Lv26", new HashMap<>());
                    } else if (roleLevel == 44) {
                        P7725SDK.trackEvent("Lv44", new HashMap<>());
                    } else if (roleLevel == 67) {
                        P7725SDK.trackEvent("Lv67", new HashMap<>());
                    } else if (roleLevel == 101) {
                        P7725SDK.trackEvent("Lv101", new HashMap<>());
                    }
                } catch (JSONException e) {
                    Log.e("Unity", "角色升级异常->data:" + info);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void start() {
        // The lifecycle forwards run on the calling thread, without the UI-thread hop the other
        // methods use.
        P7725SDK.onStart(activity);
    }

    @Override
    public void resume() {
        P7725SDK.onResume(activity);
    }

    @Override
    public void pause() {
        P7725SDK.onPause(activity);
    }

    @Override
    public void stop() {
        P7725SDK.onStop(activity);
        showLog("onPause_isAlive:" + (LoginProActivity.isAlive()) + "," + (LoginActivity.isAlive()));
        // A login screen left open while the game stops is killed, and the flag ensures login is
        // shown again once the window regains focus.
        if (LoginActivity.isAlive()) {
            LoginActivity.kill();
            startAutoLogin = true;
        }
        if (LoginProActivity.isAlive()) {
            LoginProActivity.kill();
            startAutoLogin = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        showLog("onWindowFocusChanged:" + startAutoLogin);
        // The flag is cleared right after scheduling, so later focus changes do not queue more
        // logins. The task runs 100 ms later on the Timer's own thread and cancels the timer.
        // login itself posts to the UI thread.
        if (focused && startAutoLogin == true) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   showLog("relogin3");
                                   timer.cancel();
                                   login();
                               }
                           },
                    100);
            startAutoLogin = false;
        }
    }

    @Override
    public void destroy() {
        P7725SDK.onDestroy(activity);
    }

    @Override
    public void backPressed() {
        P7725SDK.onBackPressed(activity);
    }

    @Override
    public void quitGame(final String jsonstr) {
        showLog("---quitGame---");
        // jsonstr is not used. The activity finishes only when the SDK's exit dialog calls back
        // with a confirmed exit.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExitActivity.exit(GameActivity.This, new IExitEventsListener() {
                    @Override
                    public void onExitEventDispatch() {
                        showLog("确认退出游戏");
                        GameActivity.This.finish();
                    }
                });
            }
        });
    }

    /**
     * Static helper that returns the package name of the current GameActivity.
     */
    public static String PackName() {
        return GameActivity.This.getPackageName();
    }

    public static String CheckNeedBind() {
        // Without a user from an earlier login callback this is "false". Returns "true" when
        // either the quick bind or the Facebook bind status is true.
        if (user == null) {
            return "false";
        }
        if (user.getIsQuickBindStatus(GameActivity.This)) {
            return "true";
        } else {
            if (user.getIsFacebookBindStatus(GameActivity.This)) {
                return "true";
            }
        }
        return "false";
    }

    /**
     * Wraps the result as {"status":result}, so fbshare success reaches Unity as
     * {"status":"success"}. Any Throwable is caught and logged to Unity rather than rethrown.
     */
    private void sendFacebookResult(String result) {
        try {
            JSONObject object = new JSONObject();
            object.put("status", result);
            showLog("share result:" + object.toString());
            HaoyueUtils.sendU3dMessage("FacebookShareResult", object.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            HaoyueUtils.logUnity(e.getMessage());
        }
    }

    // Joins the ids with "#@$" as separator
    private static String listToString(List<String> invitableFriends) {
        // A null list returns null, and an empty list returns an empty string.
        if (invitableFriends == null) return null;
        Iterator<String> iterator = invitableFriends.iterator();
        boolean isFirst = true;
        StringBuilder result = new StringBuilder();
        while (iterator.hasNext()) {
            if (isFirst) {
                isFirst = false;
            } else {
                result.append("#@$");
            }
            String id = iterator.next();
            result.append(id);
        }
        return result.toString();
    }

    private void showLog(String msg) {
        // Every log uses the "Unity" tag at debug level.
        Log.d(TAG, msg);
    }
}
