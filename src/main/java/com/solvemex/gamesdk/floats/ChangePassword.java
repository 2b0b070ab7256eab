/*
 * Builds the change-password screen, shows which account it applies to, checks the old and new
 * password, and runs the change request on a background thread that reports a code through
 * IHandleResult. The label's text is the username that gets sent: for a facebook-channel user with
 * a non-empty bound username it shows that bound name, otherwise the current name. On reply code 7
 * the reply is stored locally, the username is remembered and the in-memory user is replaced. The
 * replacement keeps the server and role values of the previous user.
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
import android.widget.TextView;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.interfa.IHandleResult;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SDCardData;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.view.TitleView;

import org.json.JSONObject;

public class ChangePassword {
	
	private TextView _mUsernameTextView;
	private EditText _mPasswordEditText;
	private EditText _mPasswordNewEditText;
	private Button _mOkButton;
	private Button _mBackButton;
	private TitleView _mTitleView;
	
	/**
	 * 修改密码
	 */
	public ChangePassword(Context context, Handler requestHandler, final IHandleResult handleResult) {
		//需要设置成final，否则内部类不能调用当前的上下文
		final Activity activity = (Activity) context;
		// The Activity is also the Context for UserManager, whose requests report through
		// requestHandler.
		final UserManager userManager = new UserManager(activity, requestHandler);
		findView(activity);
		initView(handleResult, activity, userManager);
	}
	
	/**
	 *初始化界面
	 */
	private void findView(Activity activity){
		// findView must run before initView, because initView sets text on the label and the
		// buttons it finds.
		activity.setContentView(RHelper.getLayoutResIDByName(activity, "p7725_sdk_view_changepass"));
		_mUsernameTextView = (TextView) activity.findViewById(RHelper.getIdResIDByName(activity, "change_password_username"));
		_mUsernameTextView.setTextColor(Color.BLACK);
		_mPasswordEditText = (EditText) activity.findViewById(RHelper.getIdResIDByName(activity, "change_password_password_old")); 
		_mPasswordEditText.setTextColor(Color.BLACK);
		_mPasswordNewEditText = (EditText) activity.findViewById(RHelper.getIdResIDByName(activity, "change_password_password_new"));
		_mPasswordNewEditText.setTextColor(Color.BLACK);
		_mOkButton = (Button) activity.findViewById(RHelper.getIdResIDByName(activity, "change_password_ok"));
		_mBackButton = (Button) activity.findViewById(RHelper.getIdResIDByName(activity, "change_password_back"));
		_mTitleView = (TitleView) activity.findViewById(RHelper.getIdResIDByName(activity, "change_password_title"));
	}
	
	private void initView(final IHandleResult handleResult, final Activity activity, final UserManager userManager){
		_mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(activity, "p7725_sdk_tv_changepass"));
		User user = UserDeclare.getUser(activity);
		// For example, channel "facebook" with bound name "abc" shows "abc", and the password
		// change then applies to "abc" rather than to the current name.
		if("facebook".equals(user.getChannel()) && !"".equals(user.getBind_username())){
			// FB修改密码，显示绑定的账号
			_mUsernameTextView.setText(user.getBind_username());
		} else {
			_mUsernameTextView.setText(UserManager.getCurrentName(activity));
		}
        // 修改密码事件
		_mOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields are trimmed, so spaces-only input counts as empty and gets a long
				// toast.
				String password = _mPasswordEditText.getText().toString().trim();
				if(null == password || password.equals("")){
					Toasts.makeTextLong(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_password")));
					return;
				}
				// Old and new password are not compared, so identical values are sent as they are.
				String newPassword = _mPasswordNewEditText.getText().toString().trim();
				if(null == newPassword || newPassword.equals("")){
					Toasts.makeTextLong(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_password_new")));
					return;
				}
				// The username is read back from the label, so the request targets whichever
				// account initView displayed.
				changePassword(_mUsernameTextView.getText().toString(), password, newPassword, activity, userManager, handleResult);
			}
		});
        
        // 返回按钮事件
		_mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
	
	/**
	 * 修改密码操作
	 * @param username
	 * @param password
	 * @param newPassword
	 */
	private void changePassword(
			final String username,
			final String password,
			final String newPassword,
			final Activity activity,
			final UserManager userManager,
			final IHandleResult handleResult) {
		
		// Dialog id 1 is the progress dialog created by FloatDetailMainActivity and removed by its
		// handler when the result arrives.
		activity.showDialog(1);
		// The worker thread sets what 8 on code 7, 9 on any other code or an unparsed reply, and 4
		// when no data came back. With 4, no bundle is attached.
		final Message message = Message.obtain();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The request runs on this thread, keeping network work off the UI thread.
				JSONObject data = userManager.changePassword(username, password, newPassword);
				if (data != null) {
					Bundle bundle = new Bundle();
					User user = userManager.parseJSON(data);
					if (user!=null && user.getCode() == 7) {
						// Storage is written before UserDeclare.setUser, so the saved files and
						// SharedPreferences match the new in-memory user.
						userManager.saveDataToXML(data, username);
						OtherManager.rememberCurrentUserName(activity, username);
						// 更新serverid和roleid
						user.setServerid(UserDeclare.getUser(activity).getServerid());
						user.setRoleid(UserDeclare.getUser(activity).getRoleid());
						user.setRolename(UserDeclare.getUser(activity).getRolename());
						new SDCardData().saveDataBySDCard(data, username);
						UserDeclare.setUser(user);
						UserDeclare.saveUserToSP(activity, data);
						message.what = 8;
					} else {
						message.what = 9;
					}
					// The bundle is attached for both 8 and 9, so on failure the handler can show
					// the server's message from the parsed user.
					bundle.putSerializable("user", user);
					message.setData(bundle);
				} else {
					message.what = 4;
				}
				// 有回调时把结果交给回调处理
				if (null != handleResult) {
					// Delivered from the worker thread; FloatDetailMainActivity forwards it to its
					// main-thread Handler.
					handleResult.postResult(message);
				}
			}
		});
		thread.start();
	}
}
