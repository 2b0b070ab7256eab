/*
 * Builds the full-screen ad pager: it inflates a layout, fills a ViewPager with one
 * FullScreenViewItem per FloatAd through the inner adapter, and keeps a row of dot indicators in
 * step with the selected page. Each item reports back through IFullScreenCallback. The first
 * loaded image's size resizes the centered ad container to fit the screen, and a close tap is
 * forwarded together with the current page's ad. Checking the not-today box and closing reach the
 * owning IFullScreenAdsCallback as event codes. mCurrentIndex, updated by the page listener,
 * decides which ad a close reports.
 */
package com.solvemex.gamesdk.fullscreenads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.util.RHelper;

import java.util.ArrayList;

public class FullScreenAdsPageView extends RelativeLayout implements FullScreenViewItem.IFullScreenCallback
{
	/**
	 * Set by the first onBitmapSet that reaches the resize; images from later pages are ignored,
	 * so the container keeps the first image's size.
	 */
	private boolean RE_LAYOUT_FLAG=false;
	private Context mContext=null;
	/**
	 * Pages created so far, shared with the adapter, which reuses an entry here by position before
	 * building a new one.
	 */
	private ArrayList<FullScreenViewItem> mItemList = new ArrayList<FullScreenViewItem>();
	private View mFullScreenView=null;
	private ViewPager mViewPager=null;
	private LinearLayout mSliding=null;
	private CheckBox mCheckBox=null;
	private IFullScreenAdsCallback mCallBack=null;
	private FullScreenAdsPageAdapter mAdapter=null;
	/**
	 * Starts at 0 because the pager opens on the first page and the first dot starts focused.
	 */
	private int mCurrentIndex=0;
	
	public FullScreenAdsPageView(Context context, ArrayList<FloatAd> dataList, IFullScreenAdsCallback callBack)
	{
		super(context);
		
		mCallBack=callBack;
		// The layout and the ids below are looked up by name through RHelper, so they must exist
		// under these exact names in the app's resources.
		int layout_id = RHelper.getLayoutResIDByName(context, "p7725_sdk_full_adv_view");
		inflate(context,layout_id,this);
		
		mAdapter = new FullScreenAdsPageAdapter(dataList,context,this);
		
		mContext=context;
		
		int vid = RHelper.getIdResIDByName(context, "fullscreen_advs_view");
		mFullScreenView=findViewById(vid);
		
		vid = RHelper.getIdResIDByName(context, "adv_pager");
		mViewPager = (ViewPager)findViewById(vid);
		
		vid = RHelper.getIdResIDByName(context, "chck_not_show_today");
		mCheckBox = (CheckBox) findViewById(vid);
		// Only checking fires an event; unchecking does nothing, and the event carries no ad.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked && mCallBack!=null)
				{
					mCallBack.onEventCallback(IFullScreenAdsCallback.FULL_SCREEN_ADS_EVENT_ON_DO_NOT_SHOW_TODAY_CLICK, null);
				}
			}});
		
		vid = RHelper.getIdResIDByName(context, "viewGroup");
		mSliding = (LinearLayout)findViewById(vid);
		mSliding.setOrientation(LinearLayout.HORIZONTAL);
		
		// The adapter is set before initSliding so the dot count equals the page count.
		mViewPager.setAdapter(mAdapter);
		
		// 初始化引导图片列表
		initSliding(mAdapter.getCount());

		// 设置ViewPager切换监听
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int arg0){}
			public void onPageScrolled(int arg0, float arg1, int arg2){}
			public void onPageSelected(int index)
			{
				// Stored so that onCloseBtnClick reports the ad now on screen.
				mCurrentIndex=index;
				
				if (mSlidingViewList.length >= index)
				{
					// Every dot is repainted: the selected one gets the focused drawable and the
					// rest the plain one. For example, selecting page 2 of 4 focuses dot 2 and
					// clears dots 0, 1 and 3.
					for (int i = 0; i < mSlidingViewList.length; i++)
					{
						if (i == index)
						{
							mSlidingViewList[index].setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "page_indicator_focused"));
						}
						else
						{
							mSlidingViewList[i].setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "page_indicator"));
						}
					}
				}
			}
		});
	}

	/**
	 * One dot per adapter page, built by initSliding and restyled by the page listener.
	 */
	private ImageView[] mSlidingViewList;
	
	/**
	 * Each call appends size new dots to mSliding without removing earlier ones.
	 */
	public void initSliding(int size)
	{
		mSlidingViewList = new ImageView[size];
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.setMargins(5, 0, 5, 0);

		for (int i = 0; i < size; i++)
		{
			mSlidingViewList[i] = new ImageView(mContext);
			mSlidingViewList[i].setLayoutParams(new RelativeLayout.LayoutParams(20,20));
			mSlidingViewList[i].setPadding(20, 0, 20, 0);
			// Dot 0 starts focused, matching mCurrentIndex of 0.
			if (i == 0)
			{
				mSlidingViewList[i].setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "page_indicator_focused"));
			} else
			{
				mSlidingViewList[i].setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "page_indicator"));
			}
			mSliding.addView(mSlidingViewList[i], layoutParams);
		}
	}
	
	@Override
	public void onBitmapSet(int width, int height)
	{
		if(mFullScreenView==null)return;
		
		if(RE_LAYOUT_FLAG)return;
		
		// 取得窗口属性
		DisplayMetrics dm = new DisplayMetrics();
		
		// 窗口的宽度
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Both orientations share one fitting rule because dm already holds the width and height
		// for the current orientation.
		int orientation = mContext.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			//横竖屏的话图片大小要重定义一下大小，不然显示不全
			// dm already gives this orientation's width and height, so one set of bounds serves both
			if(width>dm.widthPixels)
			{
				// Height is scaled by the same ratio to keep the aspect. For example, a 1440x960
				// image on a 1080x1920 screen becomes 1080x720.
				height = (int) (((float)height / width) * dm.widthPixels);
				width = dm.widthPixels;
			}
			
			// This runs after the width fit. For example, a 1000x2400 image on a 1080x1920 screen
			// passes the width check, then becomes (1000/2400)*1920 = 800 wide and 1920 high.
			if(height>dm.heightPixels)
			{
				width = (int) (((float)width / height) * dm.heightPixels);
				height = dm.heightPixels;
			}
		}
		
		// Set before the params are applied, so only the first reported size resizes the
		// container.
		RE_LAYOUT_FLAG=true;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mFullScreenView.setLayoutParams(params);
	}

	@Override
	public void onCloseBtnClick()
	{
		if(mCallBack!=null)
		{
			FloatAd ad = null;
			if(mAdapter!=null)
			{
				// getData returns null for an index past the end, so the owner may receive a null
				// ad.
				ad = (FloatAd) mAdapter.getData(mCurrentIndex);
			}
			mCallBack.onEventCallback(IFullScreenAdsCallback.FULL_SCREEN_ADS_EVENT_ON_CLOSE_BUTTON_CLICK, ad);
		}
	}
	
	/**
	 * Contract for the view's owner: an event code plus optional data. FullscreenAdsActivity
	 * implements it.
	 */
	interface IFullScreenAdsCallback
	{
		public static final int FULL_SCREEN_ADS_EVENT_ON_DO_NOT_SHOW_TODAY_CLICK = 1000;
		public static final int FULL_SCREEN_ADS_EVENT_ON_CLOSE_BUTTON_CLICK = 1001;
		
		/**
		 * 通用回调接口
		 * @param event 事件分类
		 * @param data 事件带的参数
		 */
		public abstract void onEventCallback(int event,Object data);
	}
	
	/**
	 * The pages are the views themselves, so isViewFromObject compares the key object with the
	 * view by identity.
	 */
	private class FullScreenAdsPageAdapter extends PagerAdapter
	{
		private ArrayList<FloatAd> mList = null;
		private Context mContext =null;
		private Object mParent = null;
		
		public FullScreenAdsPageAdapter(ArrayList<FloatAd> list,Context context,Object parent)
		{
			mList = list;
			mContext = context;
			mParent = parent;
		}
		
		/**
		 * Returns null instead of throwing when index is at or past the list size.
		 */
		public FloatAd getData(int index)
		{
			FloatAd ad = null;
			if(index<mList.size())
			{
				ad = mList.get(index);
			}
			return ad;
		}
		
		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			FullScreenViewItem item=null;
			
			// A cached item at this index is reused, so returning to a page adds back the same
			// view with its image already requested.
			if(mItemList.size()>position)
			{
				item=mItemList.get(position);
			}
			
			FloatAd ad = null;
			if(mList.size()>position)
			{
				ad = mList.get(position);
			}
			
			if(item == null)
			{
				// mParent is the enclosing page view, cast so that each item reports its image
				// size and close taps to it.
				item = new FullScreenViewItem(mContext,ad,(FullScreenViewItem.IFullScreenCallback)mParent);
				mItemList.add(item);
			}
			
			// 将页面添加到容器中
			((ViewPager) container).addView(item);
			
			return item;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mItemList.get(position));
		}
	}
}
