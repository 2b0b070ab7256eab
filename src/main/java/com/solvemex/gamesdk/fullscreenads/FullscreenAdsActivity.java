/*
 * Shows the ad pager as the whole screen. It reads the ad list that FullscreenAdsManager.show
 * placed in the launching intent, wraps a FullScreenAdsPageView in a LinearLayout, and receives
 * its events. Choosing not-today records the opt-out and finishes, and closing finishes. Any event
 * that carries a FloatAd also logs a click for that ad.
 */
package com.solvemex.gamesdk.fullscreenads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.floatads.FloatAdsManager;

import java.util.ArrayList;

public class FullscreenAdsActivity extends Activity implements FullScreenAdsPageView.IFullScreenAdsCallback
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The list arrives under FULL_SCREEN_ADS_LIST_KEY.
		ArrayList<FloatAd> dataList = (ArrayList<FloatAd>) getIntent().getSerializableExtra(FullscreenAdsManager.FULL_SCREEN_ADS_LIST_KEY);
		FullScreenAdsPageView view = new FullScreenAdsPageView(this,dataList, this);
		
		LinearLayout layout = new LinearLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(view,params);
		
		setContentView(layout);
	}

	@Override
	public void onEventCallback(int event, Object data)
	{
		switch(event)
		{
		case FullScreenAdsPageView.IFullScreenAdsCallback.FULL_SCREEN_ADS_EVENT_ON_DO_NOT_SHOW_TODAY_CLICK:
			FullscreenAdsManager.instance().setNotShowToday();
			finish();
			finish();
			break;
		case FullScreenAdsPageView.IFullScreenAdsCallback.FULL_SCREEN_ADS_EVENT_ON_CLOSE_BUTTON_CLICK:
			finish();
			break;
		}
		
		// Only the close event passes an ad (the current page's), so only closing logs a click
		// here. The not-today event passes null.
		if(data != null && data instanceof FloatAd)
		{
			FloatAd ad = (FloatAd) data;
			FloatAdsManager.instance().addClickLog(1, ad.getId());
		}
	}
}
