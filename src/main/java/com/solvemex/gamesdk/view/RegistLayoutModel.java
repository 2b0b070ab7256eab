/*
 * Sizes and places the registration screen's views to fit the device. It scales from a design
 * frame of Common.W_register by Common.H_register on a Common.W by Common.H design screen. The
 * constructor resizes the root layout first, because the scaled frame width and height feed every
 * later ScreenUtils call. Each view is then found by resource name in the Activity's content and
 * given its design size, offsets and text size. The public fields let the caller read the inputs
 * and attach listeners.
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

/**
 * Register page
 * 
 */
public class RegistLayoutModel {
	public TextView tv_register_title;// register page title
	public EditText et_register_input_username;// user name edit text
	public EditText et_register_input_pass;// password edittext
	public EditText et_register_input_passok;// confirm password edit text
	public EditText et_register_input_email;
	public Button btn_register;// register button
	public Button btn_register_back;// return button

	public RegistLayoutModel(Context context, RelativeLayout rootRelativeLayout, DisplayMetrics dm) {

		// The default size of window, which is plan at the beginning
		float new_x = Common.W_register;
		float new_y = Common.H_register;

		// get display windows's size
		float ratioW = new_x / Common.W;
		float ratioH = new_y / Common.H;

		// get window layout params
		RelativeLayout.LayoutParams paramsRootLinearLayout = (RelativeLayout.LayoutParams) rootRelativeLayout
				.getLayoutParams();
		// resize window
		paramsRootLinearLayout.width = (int) (dm.widthPixels * ratioW);
		paramsRootLinearLayout.height = (int) (dm.heightPixels * ratioH);

		int frameWidth = paramsRootLinearLayout.width;
		int frameHeight = paramsRootLinearLayout.height;

		// set margins offset according device's resolution
		ScreenUtils screenUtils = new ScreenUtils();
		// Throws ClassCastException when the context is not an Activity.
		Activity activity = (Activity) context;

		tv_register_title = (TextView) activity
				.findViewById(RHelper.getIdResIDByName(context, "tv_register_title"));
		screenUtils.reset(dm, tv_register_title, 330, 35, 20, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, tv_register_title, 30f);
		// Set after the reset call so the title wraps its text, whatever width and height reset
		// gave it.
		tv_register_title.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		tv_register_title.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		et_register_input_username = (EditText) activity
				.findViewById(RHelper.getIdResIDByName(context, "et_register_input_username"));
		// The four inputs share one design size and step down by 70 design units, at 90, 160, 230
		// and 300.
		screenUtils.reset(dm, et_register_input_username, 314, 55, 90, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, et_register_input_username, 24.96f);

		et_register_input_pass = (EditText) activity
				.findViewById(RHelper.getIdResIDByName(context, "et_register_input_pass"));
		screenUtils.reset(dm, et_register_input_pass, 314, 55, 160, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, et_register_input_pass, 24.96f);

		et_register_input_passok = (EditText) activity
				.findViewById(RHelper.getIdResIDByName(context, "et_register_input_passok"));
		screenUtils.reset(dm, et_register_input_passok, 314, 55, 230, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, et_register_input_passok, 24.96f);
		
		et_register_input_email = (EditText) activity
				.findViewById(RHelper.getIdResIDByName(context, "et_register_input_email"));
		screenUtils.reset(dm, et_register_input_email, 314, 55, 300, new_y, frameHeight);
		screenUtils.resetTextSize(context, dm, et_register_input_email, 24.96f);

		btn_register = (Button) activity.findViewById(RHelper.getIdResIDByName(context, "btn_register"));
		// Buttons use the overload that also takes the frame size and the design frame, so their x
		// offsets of 46 and 270 place them side by side on row 380.
		screenUtils.reset(dm, btn_register, 190f, 52f, frameWidth, frameHeight,
				46, 380, new_x, new_y);
		screenUtils.resetTextSize(context, dm, btn_register, 28.76f);

		btn_register_back = (Button) activity.findViewById(RHelper.getIdResIDByName(context,
				"btn_register_back"));
		screenUtils.reset(dm, btn_register_back, 190f, 52, frameWidth, frameHeight,
				270, 380, new_x, new_y);
		screenUtils.resetTextSize(context, dm, btn_register_back, 28.76f);

	}
}
