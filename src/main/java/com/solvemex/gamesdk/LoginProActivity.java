/*
 * Shows the SDK login screen with three ways in: Facebook, the account login screen and quick
 * login. Each way is blocked until the agreement flag ACTION_AGREE_PRIVACY in the FloatAdsManager
 * preferences is true. Facebook login goes through the library's CallbackManager, then two Graph
 * requests (business ids, then /me), then SubmitRunnable on a worker thread. Account and quick
 * logins call UserManager on worker threads and pass the JSON to loginResult. Worker results reach
 * LoginHandler as Messages on the main thread, where code 1 reports the user to the static
 * lastCallBack and closes the screen. Callers start it through the static login method, which sets
 * resultCode and lastCallBack first.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.HeartManager;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.ImageLoader;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.PrivacyDialog;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.Toasts;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProActivity extends Activity {

    /**
     * Set true once the account button has handed off to LoginActivity; after that the Facebook
     * and account buttons ignore clicks.
     */
    boolean is7725 = false;
    /**
     * True while a Facebook open-login runs; set in updateView, cleared by every LoginHandler
     * message and by a successful cancel from the dialog's back handler.
     */
    boolean isLogining = false;
    /**
     * setupView overwrites this default from a string resource.
     */
    boolean isEnable7725Login = true;//是否展示7725登陆方式
    /**
     * Static, so it outlives any one instance: the privacy dialog opens by itself at most once per
     * process, even if the activity is created again.
     */
    private static boolean isShow;

    private String fbName;
    private LoginHandler mHandler;
    private ProgressDialog dialog;
    private CallbackManager callbackManager;

    /**
     * The pending /me Graph request; non-null from its start until it completes or is cancelled
     * from the dialog.
     */
    private GraphRequestAsyncTask task;

    private Button btn_to_fblogin;// facebook登陆
    private Button btn_to_login;//普通登陆
    private Button btn_to_quick_login;//快速登陆

    /**
     * True from init until onDestroy.
     */
    public static boolean isActivity;
    private PrivacyDialog mPrivacyDialog;
    /**
     * Holds ACTION_AGREE_PRIVACY, read by every login button and written by the agreement
     * checkbox.
     */
    private SharedPreferences floatAdsManagerSp;

    private CheckBox chck_agree_clause;//用户协议复选框
    private Button btn_agree_clause;//用户协议弹窗
    private Button btn_agree_privacy;//隐私条款弹窗

    UserManager userManager;
    /**
     * Set in onDestroy; loginResult, showProgressDialog and LoginHandler check it so results
     * arriving late do not touch a closed window.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setContentView and may already show the privacy dialog; its dismiss
        // listener uses chck_agree_clause, which setupView assigns in this same main-thread call,
        // before any dismiss can happen. addListener needs the views from setupView, so this order
        // must stay.
        init();
        setupView();
        addListener();
        // 以下是facebook回调
        callbackManager = CallbackManager.Factory.create();
        // On success the token becomes the current one and updateView starts the Graph chain;
        // cancel and error only log, and no dialog has been shown yet, so the buttons stay usable.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Print.out("callbackManager: onSuccess");
                AccessToken.setCurrentAccessToken(result.getAccessToken());
                updateView();
            }

            @Override
            public void onCancel() {
                Print.out("callbackManager: onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Print.out("callbackManager: " + Log.getStackTraceString(error));
            }
        });
        P7725SDK.onCreate(this);
    }

    /**
     * Each creation resets the overlay-permission flag to false, binds the handler and UserManager
     * to this instance, starts the runtime config fetch and may open the privacy dialog.
     */
    private void init() {
        /**悬浮广告dialog隐私项*/
        floatAdsManagerSp = getSharedPreferences("FloatAdsManager", MODE_PRIVATE);
        SharedPreferences.Editor edit = floatAdsManagerSp.edit();
        edit.putBoolean("ACTION_MANAGE_OVERLAY_PERMISSION", false);
        // commit writes synchronously, so the value is on disk before the rest of setup runs.
        edit.commit();

        // Static reference to this instance, used by kill, isAlive and the string lookups below;
        // cleared in onDestroy.
        context = this;
        mHandler = new LoginHandler();
        userManager = new UserManager(this, mHandler);
        getSdkRuntimeConf();
        LoginProActivity.isActivity = true;
        mPrivacyDialog = new PrivacyDialog(this);
        mPrivacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The checkbox mirrors what the dialog stored; if its state changes, the checkbox
                // listener writes the same value back.
                chck_agree_clause.setChecked(floatAdsManagerSp.getBoolean("ACTION_AGREE_PRIVACY", false));
            }
        });
        // Opens only if agreement is not stored and the dialog has not auto-opened yet in this
        // process.
        if (!floatAdsManagerSp.getBoolean("ACTION_AGREE_PRIVACY", false) && !isShow) {
            isShow = true;
            mPrivacyDialog.show();
        }
    }

    private void setupView() {
        setContentView(RHelper.getLayoutResIDByName(this, "p7725_sdk_activity_login_pro"));
        String enable7725 = getString(RHelper.getStringResIDByName(this, "com_7725_enable_7725_login"));
        Print.out("enable7725 " + enable7725);
        // Only "false" in any letter case turns the account and quick buttons off; "true", an
        // empty string or any other text keeps them.
        isEnable7725Login = !"false".equalsIgnoreCase(enable7725);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Common.W and Common.H are static design sizes that must match the orientation: 720 wide
        // in portrait, 1280 wide in landscape. Example: W=1280, H=720 in portrait is swapped to
        // W=720, H=1280.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Common.W != 720) {
                float temp = Common.W;
                Common.W = Common.H;
                Common.H = temp;
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Common.W != 1280) {
                float temp = Common.W;
                Common.W = Common.H;
                Common.H = temp;
            }
        }

        // Common.H is a float, so these divisions are floating point. Each ratio turns a design
        // pixel size into a fraction that is later multiplied by the real screen pixels.
        float HBottomRatio = 220 / Common.H;
        float WLeftRatio = Common.W / Common.W;
        float HBottomRatio_L = 90 / Common.H;
        btn_to_fblogin = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_to_fblogin"));
        btn_to_login = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_to_login"));
        btn_to_quick_login = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_to_quick_login"));
        // These defaults are the landscape button size; the portrait branch replaces them.
        float HRatio = 93 / Common.H;
        float WRatio = 357 / Common.W;
        // Portrait: Facebook button at left, account button at right, both 256 design pixels from
        // the bottom; quick login centred and lower at 112.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            HRatio = 81 / Common.H;
            WRatio = 315 / Common.W;
            HBottomRatio = 256 / Common.H;
            WLeftRatio = 36 / Common.W;

            float HBottomRatio_q = 112 / Common.H;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_to_fblogin.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Example with W=720 on a 1080-pixel-wide screen: WLeftRatio = 36/720 = 0.05, so the
            // side margin is 54 pixels.
            params.setMargins((int) (dm.widthPixels * WLeftRatio), 0, 0, (int) (dm.heightPixels * HBottomRatio));

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) btn_to_login.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.setMargins(0, 0, (int) (dm.widthPixels * WLeftRatio), (int) (dm.heightPixels * HBottomRatio));

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) btn_to_quick_login.getLayoutParams();
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.setMargins(0, 0, 0, (int) (dm.heightPixels * HBottomRatio_q));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: all three buttons share the 90-pixel bottom inset, Facebook left, account
            // centred, quick login right. The side inset divides by Common.H, e.g. 60/720 ≈ 0.0833
            // times a 1920-pixel width gives 160.
            WLeftRatio = 60 / Common.H;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_to_fblogin.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins((int) (dm.widthPixels * WLeftRatio), 0, 0, (int) (dm.heightPixels * HBottomRatio_L));

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) btn_to_login.getLayoutParams();
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.setMargins(0, 0, 0, (int) (dm.heightPixels * HBottomRatio_L));

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) btn_to_quick_login.getLayoutParams();
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.setMargins(0, 0, (int) (dm.widthPixels * WLeftRatio), (int) (dm.heightPixels * HBottomRatio_L));
        }
        // Example in portrait with H=1280 on a 1920-pixel-tall screen: HRatio = 81/1280 ≈ 0.0633,
        // so each button is (int) 121.5 = 121 pixels high.
        btn_to_fblogin.getLayoutParams().height = (int) (dm.heightPixels * HRatio);
        btn_to_fblogin.getLayoutParams().width = (int) (dm.widthPixels * WRatio);

        btn_to_login.getLayoutParams().height = (int) (dm.heightPixels * HRatio);
        btn_to_login.getLayoutParams().width = (int) (dm.widthPixels * WRatio);

        btn_to_quick_login.getLayoutParams().height = (int) (dm.heightPixels * HRatio);
        btn_to_quick_login.getLayoutParams().width = (int) (dm.widthPixels * WRatio);

        // 用户协议复选框
        chck_agree_clause = (CheckBox) findViewById(RHelper.getIdResIDByName(this, "chck_clause"));
        btn_agree_clause = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_agree_clause"));
        btn_agree_clause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_agree_privacy = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_agree_privacy"));
        btn_agree_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // With only the Facebook button left, the left margin centres it. Example: 1080 wide,
        // width (int)(1080 × 315/720) = 472, margin (1080 − 472) / 2 = 304.
        if (!isEnable7725Login) {
            btn_to_login.setVisibility(View.GONE);
            btn_to_quick_login.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_to_fblogin.getLayoutParams();
            params.setMargins((dm.widthPixels - params.width) / 2, 0, 0, (int) (dm.heightPixels * HBottomRatio));
        }

        ImageView imageView = new ImageView(this);
        new ImageLoader(this).DisplayImage(getSharedPreferences("cof", Context.MODE_PRIVATE).getString(
                "image", ""), imageView);
    }

    private void addListener() {
        btn_to_fblogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored after the hand-off to the account screen or while a Facebook login is
                // running.
                if (is7725 || isLogining) {
                    return;
                }
                // Without stored agreement, each login button opens the privacy dialog instead of
                // logging in.
                if (!floatAdsManagerSp.getBoolean("ACTION_AGREE_PRIVACY", false)) {
                    mPrivacyDialog.show();
                    return;
                }

                // The permission list is a comma-separated string resource; "public_profile,email"
                // becomes two permissions.
                String[] permissions = context.getString(
                        RHelper.getStringResIDByName(context, "com_7725_facebookSdkPermissions")).split(",");
                // The result comes back through onActivityResult into callbackManager, then to the
                // callback registered in onCreate.
                LoginManager.getInstance().logInWithReadPermissions(LoginProActivity.this, Arrays.asList(permissions));
            }
        });
        btn_to_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (is7725) {
                    return;
                }
                if (!floatAdsManagerSp.getBoolean("ACTION_AGREE_PRIVACY", false)) {
                    mPrivacyDialog.show();
                    return;
                }
                // The account screen gets the same static resultCode and lastCallBack, so it
                // reports to the same listener; is7725 blocks more taps before this window is
                // gone.
                finish();
                LoginActivity.login(resultCode, lastCallBack, LoginProActivity.this);
                is7725 = true;
            }
        });

        // 快速登录
        btn_to_quick_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two, this button has no flag guard; repeat taps are held off
                // only by showProgressDialog disabling the buttons.
                if (!floatAdsManagerSp.getBoolean("ACTION_AGREE_PRIVACY", false)) {
                    mPrivacyDialog.show();
                    return;
                }
                quickLoginResult();
            }
        });
        // 用户协议按钮监听器
        btn_agree_clause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Print.out("click clause");
                // Both links open the same dialog and differ only in the boolean passed to show.
                mPrivacyDialog.show(false);
            }
        });
        // 隐私条款按钮监听器
        btn_agree_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Print.out("click privacy");
                mPrivacyDialog.show(true);
            }
        });
        // 用户协议监听器
        chck_agree_clause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Within this class the checkbox is the only writer of the agreement flag; each
                // change is committed at once.
                SharedPreferences.Editor edit = floatAdsManagerSp.edit();
                edit.putBoolean("ACTION_AGREE_PRIVACY", b);
                edit.commit();
            }
        });

    }

    // 使用保存的快速登录数据登陆
    private void quickLoginResult() {
        // getQuickLoginData must supply both keys; a missing is_binding would throw when unboxed.
        // An empty user_json asks the server for a new quick account. Saved unbound data logs in
        // with its stored credentials. A bound account only shows a hint.
        HashMap<String, Object> data = userManager.getQuickLoginData();
        String user_json = (String) data.get("user_json");
        boolean is_binding = (boolean) data.get("is_binding");
        if (!"".equals(user_json)) {
            if (!is_binding) {
                User user = userManager.parseJSON(user_json);
                // If the saved JSON does not parse, nothing happens and no dialog is shown.
                if (user != null) {
                    login(user.getUsername(), user.getPassword());
                }
            } else {
                Toasts.makeTextLong(this, RHelper.getStringResIDByName(this, "p7725_sdk_hint_quick_login_has_binding"));
            }
        } else {// 进行一次登陆请求
            quickLoginRequest();
        }
    }

    // 快速登陆请求
    private void quickLoginRequest() {
        // Cancelable loading dialog; the server reply goes through loginResult, where a new quick
        // account becomes message 4.
        showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = userManager.quickLogin();
                loginResult(json);
            }
        }).start();
    }


    private void login(final String username, final String password) {
        // A null credential closes any open dialog; this matters when LoginHandler calls login for
        // message 4 while the loading dialog is up.
        if (username == null || password == null) {
            dismissProgressDialog();
            return;
        }
        // If the loading dialog from quickLoginRequest is still showing, showProgressDialog returns early
        // and the dialog keeps its first message and cancel setting.
        showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh UserManager for this worker thread, sharing the main-thread handler.
                JSONObject json = new UserManager(LoginProActivity.this, mHandler).login(username, password);
                loginResult(json);
            }
        }).start();
    }

    /**
     * Called on worker threads; turns the JSON into a message code for LoginHandler. 1 is a
     * successful login and the user is saved. 4 is a newly created quick account. 2 is a server
     * reply that is not a success. 3 means no reply. currentP7725User is replaced even when the
     * login fails.
     */
    void loginResult(JSONObject json) {
        if (isDestroy) {
            return;
        }
        Message msg = new Message();
        if (json != null) {
            Bundle bundle = new Bundle();
            User user = userManager.parseJSON(json);
            UserManager.currentP7725User = user;

            bundle.putSerializable("user", user);
            msg.setData(bundle);
            // The success codes are compared with constants from LoginActivity, so both screens
            // read server codes the same way.
            if (user != null && user.getCode() == LoginActivity.LOGIN_SUCCESS) {
                Print.out("普通登录结果：" + json);

                OtherManager.rememberCurrentUserName(LoginProActivity.this, user.getUsername());
                UserDeclare.setUser(user);
                UserDeclare.saveUserToSP(LoginProActivity.this, json);// 非自动登录返回的值

                msg.what = 1;
            } else if (user != null && user.getCode() == LoginActivity.QUICK_LOGIN_SUCCESS) {
                Print.out("快速登录结果：" + json);

                // Saved with is_binding false, so the next quick-login tap takes the
                // saved-credentials path in quickLoginResult.
                userManager.saveQuickLoginData(json.toString(), false);
                msg.what = 4;
            } else {
                msg.what = 2;
            }
        } else {
            msg.what = 3;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Fetches and parses the runtime config on its own thread with a UserManager that has no
     * handler; nothing here waits for it.
     */
    private void getSdkRuntimeConf() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserManager userManager = new UserManager(LoginProActivity.this, null);
                String json = userManager.getSdkRuntimeConf();
                userManager.parseCof(json);
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle events reach lastCallBack only when it also implements
        // ILoginSDKEventsListener.
        if (lastCallBack instanceof ILoginSDKEventsListener) {
            ((ILoginSDKEventsListener) lastCallBack).onStart();
        }
        P7725SDK.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lastCallBack instanceof ILoginSDKEventsListener) {
            ((ILoginSDKEventsListener) lastCallBack).onResume();
        }
        P7725SDK.onResume(LoginProActivity.this);

        // Re-reads the agreement flag on every resume, so a value changed elsewhere shows in the
        // checkbox.
        chck_agree_clause.setChecked(floatAdsManagerSp.getBoolean("ACTION_AGREE_PRIVACY", false));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lastCallBack instanceof ILoginSDKEventsListener) {
            ((ILoginSDKEventsListener) lastCallBack).onPause();
        }
        P7725SDK.onPause(LoginProActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lastCallBack instanceof ILoginSDKEventsListener) {
            ((ILoginSDKEventsListener) lastCallBack).onStop();
        }
        P7725SDK.onStop(LoginProActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static state, so isAlive returns false and kill must not be called after
        // this.
        LoginProActivity.isActivity = false;
        isDestroy = true;
        context = null;
        P7725SDK.onDestroy(LoginProActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        P7725SDK.onBackPressed(LoginProActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook LoginManager callback registered in onCreate would
        // never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs after Facebook returns a token. The whole text of the business-ids response becomes
     * fbids. The /me response gives openuid from "id", fbName from "name" and openidinfo as the
     * full object JSON. All three go to SubmitRunnable.
     */
    private void updateView() {
        showProgressDialog(RHelper.getStringByName(context, "com_7725_loading"), true);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/ids_for_business", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        final String fbids = response.toString();
                        // Only one /me request is started while task is set, until it completes.
                        // isLogining also stops a second SubmitRunnable from starting.
                        if (task == null) {
                            task = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            task = null;
                                            if (object != null) {

                                                String openuid = null;
                                                try {
                                                    openuid = object.getString("id");
                                                    fbName = object.optString("name");
                                                } catch (JSONException e) {
                                                    // A /me object without "id" throws here, which
                                                    // closes the dialog and ends the Facebook attempt.
                                                    dismissProgressDialog();
                                                    return;
                                                }
                                                final String openidinfo = object.toString();
                                                if (!isLogining) {
                                                    showProgressDialog(
                                                            RHelper.getStringByName(context, "com_7725_logining"),
                                                            false);
                                                    isLogining = true;
                                                    new Thread(new SubmitRunnable(openuid, openidinfo, fbids)).start();
                                                }
                                            }
                                        }
                                    }).executeAsync();
                        }
                    }
                }).executeAsync();
    }

    /**
     * Does nothing after onDestroy. While the dialog shows, all three login buttons are disabled.
     */
    void showProgressDialog(String msg, boolean canCancel) {
        if (isDestroy) {
            return;
        }
        // The dialog is built once, so its cancelable setting is fixed by the first showProgressDialog
        // call. Later canCancel values are not applied.
        if (dialog == null) {
            dialog = new ProgressDialog(this) {

                // Backing out of the dialog cancels a pending /me request; only when that cancel
                // succeeds are isLogining and the Facebook and account buttons reset.
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    if (task != null) {
                        task.cancel(true);
                        if (task.isCancelled()) {
                            isLogining = false;
                            btn_to_fblogin.setEnabled(true);
                            btn_to_login.setEnabled(true);
                            task = null;
                        }
                    }
                }
            };
            if (!canCancel) {
                dialog.setCancelable(false);
            }
            // A touch outside never closes the dialog; only back can, and only when it is
            // cancelable.
            dialog.setCanceledOnTouchOutside(false);

        }
        // If already showing, neither the message nor the button state changes.
        if (dialog.isShowing()) {
            return;
        }
        dialog.setMessage(msg);
        dialog.show();
        btn_to_fblogin.setEnabled(false);
        btn_to_login.setEnabled(false);
        btn_to_quick_login.setEnabled(false);//快速登录
    }

    /**
     * Works when the dialog was never created; an exception from dismiss is swallowed. The three
     * buttons are re-enabled in every case.
     */
    void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
        btn_to_fblogin.setEnabled(true);
        btn_to_login.setEnabled(true);
        btn_to_quick_login.setEnabled(true);//快速登录
    }

    /**
     * Carries the Facebook ids to openLogin on a worker thread and turns the reply into a
     * LoginHandler message, using the same codes as loginResult.
     */
    private final class SubmitRunnable implements Runnable {

        String openuid;
        String openidinfo;
        String fbids;

        public SubmitRunnable(String openuid, String openidinfo, String fbids) {
            super();
            this.openuid = openuid;
            this.openidinfo = openidinfo;
            this.fbids = fbids;

        }

        @Override
        public void run() {
            UserManager userManager = new UserManager(LoginProActivity.this, mHandler);
            JSONObject json = userManager.openLogin(openuid, openidinfo, fbids);
            if (json != null) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                User user = userManager.parseJSON(json);
                UserManager.currentP7725User = user;
                user.setFbName(fbName);
                // Only code 6 counts as success here; any other code becomes message 2 with the
                // server's message.
                if (user != null && user.getCode() == 6) {
                    SharedPreferences sp = context.getSharedPreferences("fbName", Context.MODE_PRIVATE);
                    // The key is the Facebook display name itself, stored as false in the "fbName"
                    // preferences.
                    sp.edit().putBoolean(fbName, false).commit();
                    msg.what = 1;

                    OtherManager.rememberCurrentUserName(LoginProActivity.this, user.getUsername());
                    // Unlike the account login path, a Facebook success also turns on the auto
                    // flag through OtherManager.
                    OtherManager.setAuto(LoginProActivity.this, true);
                    UserDeclare.setUser(user);
                    UserDeclare.saveUserToSP(LoginProActivity.this, json);// 非自动登录返回的值

                } else {
                    msg.what = 2;
                }
                bundle.putSerializable("user", user);
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            } else {
                // No bundle is attached, so LoginHandler reads a null user for code 3.
                mHandler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static so the static login, succeed and LoginHandler share one listener and code; set by
     * login and passed on to LoginActivity by the account button.
     */
    static int resultCode;
    static ITopSDKEventsListener lastCallBack;

    /**
     * Stores the listener and code before starting; resultCode is also the request code given to
     * startActivityForResult.
     */
    public static void login(int resultCode, ITopSDKEventsListener lastCallBack, Activity activity) {
        Intent intent = new Intent(activity, LoginProActivity.class);
        LoginProActivity.lastCallBack = lastCallBack;
        LoginProActivity.resultCode = resultCode;
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Sends the result straight to the listener; login must have set lastCallBack first.
     */
    public static void succeed(Intent data) {
        lastCallBack.onEventDispatch(resultCode, data);
    }

    /**
     * Points to the live instance between init and onDestroy, and is null otherwise.
     */
    private static Context context;

    /**
     * Finishes the current instance; callers should check isAlive first.
     */
    public static void kill() {
        ((Activity) context).finish();
    }

    /**
     * True from init until onDestroy.
     */
    public static boolean isAlive() {
        return context != null;
    }

    /**
     * Built on the main thread in init, so handleMessage runs there and may touch views and the
     * dialog.
     */
    @SuppressLint("HandlerLeak")
    final class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (isDestroy) {
                return;
            }
            super.handleMessage(msg);
            // Every message ends the Facebook in-progress state, even code 4, which then starts a
            // new login.
            isLogining = false;

            // getData creates an empty Bundle when none was set, so user is null for code 3.
            User user = (User) msg.getData().getSerializable("user");
            switch (msg.what) {
                // Starts the heartbeat, hands the user to lastCallBack in an Intent extra, then
                // closes the screen.
                case 1:

                    dismissProgressDialog();
                    HeartManager.getHeartManager(LoginProActivity.this).startHeartbeat();
                    Intent intent = new Intent();
                    intent.putExtra("user", user);
                    if (lastCallBack != null)
                        lastCallBack.onEventDispatch(resultCode, intent);
                    finish();
                    break;
                case 2:

                    // Shows the message the server returned for the failed login.
                    dismissProgressDialog();
                    Toasts.makeText(LoginProActivity.this, user.getMessage());
                    break;
                case 3:
                    dismissProgressDialog();
                    Toasts.makeText(LoginProActivity.this,
                            RHelper.getStringResIDByName(LoginProActivity.this, "p7725_sdk_hint_login_fail"));
                    break;
                // The new quick account's username and password, parsed in loginResult, go
                // straight into a normal login whose result arrives as another message.
                case 4:

                    // Code 4 has no dismissProgressDialog. login either keeps the open dialog or closes it
                    // on null credentials.
                    login(user.getUsername(), user.getPassword());
                    break;

                default:
                    break;
            }
        }
    }
}
