/*
 * Shows a customer-service web page inside the floating menu, after checking that the current user
 * has a server id and a role name. initView reads these values and sets up the WebView with a page
 * client, a JavaScript bridge named "android" and a chrome client. It then hands the values to
 * showWeb, which builds a signed URL carrying the customer-service address as an encoded redirect.
 * When a page asks for an upload, the chrome client opens a system file chooser and keeps the
 * page's callback in mUploadMessage, and onActivityResult later delivers the picked file through
 * it. Page alert and confirm boxes become native dialogs held in alertDialog, so onDestroy can
 * close them.
 */
package com.solvemex.gamesdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.PhoneIdUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.RealFilePath;
import com.solvemex.gamesdk.util.ScreenUtils;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.util.WebUtil;
import com.solvemex.gamesdk.view.TitleView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

@SuppressLint({"JavascriptInterface", "HandlerLeak"})
public class FloatCustomerServiceFragment extends BaseFragment {
	LinearLayout mLoadingLinearLayout;
	TitleView mTitleView;
	private WebView _mWebView;

	// Holds only the most recently shown JavaScript alert or confirm dialog, so onDestroy can
	// dismiss it.
	AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_view_web"), container, false);
		findView(view);
		initView();
		return view;
	}

	private void findView(View v) {
		mTitleView = (TitleView)v.findViewById(RHelper.getIdResIDByName(mContext, "webview_title"));
		mLoadingLinearLayout = (LinearLayout) v.findViewById(RHelper.getIdResIDByName(mContext, "loading_root"));
		_mWebView = (WebView) v.findViewById(RHelper.getIdResIDByName(mContext, "webview_content"));
	}

	private void initView() {
		mTitleView.setVisibility(View.GONE);
		ArrayList<String> list = new ArrayList<String>();
		String serverid = UserDeclare.getUser(mContext).getServerid();
		String rolename = UserDeclare.getUser(mContext).getRolename();
		// If either value is missing, the WebView is left unconfigured and nothing loads; the user
		// only sees a toast.
		if (serverid == null || serverid.equals("")) {
			Toasts.makeText(mContext, mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_no_serverid")));
			return;
		}
		if (rolename == null || rolename.equals("")) {
			Toasts.makeText(mContext, mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_no_roleid")));
			return;
		}
		// Order matters: showWeb reads index 0 as the server name and index 1 as the role.
		list.add(serverid);
		list.add(rolename);

		ScreenUtils.setWebViewAttribute(_mWebView);
		_mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间	
		_mWebView.setWebViewClient(new MyWebViewClient(mLoadingLinearLayout));	
		_mWebView.addJavascriptInterface(new JsInterface(), "android");
		_mWebView.setWebChromeClient(new MyWebChromeClient());
		showWeb(_mWebView, list);
	}

	// A null list loads the plain customer-service URL; otherwise that URL becomes the redirect
	// target of a signed request to deposit_head_url.
	public void showWeb(WebView v, ArrayList<String> list) {
		try {
			WebUtil webUtil = new WebUtil();
			Properties properties = webUtil.getProperties(mContext);
			String serverUrl = properties.getProperty("deposit_head_url");

			HashMap<String,Object> mParamsMap = new  HashMap<String,Object>();
			String game = getString(RHelper.getStringResIDByName(mContext, "com_7725_sdkProtocolGame"));
			String phone_type = WebUtil.getPhoneType();
			String phone_key = PhoneIdUtils.getOnlyId(getActivity());
			String phone_sys = WebUtil.getSystemNum();
			mParamsMap.put("game", game);
			mParamsMap.put("phone_type", phone_type);
			mParamsMap.put("phone_sys", phone_sys);
			mParamsMap.put("phone_key", phone_key);

			String customer_url = properties.getProperty("customer_url");
			// The base URL gets the game and device fields before any user fields are added.
			customer_url = webUtil.connectUrl(customer_url, mParamsMap);

			if (list == null) {
				v.loadUrl(customer_url);
			} else { 
				long diffTime = WebUtil.getAPISystemTime(mContext);
				long timestamp = System.currentTimeMillis() / 1000;
				int a = 0;
				if(diffTime < 0) {
					a = -1;
				}else if (diffTime == 0) {
					a = 0;	
				}else {
					a = 1;
				}

				UserManager mUserManager = new UserManager(mContext, null);
				HashMap<String, Object> data = mUserManager.getUserParams();
				mParamsMap.clear();
				mParamsMap.put("servername", list.get(0));
				mParamsMap.put("uid", data.get("nickname"));
				mParamsMap.put("username", data.get("username"));
				mParamsMap.put("role", list.get(1));

				// Appends the user fields to the URL that already holds the device fields, then
				// encodes the whole URL so it can travel as a single redirect_url value.
				customer_url = webUtil.connectUrl(customer_url, mParamsMap);			      
		        customer_url = URLEncoder.encode(customer_url, "UTF-8");

				mParamsMap.clear();
				// The signed request starts from the common parameters and adds the session fields
				// plus the redirect target.
				mParamsMap = UserManager.addCommon(mContext);
				mParamsMap.put("username", data.get("username"));
				mParamsMap.put("timestamp", data.get("timestamp"));
				mParamsMap.put("accesstoken", data.get("accesstoken"));
				mParamsMap.put("redirect_url", customer_url);

				// The signature is computed over the map before "sign" itself is put in, so the
				// sign field is not part of what it covers.
				String mSign = SignUtils.getSign(mContext, mParamsMap);
				mParamsMap.put("sign", mSign);

		        String url = webUtil.connectUrl(serverUrl, mParamsMap);
				Log.i("cyytest", "url");
				Log.i("cyytest", serverUrl);
		        
		        Print.out("客服URL：\n"+url);
		        _mWebView.loadUrl(url);	        
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Set by the chrome client when a page asks for a file, and cleared once the result is
	// delivered.
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a chooser opened by this page has a callback waiting for the result.
		if (mUploadMessage == null) {
			return;
		}
		if(null != intent) {
			// Prefers a file URI built from the resolved absolute path; when the path cannot be
			// resolved, the original content URI is passed on.
			String form_path = RealFilePath.getImageAbsolutePath(getActivity(),intent.getData());
			Uri uri = form_path == null ? intent.getData() : Uri.fromFile(new File(form_path));
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		}else {
			// A null intent, as when the chooser is dismissed, still answers the page with null so
			// the pending upload request is completed.
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	public class MyWebViewClient extends WebViewClient {
		LinearLayout loadingLinearLayout;

		public MyWebViewClient(LinearLayout loadingLinearLayout) {
			this.loadingLinearLayout = loadingLinearLayout;
		}

		/**
		 * Every link is loaded in this same WebView; returning true tells it the load has already
		 * been handled.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingLinearLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingLinearLayout.setVisibility(View.GONE);
		}

		/**
		 * Any load error replaces the page with the bundled error page from the app assets.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl); 
			view.loadUrl("file:///android_asset/html/error/error.html");
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		/**
		 * All three variants share mUploadMessage and the request code FILECHOOSER_RESULTCODE; the
		 * variant given an accept type does not read it and allows any type.
		 */
		public void openFileChooser(ValueCallback<Uri> valueCallback) {  
			mUploadMessage = valueCallback;  
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
			i.addCategory(Intent.CATEGORY_OPENABLE);  
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);  
		}  

		public void openFileChooser( ValueCallback<Uri> valueCallback, String acceptType ) {  
			mUploadMessage = valueCallback;  
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
			i.addCategory(Intent.CATEGORY_OPENABLE);  
			i.setType("*/*");  
			startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );  
		}  

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
			mUploadMessage = uploadMsg;  
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
			i.addCategory(Intent.CATEGORY_OPENABLE);  
			i.setType("image/*");  
			startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );  
		}  

		// Android 5.0 and later ask here; the picked file goes back through the one-file chooser.
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Wraps the array callback so that a single picked file arrives as a one-element array
			// and null stays null; this path always uses the image-only chooser.
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			});
			return true;
		}

		@Override  
		public boolean onJsConfirm(WebView view, String url, String message,  
				final JsResult result) {  

			alertDialog = new  AlertDialog.Builder(mContext)
			.setMessage(message)
			.setPositiveButton(mContext.getString(RHelper.getStringResIDByName(mContext,"p7725_sdk_text_sure")),  
					new  DialogInterface.OnClickListener() {  
				public  void  onClick(DialogInterface dialog,
						int  which)  {  
					dialog.dismiss();
					result.confirm();  
				}  
			})
			.setNegativeButton(mContext.getString(RHelper.getStringResIDByName(mContext,"p7725_sdk_text_cancel")),   
					new DialogInterface.OnClickListener() {  
				public  void  onClick(DialogInterface dialog,
						int  which)  { 
					dialog.dismiss();
					result.cancel();  
				}  
			}).create();  
			// Not cancelable, so the page's pending result is settled only through one of the two
			// buttons.
			alertDialog.setCancelable(false);
			alertDialog.show();	
			return  true ; 
		}

		@Override  
		public boolean onJsAlert(WebView view, String url, String message,  
				final JsResult result) {  
			alertDialog = new  AlertDialog.Builder(mContext)
			.setMessage(message)
			.setPositiveButton(mContext.getString(RHelper.getStringResIDByName(mContext,"p7725_sdk_text_sure")),  
					new  DialogInterface.OnClickListener() {   
				public  void  onClick(DialogInterface dialog,
						int  which)  {   
					dialog.dismiss();
					result.confirm();  
				}  
			}).create();
			// With a single button, the page always receives confirm.
			alertDialog.setCancelable(false);
			alertDialog.show();	
			return  true ; 
		}	
	}


	// Exposed to page scripts as "android"; closeButton lets the page finish the host activity.
	public class JsInterface {
		JsInterface() {}

		@JavascriptInterface
		public void closeButton() {
			((Activity)mContext).finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog from outliving the fragment's activity window.
		if (alertDialog != null) {
			alertDialog.dismiss();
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
