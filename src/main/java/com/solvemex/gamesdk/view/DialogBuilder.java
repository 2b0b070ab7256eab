/*
 * Builds a fixed-size two-button dialog whose views are scaled from a 548 by 388 design frame
 * drawn on a Common.W by Common.H design screen. The constructor inflates the layout and sizes the
 * root. setContentText and setButton then place and fill their views using the root size kept in
 * params. The button listeners dismiss the dialog before telling the caller which side was
 * pressed. Calls chain by returning this and end with show.
 */
package com.solvemex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.util.RHelper;

public class DialogBuilder {

	public static interface IOnDialogBuilderClickListener {
		int	LEFT_BUTTON		= 1;
		int	RIGHT_BUTTON	= 2;

		public void onDialogBuilderClick(int whichBtn, Dialog dialog);

	}
	
	Context		mContext;
	RelativeLayout	mRootLinearLayout;
	DisplayMetrics	dm;
	FrameLayout.LayoutParams		params;

	EditText	mEditText;
	boolean		change;
	Dialog		mDialog;
	Button		mLeftButton;
	Button		mRightButton;
	ImageView	mClearNicknameButton;

	public DialogBuilder(Context context) {
		mContext = context;

		dm = mContext.getResources().getDisplayMetrics();

        mDialog = new Dialog(mContext, RHelper.getStyleResIDByName(mContext,"p7725_dialogBuilder"));
        mDialog.setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_dialog_dialogbuilder"));

        mRootLinearLayout = (RelativeLayout) mDialog.findViewById(RHelper.getIdResIDByName(context, "dialog_root"));

		// swap the design width and height when they don't match the orientation
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (Common.W != 720) {
				float tmp = Common.W;
				Common.W = Common.H;
				Common.H = tmp;
			}
		} else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (Common.W != 1280) {
				float tmp = Common.W;
				Common.W = Common.H;
				Common.H = tmp;
			}
		}

		// display window
		float ratioW = 548.0f / Common.W;
		float ratioH = 388.0f / Common.H;

		
		//reset size for frame
		params	= new FrameLayout.LayoutParams((int) (dm.widthPixels * ratioW), (int) (dm.heightPixels * ratioH));
		mRootLinearLayout.setLayoutParams(params);
	}
	
	public DialogBuilder setContentText(String content){
		
		TextView tv_dialog_content = (TextView) mDialog.findViewById(RHelper.getIdResIDByName(mContext, "tv_dialog_content"));
		ScrollView sv_dialog_content = (ScrollView) mDialog.findViewById(RHelper.getIdResIDByName(mContext, "sv_dialog_content"));
		
		// Passes the real frame size from params with the 548 by 388 design frame, so the
		// constructor must have set params first.
		reset(	dm, sv_dialog_content,
				450f, 220, params.width, params.height, 38, 38, 548.0f, 388.0f);
		resetTextSize(dm, tv_dialog_content, 24.96f);
		
		tv_dialog_content.setText(content);
		
		return this;
	}
	

	public DialogBuilder setButton(final IOnDialogBuilderClickListener listener) {

		Button btn_dialog_to_binding = (Button) mDialog.findViewById(RHelper.getIdResIDByName(mContext, "btn_dialog_to_binding"));
		
		reset(	dm, btn_dialog_to_binding,
				186f, 50, params.width, params.height, 55, 285, 548.0f, 388.0f);
		resetTextSize(dm, btn_dialog_to_binding, 24.96f);
		
		Button btn_dialog_cancle = (Button) mDialog.findViewById(RHelper.getIdResIDByName(mContext, "btn_dialog_cancle"));
		
		reset(	dm, btn_dialog_cancle,
				186f, 50, params.width, params.height, 274, 285, 548.0f, 388.0f);
		resetTextSize(dm, btn_dialog_cancle, 28.76f);
		
		btn_dialog_to_binding.setText(RHelper.getStringResIDByName(mContext, "p7725_sdk_to_binding"));
		btn_dialog_cancle.setText(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_cancel"));

		mLeftButton = btn_dialog_to_binding;
		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed before the listener runs, so the listener receives an
				// already dismissed dialog.
				if (mDialog != null) {
					mDialog.dismiss();
				}

				if (listener != null) {
					listener.onDialogBuilderClick(IOnDialogBuilderClickListener.LEFT_BUTTON, mDialog);
				}
			}
		});

		mRightButton = btn_dialog_cancle;
		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				if (listener != null) {
					listener.onDialogBuilderClick(IOnDialogBuilderClickListener.RIGHT_BUTTON, mDialog);
				}
			}
		});
		return this;
	}

	public DialogBuilder create() {
		if (mLeftButton == null || mLeftButton.equals("")){
			mRootLinearLayout.removeView(mLeftButton);
		}

		if (mRightButton == null || mRightButton.equals("")){
			mRootLinearLayout.removeView(mRightButton);
		}

		return this;
	}

	public void show() {
		if (mDialog != null)
			mDialog.show();
	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}
	
	/**
	 * Scales the view's size by the screen against Common.W and Common.H, but scales its margins
	 * by the real frame against the design frame. Example: view_x 55 in a 548-wide design with
	 * window_w 822 gives 55/548*822 = 82.5, truncated to 82.
	 */
	private void reset(DisplayMetrics dm, View view, float view_w, float view_h, int window_w, int window_h, int view_x, int view_y, float new_window_w, float new_window_h) {

		// display window
		float ratioW = view_w / Common.W;
		float ratioH = view_h / Common.H;

		// button width and height
		RelativeLayout.LayoutParams paramsRootLinearLayout = (RelativeLayout.LayoutParams) view.getLayoutParams();
		paramsRootLinearLayout.width = (int) (dm.widthPixels * ratioW);
		paramsRootLinearLayout.height = (int) (dm.heightPixels * ratioH);

		// left and top position of button
		int pos_x = (int) (view_x / new_window_w * window_w);
		int pos_y = (int) (view_y / new_window_h * window_h);

		paramsRootLinearLayout.setMargins(pos_x, pos_y, 0, 0);
	}

	/**
	 * Scales the design size by the screen width against Common.W, then converts the pixels
	 * through Common.px2sp, since setTextSize(float) reads sp. Example: 24.96 with W 1280 on 1920
	 * pixels gives 37.44 pixels.
	 */
	private void resetTextSize(DisplayMetrics dm, TextView tv, float size) {
		float tvsize = size / Common.W * dm.widthPixels;
		tv.setTextSize(Common.px2sp(mContext, tvsize));
	}
}
