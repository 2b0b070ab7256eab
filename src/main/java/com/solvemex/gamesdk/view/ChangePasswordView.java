/*
 * Sizes and places the change-password screen's views to fit the device. It works from a design
 * frame of Common.W_change by Common.H_change inside a design screen of Common.W by Common.H. The
 * constructor first scales the root layout to the screen. It then looks up each view by resource
 * name and hands it to ScreenUtils with its design size, its offsets and the scaled frame size.
 * The context must be an Activity whose content already holds these views, and the public fields
 * let the caller attach listeners and read the inputs afterwards.
 */
package com.solvemex.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.ScreenUtils;

public class ChangePasswordView {
	public EditText mUsernameEditText;
	public EditText mPasswordEditText;
	public EditText mPasswordNewEditText;
	
	public Button mOkButton;
	public Button mBackButton;
	
	
	public ChangePasswordView(Context context, RelativeLayout rootRelativeLayout, DisplayMetrics dm) {
		//new size of window
		float new_x	= Common.W_change;
		float new_y	= Common.H_change;
				
		//display window
		float ratioW = new_x/Common.W;
		float ratioH = new_y/Common.H;

		// The cast throws ClassCastException if the context is not an Activity, and the lookups
		// below search that Activity's content.
		Activity dialog = (Activity) context;
		
		//frame width and height
		RelativeLayout.LayoutParams paramsRootLinearLayout = (RelativeLayout.LayoutParams) rootRelativeLayout.getLayoutParams();
		// Example: if the design frame is half of Common.W, a 1920-pixel-wide screen gets a
		// 960-pixel-wide frame; the cast truncates any fraction.
		paramsRootLinearLayout.width = (int) (dm.widthPixels * ratioW);
		paramsRootLinearLayout.height = (int) (dm.heightPixels * ratioH);

		int frameWidth = paramsRootLinearLayout.width;
		int frameHeight = paramsRootLinearLayout.height;

		ScreenUtils screenUtils = new ScreenUtils();
		
		TextView tv_changepass_title = (TextView) dialog.findViewById(RHelper.getIdResIDByName(context, "tv_changepass_title"));
		screenUtils.reset(dm, tv_changepass_title, 138, 35, 32, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, tv_changepass_title, 30);
		// Set to WRAP_CONTENT after the reset call, so the title sizes to its text whatever width
		// and height reset gave it.
		tv_changepass_title.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		tv_changepass_title.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		mUsernameEditText = (EditText) dialog.findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_username"));
		screenUtils.reset(dm, mUsernameEditText, 314, 55, 90, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, mUsernameEditText, 24.96f);
		
		mPasswordEditText = (EditText) dialog.findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_pass"));
		screenUtils.reset(dm, mPasswordEditText, 314, 55, 160, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, mPasswordEditText, 24.96f);

		mPasswordNewEditText = (EditText) dialog.findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_passnew"));
		screenUtils.reset(dm, mPasswordNewEditText, 314, 55, 230, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, mPasswordNewEditText, 24.96f);

		mOkButton = (Button) dialog.findViewById(RHelper.getIdResIDByName(context, "btn_changepass_ok"));
		screenUtils.reset(	dm, mOkButton,
										186f, 50, frameWidth, frameHeight, 70, 318, new_x, new_y);
		screenUtils.resetTextSize(context, dm, mOkButton, 28.76f);

		mBackButton = (Button) dialog.findViewById(RHelper.getIdResIDByName(context, "btn_changepass_back"));
		screenUtils.reset(	dm, mBackButton,
										186, 50, frameWidth, frameHeight, 280, 318, new_x, new_y);
		screenUtils.resetTextSize(context, dm, mBackButton, 28.76f);
		
	}
}
