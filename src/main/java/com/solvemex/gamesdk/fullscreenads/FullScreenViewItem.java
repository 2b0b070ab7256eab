/*
 * Shows one ad page: an image centered horizontally, with a close button aligned to the top and to
 * the image's right edge. The image is loaded from the ad's picture URL through ImageLoader into a
 * MyImageView. Its setImageBitmap and setBackgroundDrawable overrides pass the image size to the
 * IFullScreenCallback so the pager can size its container. Tapping the image opens the ad link
 * when one is set and logs a click, and tapping close is forwarded to the callback.
 */
package com.solvemex.gamesdk.fullscreenads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.floatads.FloatAdsManager;
import com.solvemex.gamesdk.util.ImageLoader;
import com.solvemex.gamesdk.util.RHelper;

public class FullScreenViewItem extends RelativeLayout
{
	/**
	 * A fixed id lets the close button use ALIGN_RIGHT against the image.
	 */
	static final int IMAGE_VIEW_ID = 10000;
	
	private Context mContext=null;
	private ImageView mImageView=null;
	/**
	 * May be null; every use checks it first.
	 */
	IFullScreenCallback mCallBack = null;
	private Button mBtnClose=null;
	private String mPicUrl;
	private String mLink;
	private String mAdid;
	
	/**
	 * The ad fields are read before initView because initView starts loading mPicUrl. A null ad
	 * leaves the id, URL and link null.
	 */
	public FullScreenViewItem(Context context,FloatAd ad,IFullScreenCallback callBack)
	{
		super(context);
		
		mContext=context;
		mCallBack = callBack;
		
		if(ad != null)
		{
			mAdid = ad.getId();
			mPicUrl = ad.getPic();
			mLink = ad.getLink();
		}
		
		initView(context);
	}
	
	/**
	 * Only replaces the stored id, picture URL and link. The image requested in initView is not
	 * reloaded, but the click handler uses the new link and id.
	 */
	public void setData(FloatAd ad)
	{
		if(ad != null)
		{
			mAdid = ad.getId();
			mPicUrl = ad.getPic();
			mLink = ad.getLink();
		}
	}
	
	private void initView(Context context)
	{
		mImageView = new MyImageView(context);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImageView.setLayoutParams(params);
		
		this.addView(mImageView);
		
		mImageView.setId(IMAGE_VIEW_ID);
		
		mBtnClose=new Button(context);
		
		int resID = RHelper.getDrawableResIDByName(context, "p7725_sdk_close");
		mBtnClose.setBackgroundResource(resID);
		
		// Converts 28 dp to pixels. For example, a density of 2.0 gives a 56-pixel square.
		int size = (int) (mContext.getResources().getDisplayMetrics().density * 28);
		params = new LayoutParams(size,size);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_RIGHT,IMAGE_VIEW_ID);
		mBtnClose.setLayoutParams(params);
		addView(mBtnClose,params);
		
		mBtnClose.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mCallBack!=null)
				{
					mCallBack.onCloseBtnClick();
				}
			}
		});
		
		// The bitmap delivered to mImageView goes through the MyImageView overrides, which trigger
		// onBitmapSet.
		new ImageLoader(mContext).DisplayImage(mPicUrl, mImageView);
		
		mImageView.setAdjustViewBounds(true);
		// CENTER draws the image at its own size without scaling.
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		mImageView.setClickable(true);
		mImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty or null link skips opening a viewer, but the click is still logged with
				// type 1 and the ad id.
				if(!TextUtils.isEmpty(mLink))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mLink));
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					mContext.startActivity(intent);
				}
				FloatAdsManager.instance().addClickLog(1,mAdid);
			}
		});
	}
	
	/**
	 * Implemented by FullScreenAdsPageView to size its container and to handle closing.
	 */
	interface IFullScreenCallback
	{
		public abstract void onBitmapSet(int width,int height);
		public abstract void onCloseBtnClick();
	}
	
	private class MyImageView extends ImageView
	{
		public MyImageView(Context context)
		{
			super(context);
		}
		
		@Override
		public void setImageBitmap(Bitmap bm)
		{
			super.setImageBitmap(bm);
			
			if(mCallBack!=null)
			{
				// Reports the raw pixel size of the bitmap.
				mCallBack.onBitmapSet(bm.getWidth(), bm.getHeight());
			}
		}
		
		@Override
		public void setBackgroundDrawable(Drawable d)
		{
			BitmapDrawable myDrawable = (BitmapDrawable) d;
			
			// 取得窗口属性
			Resources src = null; 
			DisplayMetrics dm = new DisplayMetrics();
			
			// 窗口的宽度
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Builds Resources from the activity's display metrics, so the wrapped drawable's
			// intrinsic size follows the screen density.
			src = new Resources(mContext.getAssets(), dm, null);
			
			myDrawable = new BitmapDrawable(src, myDrawable.getBitmap());
			
			super.setBackgroundDrawable(myDrawable);
			
			// The density-scaled intrinsic size is what gets reported to the callback.
			int width = myDrawable.getIntrinsicWidth();
			int height = myDrawable.getIntrinsicHeight();
			
			if(mCallBack!=null)
			{
				mCallBack.onBitmapSet(width, height);
			}
		}
	}
}
