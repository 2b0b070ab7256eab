/*
 * Shows a web page whose address comes from the stored configuration key fb_site, under a title
 * set to the funs tab label. The page client shows the loading layout while a page starts and
 * hides it when the page finishes. On a load error it swaps in a bundled error page.
 */
package com.solvemex.gamesdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.ScreenUtils;
import com.solvemex.gamesdk.view.TitleView;

public class FloatFunsFragment extends BaseFragment {
	LinearLayout mLoadingLinearLayout;
	TitleView mTitleView;
	private WebView _mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_view_web"), container, false);
		findView(view);
		initView();
		return view;
	}

	private void findView(View v) {
		mTitleView = (TitleView)v.findViewById(RHelper.getIdResIDByName(mContext, "webview_title"));
		_mWebView = (WebView) v.findViewById(RHelper.getIdResIDByName(mContext, "webview_content"));
		mLoadingLinearLayout = (LinearLayout) v.findViewById(RHelper.getIdResIDByName(mContext, "loading_root"));
	}

	private void initView() {
		mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(mContext, "p7725_tab_funs"));

		_mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间	
		_mWebView.setWebViewClient(new MyWebViewClient(mLoadingLinearLayout));
		ScreenUtils.setWebViewAttribute(_mWebView);

		UserManager userManager = new UserManager(mContext, null);
		String fb_site = userManager.getConfByKey("fb_site");

		// An empty fb_site leaves the WebView without any page.
		if (! "".equals(fb_site)) {
			_mWebView.loadUrl(fb_site);
		}
	}

	public class MyWebViewClient extends WebViewClient {
		LinearLayout loadingLinearLayout;
		/**
		 * Page-start counter kept for the life of this client.
		 */
		int startTimes;
		public MyWebViewClient(LinearLayout loadingLinearLayout) {
			this.loadingLinearLayout = loadingLinearLayout;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same WebView before handing the decision back to the base
			// client.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// startTimes is 0, 1 and 2 on the first three starts, so only those show the loading
			// layout; the fourth start, at 3, leaves it hidden, while every finish still hides it.
			if (startTimes <= 2) {
				loadingLinearLayout.setVisibility(View.VISIBLE);
			}
			startTimes++;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingLinearLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error the page is replaced by the bundled error page from the app assets.
			super.onReceivedError(view, errorCode, description, failingUrl); 
			view.loadUrl("file:///android_asset/html/error/error.html");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
