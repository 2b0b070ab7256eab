/*
 * Hosts the three floating-menu screens, choosing one from the intent's "type" extra, and turns
 * their worker-thread results into dialogs. Each screen draws into this Activity and calls
 * postResult from a background thread; postResult queues the message on requestHandler. The
 * handler removes progress dialog 1 and shows a message for the result code. The success dialogs
 * for codes 1 and 8 use onClickListener, which sets result 10022 and finishes the activity.
 */
package com.solvemex.gamesdk.floats;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.solvemex.gamesdk.MyDialog;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.interfa.IHandleResult;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.DialogUtils;
import com.solvemex.gamesdk.util.RHelper;

@SuppressLint("ResourceAsColor")
public class FloatDetailMainActivity extends FragmentActivity implements IHandleResult {
    
	public static final String BINDING = "binding";
	public static final String CHANGE_PASSWORD = "changePassword";
	public static final String DEPOSITS_RECORD = "depositsRecord";

	Context mContext = this;
	String mType = "";
	MyDialog mDialog;

	public static final String VIEW_TYPE = "type";

    @SuppressLint("HandlerLeak")
	private final Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is removed before any check, so it closes whatever the result
			// code is.
			removeDialog(1);
			if (msg == null) { // 异常
				return;
			}
    		// getData returns an empty Bundle when none was set, so for code 4 user is null; it is
    		// not used in that branch.
    		User user = (User) msg.getData().getSerializable("user");
    		switch (msg.what) {
			// 修改密码成功
			case 8:
				mDialog = showDialog(getResources().getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_changepass_ok")), onClickListener);
				break;
			// 请求失败
			case 3:
				showDialog(user.getMessage(), null);
				break;
			// 修改密码失败
			case 9:
				showDialog(user.getMessage(), null);
				break;
			// 绑定帐号成功
			case 1:
				mDialog = showDialog(mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_tv_binding_success")), onClickListener);
				break;
			// 网络连接异常
			case 4:
				// Code 4 falls through into default, which only breaks.
				showDialog(mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_timeout")), null);
			default:
				break;
			}
		}
	};

	View.OnClickListener onClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Code 10022 goes back to whoever started this activity for a result, before the
			// dialog closes and the activity finishes.
			setResult(10022);
			if (null != mDialog) {
				mDialog.dismiss();
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// An unknown type matches none of the three branches and leaves the activity without a
		// content view.
		mType = intent.getStringExtra(VIEW_TYPE);
		if (mType.equals(BINDING)) {
			new BindingAccount(mContext, UserManager.getCurrentName(mContext), requestHandler, this);
		} else if (mType.equals(CHANGE_PASSWORD)) {
			new ChangePassword(mContext, requestHandler, this);
		} else if (mType.equals(DEPOSITS_RECORD)) {
			new DepositsRecord(mContext, requestHandler);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1, the loading dialog the screens show, is built here; other ids go to the
		// superclass.
		switch(id)
		{
			case 1:
				ProgressDialog dialog = new ProgressDialog(mContext);
				dialog.setMessage(getString(RHelper.getStringResIDByName(this, "com_7725_loading")));
				return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	public MyDialog showDialog(String message, View.OnClickListener onClickListener){
		return DialogUtils.showDialog(mContext, message, mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_sure")), onClickListener);
	}

	@Override
	public void postResult(Message message) {
		// sendMessage queues the worker-thread message so handleMessage runs on requestHandler's
		// thread.
		requestHandler.sendMessage(message);
	}
}
