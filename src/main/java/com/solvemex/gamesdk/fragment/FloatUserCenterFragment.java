/*
 * Shows the user-center panel: the account name, and buttons for a social invite, password change,
 * account binding and the deposits record. The stored binding state isBind decides which of these
 * actions are allowed. Password change and binding open a detail activity with request code 10020,
 * and a result for that code rebuilds the name line through initView.
 */
package com.solvemex.gamesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvemex.gamesdk.ShareByFacebookActivity;
import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.floats.FloatDetailMainActivity;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.view.TitleView;

public class FloatUserCenterFragment extends BaseFragment implements  View.OnClickListener{
	/**
	 * Compared against the user's isBind value; CAN_BINDING enables the binding screen and blocks
	 * password change.
	 */
	public static final String CAN_BINDING = "2";
	private static final String HAS_BINDING = "1";
	private static final String NOT_YET_BINDING = "0";

	/**
	 * Stays null when no user is stored; in that case the binding button matches no branch and
	 * does nothing.
	 */
	private String isBind;
	TitleView mTitleView;
	TextView mUsernameTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_fragment_user_center"), container, false);
		findView(view);
		initView();
		return view;
	}

	private void findView(View v) {
		v.findViewById(RHelper.getIdResIDByName(mContext, "user_center_invite_by_fb")).setOnClickListener(this);
		v.findViewById(RHelper.getIdResIDByName(mContext, "user_center_change_password")).setOnClickListener(this);
		v.findViewById(RHelper.getIdResIDByName(mContext, "user_center_binding_username")).setOnClickListener(this);
		v.findViewById(RHelper.getIdResIDByName(mContext, "user_center_deposits_record")).setOnClickListener(this);

		mTitleView = (TitleView)v.findViewById(RHelper.getIdResIDByName(mContext, "user_center_title"));
		mUsernameTextView = (TextView)v.findViewById(RHelper.getIdResIDByName(mContext, "user_center_username"));
	}

	public void initView() {
		// Cleared first because the name is appended, so a refresh after a result does not add a
		// second copy.
		mUsernameTextView.setText("");
		mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(mContext, "p7725_sdk_user_center"));

		User user = UserDeclare.getUser(mContext);
		if(user!=null){
			String lord_uid = getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_user_id"));
			
			isBind = user.getIsBind();
			String currentName = ""; 
			
			// A facebook account with a non-empty bind_username shows that name unless it is still
			// bindable; every other case shows the current name.
			if(CAN_BINDING.equals(isBind)) {
				currentName = UserManager.getCurrentName(mContext);
			} else if ("facebook".equals(user.getChannel()) && ! "".equals(user.getBind_username())) {
				currentName = user.getBind_username();
			} else {
				currentName = UserManager.getCurrentName(mContext);
			}
			
			SpannableString lordSpan = new SpannableString(lord_uid + currentName);
			// Colors only the name part: with a 4-character label and the name "abc", the span
			// runs from 4 to 7.
			lordSpan.setSpan(new ForegroundColorSpan(getResources().getColor(RHelper.getColorResIDByName(mContext, "p7725_sdk_color"))), lord_uid.length(), lordSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mUsernameTextView.append(lordSpan);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == RHelper.getIdResIDByName(mContext, "user_center_invite_by_fb")) {
			ShareByFacebookActivity.showInvateView(mContext, 1001, null);
		} else if (id == RHelper.getIdResIDByName(mContext, "user_center_change_password")) {
			// Password change is blocked while the account is still bindable, and the user is told
			// to bind first.
			if (! CAN_BINDING.equals(isBind)) {
				Intent i = new Intent(mContext, FloatDetailMainActivity.class);
				i.putExtra("type", "changePassword");
				startActivityForResult(i, 10020);
			} else {
				Toasts.makeTextLong(mContext, RHelper.getStringResIDByName(mContext, "p7725_sdk_binding_hint_must_bind"));
			}

		} else if (id == RHelper.getIdResIDByName(mContext, "user_center_binding_username"))  {
			if (CAN_BINDING.equals(isBind)) {
				Intent i = new Intent(mContext, FloatDetailMainActivity.class);
				i.putExtra("type", "binding");
				startActivityForResult(i, 10020);
			} else if (HAS_BINDING.equals(isBind)) {
				Toasts.makeTextLong(mContext, RHelper.getStringResIDByName(mContext, "p7725_sdk_binding_hint_already_bind"));
			} else if ("".equals(isBind) || NOT_YET_BINDING.equals(isBind)) {
				Toasts.makeTextLong(mContext, RHelper.getStringResIDByName(mContext, "p7725_sdk_binding_hint_not_bind"));
			}
		} else if (id == RHelper.getIdResIDByName(mContext, "user_center_deposits_record")) {
			Intent i = new Intent(mContext, FloatDetailMainActivity.class);
			i.putExtra("type", "depositsRecord");
			// Opened without a request code, so returning from it does not refresh the view.
			startActivity(i);
		} 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class first closes the host on result code 10021; after that, any result for
		// request 10020 redraws the name line.
		if (requestCode == 10020) {
			initView();
		}
	}
}
