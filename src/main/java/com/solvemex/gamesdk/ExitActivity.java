/*
 * Shows the exit dialog. init reads a promotional image address and a link from the "cof"
 * preferences. setupView sizes the dialog and its controls by scaling design sizes against
 * Common.W and Common.H to the screen's pixels. Tapping the image opens the link and cancel simply
 * closes the dialog. The exit button closes it, calls OtherManager.exitGameNormal and then the
 * listener that exit() stored in the static callback.
 */
package com.solvemex.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.util.ImageLoader;
import com.solvemex.gamesdk.util.RHelper;

/**
 * 退出页面
 * 
 *
 */
public class ExitActivity extends Activity {
	
	RelativeLayout rl_root;
	RelativeLayout rl_exit;
	Context context; 
	String image_url;
	String android_link;
	ImageLoader imageLoader;
	
	private void init() {
		context=this;
		imageLoader=new ImageLoader(context);		
		// Both values default to empty, so with nothing stored the image is given an empty address
		// and taps on it do nothing.
		SharedPreferences sp = getSharedPreferences("cof",Context.MODE_PRIVATE);
		image_url = sp.getString("image", "");
		android_link = sp.getString("android_link", "");
	}
	
	private void setupView() {
		setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_activity_exit"));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// For example, with W 1280 and H 720 in portrait the two are swapped to 720 and 1280; the
		// swap changes the shared Common values for every later reader.
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			//竖屏的状态；
			if(Common.W!=720){ // 宽高与屏幕方向不符时交换
				float tempW=Common.W;
				Common.W=Common.H;
				Common.H=tempW;
			}
		}else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			//横屏的状态；
			if(Common.W!=1280){ // 宽高与屏幕方向不符时交换
				
				float tempW=Common.W;
				Common.W=Common.H;
				Common.H=tempW;
			}
		}
		
		float exit_width=Common.W_exit;
		float exit_height=Common.H_exit;
		// Each size is a fraction of the design width or height multiplied by the screen's pixels;
		// for example, a design width of 640 with W 1280 on a 1080-pixel-wide screen gives 540
		// pixels.
		float wb = exit_width/Common.W;
		float hb = exit_height/Common.H;
		rl_root=(RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "rl_root"));
		RelativeLayout.LayoutParams lpRoot=(RelativeLayout.LayoutParams) rl_root.getLayoutParams();
		lpRoot.width=(int) (dm.widthPixels*wb);
		lpRoot.height=(int) (dm.heightPixels*hb);
		rl_exit=(RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "rl_exit"));		
	
		// The inner panel's design size is fixed at 610 by 360, and its computed pixel size
		// becomes the reference for the controls' offsets below.
		float exit_width1=610;
		float exit_height1=360;
		float wb1 = exit_width1/Common.W;
		float hb1 = exit_height1/Common.H;
		RelativeLayout.LayoutParams lpExit=(RelativeLayout.LayoutParams) rl_exit.getLayoutParams();
		lpExit.width=(int) (dm.widthPixels*wb1);
		lpExit.height=(int) (dm.heightPixels*hb1);
		int layoutHeight=lpExit.height;
		int layoutWidth=lpExit.width;
		
		//取消按钮
		Button btn_cancel = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_cancel"));
		// The 44 by 44 cancel button is placed at design offset 552, 18, scaled into the inner
		// panel's actual size.
		reset(dm, btn_cancel, 44, 44, layoutWidth, layoutHeight, 552, 18, exit_width, exit_height);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		//图片，点击跳转到链接
		ImageView iv_content = (ImageView) findViewById(RHelper.getIdResIDByName(context, "iv_content"));
		// The image and the exit button are centred horizontally and placed by top margin alone,
		// at 70 and 8 design units within the 360-high panel.
		reset(dm, iv_content, 590, 290, 70, exit_height1,layoutHeight);
		imageLoader.DisplayImage(image_url,iv_content);
		iv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(android_link!=null&&!"".equals(android_link)){
					// 重定向方式
					Uri uri = Uri.parse(android_link);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setDataAndType(uri, "text/html");
					startActivity(intent); 
				}

			}
		});
	
		// 游戏退出
		Button btn_exit = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_exit"));
		reset(dm, btn_exit, 610, 70, 8, exit_height1,layoutHeight);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs first, and the listener is called only when exit() was given a
				// non-null one.
				finish();
				OtherManager.exitGameNormal(context);
				if(callback!=null){
					callback.onExitEventDispatch();
				}
			}
		});
	}
	
	private void reset(DisplayMetrics dm,View v,float width,float height,int layoutWidth,int layoutHeight,int marginLeft,int marginTop,float widthb,float heightb){
		float wb = width/Common.W;
		float hb = height/Common.H;
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.width=(int) (dm.widthPixels*wb);
		lp.height=(int) (dm.heightPixels*hb);
		// For example, marginLeft 552 with widthb 600 and layoutWidth 300 gives 276 pixels.
		marginLeft=(int) ((marginLeft/widthb)*(layoutWidth));
		marginTop=(int) ((marginTop/heightb)*(layoutHeight));
		lp.setMargins(marginLeft, marginTop, 0 , 0);
	}
	
	private void reset(DisplayMetrics dm,View v,int width,int height,int topMargin,float exit_height,int layoutHeight){
		float wb = width/Common.W;
		float hb = height/Common.H;
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.width=(int) (dm.widthPixels*wb);
		lp.height=(int) (dm.heightPixels*hb);
		// The top margin divides the design offset by the inner layout's design height and scales
		// it by the inner layout's actual height.
		lp.topMargin=(int) ((topMargin/exit_height)*layoutHeight);
	}
	
	/**
	 * Turns a design width into pixels and then into scaled pixels through Common.px2sp to set the
	 * text size.
	 */
	private void resetTextSize(DisplayMetrics dm,TextView v,float width){
		float wb = width/Common.W;
		v.setTextSize(Common.px2sp(context, dm.widthPixels*wb));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setupView();
	}

	/**
	 * Static, so the listener persists between launches until the next exit() call replaces it.
	 */
	static IExitEventsListener callback;
	public static void exit(Context context,IExitEventsListener callback){
		ExitActivity.callback=callback;
		Intent intent=new Intent(context, ExitActivity.class);
		context.startActivity(intent);
	}
}
