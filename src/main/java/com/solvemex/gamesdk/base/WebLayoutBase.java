/*
 * Builds a simple web page screen entirely in code. A top bar holds a back button and a centred
 * title, and beneath it a WebView is overlaid by a hidden loading panel with a spinner and text.
 * The views are public fields; this class loads no URL and sets no click listener on backButton.
 * BaseWebViewClient keeps link navigation inside the WebView and shows the loading panel from page
 * start to finish. On a load error it swaps in an error page from the app's assets. The Back key
 * walks back through the WebView history before leaving the activity.
 */
package com.solvemex.gamesdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvemex.gamesdk.util.RHelper;

/**
 * 使用代码控制布局来实现一个简单的WebView
 */
public class WebLayoutBase extends Activity {

    /**
     * This captures the activity during construction. RHelper lookups through it run only in
     * initView, after super.onCreate.
     */
    public Context context = WebLayoutBase.this;
    public LinearLayout ll_root;
    public RelativeLayout headRelativeLayout;
    public RelativeLayout centreRelativeLayout;
    public Button backButton;
    public TextView titleTextView;
    public WebView webView;
    public LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        ll_root = new LinearLayout(context);
        ll_root.setOrientation(LinearLayout.VERTICAL);
        ll_root.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headRelativeLayout = new RelativeLayout(context);
        headRelativeLayout.setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_bar"));
        headRelativeLayout.setVisibility(View.VISIBLE);

        backButton = new Button(context);
        backButton.setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_btn_previous"));
        backButton.setId(1008);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The button has no horizontal rule, so it sits at the left edge, vertically centred. The
        // title is centred in the whole bar.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headRelativeLayout.addView(backButton, layoutParams);

        titleTextView = new TextView(context);
        titleTextView
                .setText(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_store")));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        headRelativeLayout.addView(titleTextView, layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        ll_root.addView(headRelativeLayout, layoutParams3);
        // The WebView is added to this area first and the loading panel second. The panel is
        // therefore drawn on top and covers the page while visible.
        centreRelativeLayout = new RelativeLayout(context);
        centreRelativeLayout.setGravity(Gravity.CENTER);
        webView = new WebView(context);
        webView.setBackgroundResource(RHelper.getColorResIDByName(context, "p7725_sdk_web_bg"));
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        centreRelativeLayout.addView(webView, layoutParams4);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // The panel stays hidden until onPageStarted shows it.
        linearLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams6.gravity = Gravity.CENTER;
        linearLayout.setVisibility(View.GONE);
        centreRelativeLayout.addView(linearLayout, layoutParams6);

        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(progressBar, layoutParams7);


        TextView textView2 = new TextView(context);
        textView2.setText(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_loading")));
        textView2.setTextColor(Color.BLACK);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(textView2, layoutParams8);


        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ll_root.addView(centreRelativeLayout, layoutParams5);
        this.setContentView(ll_root);

        // Without this client, link clicks would not stay in this WebView and the loading panel
        // would never toggle.
        webView.setWebViewClient(new BaseWebViewClient());
        // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // 设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 JavaScript 支持
        webSettings.setJavaScriptEnabled(true);
        // Overview mode zooms a page out so its full width fits the view.
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * onTouchEvent returns false, so this SeekBar never handles touches and cannot be dragged. Its
     * progress changes only from code.
     */
    public class MySeerBar extends SeekBar {

        public MySeerBar(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

    }

    public class BaseWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL is loaded in this same WebView. Returning true tells WebView the
            // navigation has been handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The panel shows on each page start, including redirects and the error page.
            linearLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            linearLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The bundled error page replaces the failing one. Its own start and finish callbacks
            // show and then hide the panel again.
            String errorHtmlPath = "file:///android_asset/html/error/error.html";
            view.loadUrl(errorHtmlPath);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is history, Back keeps calling goBack while canGoBack reports more, rather
        // than stepping back once. With no history, the key falls through to the default Activity
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {// 表示按返回键
            // 时的操作
            while (webView.canGoBack()) {
                webView.goBack(); // 后退
            }
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }
}
