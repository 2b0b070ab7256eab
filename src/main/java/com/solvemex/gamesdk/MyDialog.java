/*
 * Shows a one-button message dialog whose root size, top margins and text sizes are scaled from
 * the screen's pixel size against reference sizes in Common. The themed constructor inflates the
 * layout, sizes the views and wires the OK button, which dismisses the dialog. The plain
 * constructor does none of this, so its message and button fields stay null.
 */
package com.solvemex.gamesdk;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.util.RHelper;

public class MyDialog extends Dialog implements View.OnClickListener {

	Context context;
	public TextView tv_mydialog_message;
	public Button btn_mydialog_ok;
	
	public MyDialog(Context context,int theme) {
		super(context, theme);
		this.context = context;
		
		// setupView must run first, because addListener uses the button field that setupView
		// assigns.
		setupView();
		addListener();
	}
	
	public MyDialog(Context context){
		super(context);
		this.context = context;
	}
	
	
	void setupView() {
		setContentView(RHelper.getLayoutResIDByName(context,"p7725_sdk_dialog"));

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The root takes the share of the screen that Common.W_dialog and Common.H_dialog hold of
		// the reference width and height.
		float w_scal = Common.W_dialog / Common.W;
		float h_scal = Common.H_dialog / Common.H;
		RelativeLayout rl_diaog_root = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context,"rl_diaog_root"));
		FrameLayout.LayoutParams lp_diaog_bg = (FrameLayout.LayoutParams) rl_diaog_root.getLayoutParams();
		lp_diaog_bg.width = (int) (dm.widthPixels * w_scal);
		lp_diaog_bg.height = (int) (dm.heightPixels * h_scal);
		int aaa = lp_diaog_bg.height;
		
		tv_mydialog_message = (TextView) findViewById(RHelper.getIdResIDByName(context,"tv_mydialog_message"));
		RelativeLayout.LayoutParams lp_mydialog_message = (RelativeLayout.LayoutParams) tv_mydialog_message.getLayoutParams();
		lp_mydialog_message.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_mydialog_message.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp_mydialog_message.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// The root height is the base for vertical margins: with a 480px root, the message sits
		// 480 × 35/240 = 70px from the top.
		lp_mydialog_message.topMargin = (int) (aaa * (35/240f));
		resetTextSize(dm, tv_mydialog_message, 28.76f);
		
		btn_mydialog_ok = (Button) findViewById(RHelper.getIdResIDByName(context,"btn_mydialog_ok"));
		// The button is sized as 190 by 52 reference units against Common.W and Common.H. Its top
		// margin is 138/240 of the root height, so a 480px root gives 276px.
		reset(dm, btn_mydialog_ok, 190, 52, 138, 240, aaa);
		resetTextSize(dm, btn_mydialog_ok, 28.76f);
	}
	
	
	/**
	 * Scales a reference size by the screen width over Common.W. The pixel result goes through
	 * Common.px2sp because setTextSize(float) takes sp units.
	 */
	private void resetTextSize(DisplayMetrics dm, TextView textView, float textSize) {
		float t_textSize = textSize/ Common.W;
		float _textSize = t_textSize * dm.widthPixels;
		textView.setTextSize(Common.px2sp(context, _textSize));
	}
	
	private void reset(DisplayMetrics dm, View view, int width, int height, int margin, float parh, int paraaa) {
		float t_w = width / Common.W;
		float t_h = height / Common.H;
	        
	        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.width = (int) (dm.widthPixels * t_w);
		lp.height = (int) (dm.heightPixels * t_h);
		lp.topMargin = (int) (margin / parh * paraaa);     

	}

	
	void addListener() {
		btn_mydialog_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The clicked view is matched against the OK button id looked up by name, so clicks on any
		// other view leave the dialog open.
		if (v.getId() == RHelper.getIdResIDByName(context,"btn_mydialog_ok")) {
			this.dismiss();
		}
		
	}
}
