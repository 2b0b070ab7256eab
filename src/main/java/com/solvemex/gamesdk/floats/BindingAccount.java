/*
 * Builds an account-binding form on the given Activity, checks its four fields, then sends the
 * bind request on a background thread and reports an outcome code through IHandleResult. The
 * constructor sets the layout and finds the views in findView, then wires the two buttons in
 * initView. A click on the bind button checks the fields in a fixed order and passes them to
 * bindingQuickLoginRequest. That method's worker thread fills one Message with what 1 on binding
 * success, 3 on any other server code and 4 when the reply parses to no User. On success it
 * updates local storage and the current user.
 */
package com.solvemex.gamesdk.floats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvemex.gamesdk.LoginActivity;
import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.interfa.IHandleResult;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SDCardData;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.view.TitleView;

import java.util.HashMap;

import org.json.JSONObject;

public class BindingAccount {
	
	private EditText _mUsernameEditText;
	private EditText _mPasswordEditText;
	private EditText _mPasswordAgainEditText;
	private EditText _mEmailEditText;
	private Button _mBindingButton;
	private Button _mBackButton;
	private TitleView _mTitleView;
	
	/**
	 * 账户绑定
	 * @param context
	 * @param bindUsername  绑定的用户名
	 * @param requestHandler  自定义的Handler
	 */
	public BindingAccount(Context context, String bindUsername, Handler requestHandler, final IHandleResult handleResult){
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException here.
		final Activity activity = (Activity) context;
		final UserManager userManager = new UserManager(context, requestHandler);
		// findView must run before initView, because initView dereferences every view that
		// findView looks up.
		findView(activity);
		initView(bindUsername, handleResult, activity, userManager);
	}
	
	/**
	 * 初始化
	 * @param activity
	 */
	private void findView(Activity activity){
        // Layout and view ids are resolved by resource name through RHelper, so the names here
        // must match the layout XML exactly.
        activity.setContentView(RHelper.getLayoutResIDByName(activity, "p7725_sdk_view_binding"));
        _mUsernameEditText = (EditText)activity.findViewById(RHelper.getIdResIDByName(activity, "binding_username"));
        _mUsernameEditText.setTextColor(Color.BLACK);
        _mPasswordEditText = (EditText)activity.findViewById(RHelper.getIdResIDByName(activity, "binding_password"));
        _mPasswordEditText.setTextColor(Color.BLACK);
        _mPasswordAgainEditText = (EditText)activity.findViewById(RHelper.getIdResIDByName(activity, "binding_password_again"));
        _mPasswordAgainEditText.setTextColor(Color.BLACK);
        _mEmailEditText = (EditText)activity.findViewById(RHelper.getIdResIDByName(activity, "binding_email"));
        _mEmailEditText.setTextColor(Color.BLACK);
        _mBindingButton = (Button)activity.findViewById(RHelper.getIdResIDByName(activity, "binding_ok"));
        _mBackButton = (Button)activity.findViewById(RHelper.getIdResIDByName(activity, "binding_back"));
        _mTitleView = (TitleView) activity.findViewById(RHelper.getIdResIDByName(activity, "binding_title"));
	}
	
	private void initView(final String bindUsername, final IHandleResult handleResult, final Activity activity, final UserManager userManager) {
		
		_mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(activity, "p7725_sdk_tv_binding_title"));
		// 确定绑定按钮事件
        _mBindingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Input is trimmed, so a field holding only spaces counts as empty and gets the
                // missing-field toast.
                String username = _mUsernameEditText.getText().toString().trim();
                if(null == username || username.equals("")){
                	Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_username")));
                	return;
                }
				String password = _mPasswordEditText.getText().toString().trim();
				if(null == password || password.equals("")){
					Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_password")));
					return;
				}
				String againPassword = _mPasswordAgainEditText.getText().toString().trim();
				if(null == againPassword || againPassword.equals("")){
					Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_password_sure")));
					return;
				}
				String email = _mEmailEditText.getText().toString().trim();
				if(null == email || email.equals("")){
					Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_email")));
					return;
				}
				// The match check runs only after all four fields are non-empty, so an empty field
				// reports its own message first; both values are already trimmed, so "abc " and
				// "abc" match.
				if(!againPassword.equals(password)){
					Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_password2")));
					return;
				}
				// Only the username is lowercased: "Player1" is sent, saved and remembered as
				// "player1", while password and email keep their case.
				bindingQuickLoginRequest(username.toLowerCase(), password, email, bindUsername, handleResult, userManager, activity);
            }
        });
        
        // 返回按钮事件
		_mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * 快速注册绑定帐号请求
	 * @param username
	 * @param password
	 * @param email
	 * @param bindUsername
	 */
	private void bindingQuickLoginRequest(
			final String username,
			final String password,
			final String email,
			final String bindUsername,
			final IHandleResult handleResult,
			final UserManager userManager,
			final Activity activity) {
		
		// Dialog id 1 is created as a progress dialog by FloatDetailMainActivity.onCreateDialog,
		// and its handler removes it when the result message arrives.
		activity.showDialog(1);
		// One Message per request is filled on the worker thread and handed over only after all of
		// its fields are set.
		final Message message = new Message();
		
		// The network call and the storage writes run off the UI thread; screen changes happen
		// only once postResult forwards the message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求数据
				JSONObject data = userManager.bindingAccount(username, password, email, bindUsername);
				User user = userManager.parseJSON(data);
				// A null User means the reply could not be parsed, which maps to what 4 with no
				// bundle attached.
				if (user!=null) {
					// The bundle is attached for both 1 and 3, so the handler can read the
					// server's message when binding fails.
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					message.setData(bundle);
					// 绑定成功，更新当前用户名，以及SharedPreferences
					if (user.getCode() == LoginActivity.BINDING_SUCCESS) {
						userManager.saveDataToXML(data, username);
						// When the stored quick-login user is the one currently signed in and its
						// is_binding flag is false, the quick-login entry is rewritten with null
						// data and the flag set to true.
						HashMap<String, Object> bindingData = userManager.getQuickLoginData();
						String curUserJson = (String) bindingData.get("user_json");
						boolean isBindingH5 = (Boolean) bindingData.get("is_binding");
						User curUser = userManager.parseJSON(curUserJson);
						if (curUser != null && (UserManager.getCurrentName(activity)).equals(curUser.getUsername())) {
							if (!isBindingH5) {
								userManager.saveQuickLoginData(null, true);
							}
						}
						// The reply is written to XML, to the SD card and to SharedPreferences,
						// each keyed by the lowercased username.
						new SDCardData().saveDataBySDCard(data, username);
						OtherManager.rememberCurrentUserName(activity, username);
						// 更新serverid和roleid
						user.setServerid(UserDeclare.getUser(activity).getServerid());
						user.setRoleid(UserDeclare.getUser(activity).getRoleid());
						user.setRolename(UserDeclare.getUser(activity).getRolename());
						UserDeclare.setUser(user);
						UserDeclare.saveUserToSP(activity, data);
						message.what = 1;
					} else {
						message.what = 3;
					}
				} else {
					message.what = 4;
				}
				// postResult is called on this worker thread; FloatDetailMainActivity forwards the
				// message to its Handler.
				if (null != handleResult) {
					handleResult.postResult(message);
				}
			}
		}).start();
	}
}
