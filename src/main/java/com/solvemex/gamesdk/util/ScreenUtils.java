package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;

/**
 * 
 * 屏幕类 ：用来获取屏幕的分辨率 dpi大小，并用百分比的数值重新设置控件大小
 * 
 */
public class ScreenUtils {
	/**
	 * 获取当前屏幕是横屏还是竖屏
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenOrientation(Context context) {
		// Configuration.ORIENTATION_PORTRAIT 竖屏
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return Configuration.ORIENTATION_LANDSCAPE;
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			return Configuration.ORIENTATION_PORTRAIT;
		}
		return Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 根据surface设置视图大小
	 * 
	 * @param metrics
	 *            : 屏幕窗口
	 * @param childView
	 *            ： 子视图
	 * @param width
	 *            ：设定宽度
	 * @param height
	 *            : 设定高度
	 * @param topMargin
	 *            ://离顶边的距离
	 * @param oldRootWidth
	 *            ：设计时的根布局的宽度
	 * @param oldRootHeight
	 *            ：设计时的根布局的高度
	 */
	public void reset(DisplayMetrics metrics, View childView, int width,
			int height, int topMargin, float oldRootWidth, int oldRootHeight) {
		float rateW = width / Common.W;
		float rateH = height / Common.H;
		RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
		lyp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lyp.width = (int) (metrics.widthPixels * rateW);
		lyp.height = (int) (metrics.heightPixels * rateH);
		float rateTop = (float) topMargin / oldRootWidth;
		lyp.topMargin = (int) (rateTop * oldRootHeight);
	}

	/**
	 * 根据surface设置视图大小
	 * 
	 * @param metrics
	 *            : 屏幕窗口
	 * @param childView
	 *            ： 子视图
	 * @param interfaceWidth
	 *            ：连接大小
	 * @param interfaceHeight
	 *            ：连接大小
	 * @param rootWidth
	 *            ：父布局宽
	 * @param rootHeight
	 *            ：父布局高
	 * @param leftMargin
	 *            : 边距
	 * @param topMargin
	 *            :// 边距
	 * @param oldRootWidth
	 *            ：设计时的父布局宽
	 * @param oldRootHeight
	 *            ：设计时的父布局高
	 */
	public void reset(DisplayMetrics metrics, View childView,
			float interfaceWidth, float interfaceHeight, int rootWidth, int rootHeight,
			int leftMargin, int topMargin, float oldRootWidth, float oldRootHeight) {
		float rateW = interfaceWidth / Common.W;
		float rateH = interfaceHeight / Common.H;
		RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
		lyp.width = (int) (metrics.widthPixels * rateW);
		lyp.height = (int) (metrics.heightPixels * rateH);
		float rateleft = leftMargin / oldRootWidth;
		float rateTop = topMargin / oldRootHeight;
		int x = (int) (rateleft * rootWidth);
		int y = (int) (rateTop * rootHeight);
		lyp.setMargins(x, y, 0, 0);
	}

	/**
	 * 根据surface设置文字大小
	 * 
	 * @param metrics
	 *            : 屏幕窗口
	 * @param tv
	 *            ： 文本域
	 * @param interfaceTextSize
	 *            ：连接大小
	 */
	public void resetTextSize(Context context, DisplayMetrics metrics,
			TextView tv, float interfaceTextSize) {
		float rate = interfaceTextSize / Common.W;
		tv.setTextSize(Common.px2sp(context, (float) (rate * metrics.widthPixels)));
	}

	/**
	 * dip转换px
	 * 
	 * @param ctx
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(Context ctx, float dpValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 像素 到 dp 的转换
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 设置网页缓存机制
	 * @param webView
	 */
	public static void setWebViewAttribute(WebView webView){
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		// 设置支持JS
		webSettings.setJavaScriptEnabled(true);
		// 按概览模式加载页面
		webSettings.setLoadWithOverviewMode(true);

	}

}
