/*
 * Shows a web page inside the shared web layout, choosing between the clause page, the privacy
 * page and any given address by the launch intent's web_type. onCreate reads that type, runs the
 * connectivity check and then showWeb, which sets the title and loads the address. The clause and
 * privacy addresses come from the properties read by WebUtil. An arbitrary address travels in the
 * "url" extra that showUrl puts into the intent.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solvemex.gamesdk.base.WebLayoutBase;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.WebUtil;

import java.util.Properties;

/***
 * 协议显示页面
 */
@SuppressLint({"JavascriptInterface", "HandlerLeak"})
public class ClauseActivity extends WebLayoutBase{
	private static final String TAG="ClauseActivity";
	private static final String WEB_TYPE="web_type";
	private static final int WEB_TYPE_CLAUSE=1;
	private static final int WEB_TYPE_PRIVACY=2;
	private static final int WEB_TYPE_URL=3;
	
	public static final String CLAUSE_URL="clause_url";// 协议地址
	public static final String PRIVACY_URL="privacy_url";// 隐私条款地址
	String url;
	WebUtil webUtil;
	private int webType=WEB_TYPE_CLAUSE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to the clause type, so launching this activity without one of
		// the static helpers shows the terms page.
		webType=getIntent().getIntExtra(WEB_TYPE, WEB_TYPE_CLAUSE);
		if (webType==WEB_TYPE_URL) {
			// Only the arbitrary type reads this extra; for the other two types showWeb fills url
			// from the properties instead.
			url=getIntent().getStringExtra("url");
		}
		checkNet();
		showWeb();
	}
	/***
	 * 检查网络
	 */
	private void checkNet(){
		// 判断网络
		if(!CheckNetUtils.isNetworkConnected(context)){
			// When there is no connection, a page bundled in the app's assets is loaded rather
			// than a network address.
			webView.loadUrl("file:///android_asset/html/error/error.html");
		}
	}
	/**
	 * 显示网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void showWeb(){
		try {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back walks the web view's history first and closes the activity only when
					// there is nothing left to go back to.
					if(webView.canGoBack()){
						webView.goBack();
					}else{
						finish();
					}
				}
			});
			
			webUtil=new WebUtil();
			Properties propsAps=webUtil.getProperties(context);// 读取p7725sdk_app_private.xml文件
			switch (webType) {
			case WEB_TYPE_CLAUSE:
				titleTextView.setText(context.getString(RHelper.getStringResIDByName(context,"p7725_sdk_clause_title")));
				url=propsAps.getProperty(CLAUSE_URL);
				break;
			case WEB_TYPE_PRIVACY:
				titleTextView.setText(context.getString(RHelper.getStringResIDByName(context,"p7725_sdk_privacy_title")));
				url=propsAps.getProperty(PRIVACY_URL);
				break;
			// The default case leaves url as onCreate read it from the "url" extra and only sets
			// the browser title.
			default:
				titleTextView.setText(context.getString(RHelper.getStringResIDByName(context,"p7725_sdk_browser_title")));
				break;
			}			
			webView.loadUrl(url);
		} catch (Exception e) {
			Print.log(Log.WARN, TAG, "讀取配置錯誤");
			e.printStackTrace();
		}
	}
	
	/***
	 * 显示游戏协议
	 * @param context
	 */
	public static void showClause(Activity context){
		Intent intent=new Intent(context, ClauseActivity.class);
		intent.putExtra(WEB_TYPE, WEB_TYPE_CLAUSE);
		context.startActivity(intent);
	}
	/***
	 * 显示隐私条款
	 */
	public static void showPrivacy(Activity context){
		Intent intent=new Intent(context, ClauseActivity.class);
		intent.putExtra(WEB_TYPE, WEB_TYPE_PRIVACY);
		context.startActivity(intent);
	}
	/***
	 * 显示相应的网页
	 */
	public static void showUrl(Context context,String url){
		Intent intent=new Intent(context, ClauseActivity.class);
		intent.putExtra(WEB_TYPE, WEB_TYPE_URL);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
