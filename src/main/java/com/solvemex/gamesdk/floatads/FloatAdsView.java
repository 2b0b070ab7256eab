/*
 * Floating image view that the ad manager places in its own window. It follows the finger while
 * dragged, treats a short touch as a click that opens the ad link, logs the click and calls any
 * set listener, and swaps its ad through changeImage.
 */
package com.solvemex.gamesdk.floatads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvemex.gamesdk.util.ImageLoader;

public class FloatAdsView extends ImageView {
	
	Context mContext;
	float mTouchX, mTouchY, x, y, mStartX, mStartY;
	public static WindowManager.LayoutParams windowManagerParams;
	WindowManager windowManager;
	View.OnClickListener mClickListener;
	
	ImageLoader imageLoader;
	String mUrl;
	String mLink;
	String mAdid;
	
	public FloatAdsView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}
	
	public FloatAdsView(Context context, AttributeSet attrs, WindowManager wm, WindowManager.LayoutParams params){
		super(context, attrs);
		mContext = context;
		imageLoader = new ImageLoader(context);
		windowManager = wm;
		windowManagerParams = params;
	}
  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		x = event.getRawX();
		// Raw coordinates are screen-based, so subtracting the status bar height (the visible
		// frame's top) puts y in the same space as the layout params.
		y = event.getRawY() - statusBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch offset inside the view keeps the grabbed point under the finger while the
			// view moves.
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;

		case MotionEvent.ACTION_UP:
			windowManagerParams.y = (int) (y - mTouchY);
			windowManager.updateViewLayout(this, windowManagerParams);
			mTouchY = mTouchX = 0;
			// 移动距离很小时视为单击
			if ((Math.abs(x - mStartX) < 5) && (Math.abs(y - mStartY) < 5)) {
				if(!TextUtils.isEmpty(mLink)){
					Uri uri = Uri.parse(mLink);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
				}
				
				FloatAdsManager.instance().addClickLog(0, mAdid);
				if(mClickListener != null){
					mClickListener.onClick(this);
				}
			}
			break;
		}
		return true;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener is kept here instead of being passed to ImageView, so it fires only from
		// the tap check in onTouchEvent.
		this.mClickListener = l;
	}
	
  
	void updateViewPosition() {
		windowManagerParams.x = (int) (x - mTouchX);
		windowManagerParams.y = (int) (y - mTouchY);
		
		windowManager.updateViewLayout(this, windowManagerParams);
	}
	
	public void changeImage(String adid, String url, String link) {
		mAdid = adid;
		mUrl = url;
		mLink = link;
		imageLoader.DisplayImage(mUrl, this);		
	}
	
	
}
