/*
 * Opens the customer service web page for a logged-in player. showWeb builds the address from the
 * properties' customer_url plus the game, phone model, system and device id. With no "params"
 * extra that address is loaded directly. Otherwise a worker thread adds server, account and role
 * details, nests the result as a signed redirect_url under deposit_head_url, and hands the final
 * address to the main-thread handler. The page can close the activity through the "android"
 * JavaScript object, and its file inputs and alert or confirm dialogs are served by the chrome
 * client together with onActivityResult.
 */
package com.solvemex.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solvemex.gamesdk.base.WebLayoutBase;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.PhoneIdUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.RealFilePath;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 客服中心界面
 *
 */
public class CustomerServiceActivity extends WebLayoutBase {
	private static final String TAG="CustomerServiceActivity";
	public static final String URL="customer_url";// 客服页面地址
	public static final String HEAD_URL="deposit_head_url";// 客服头地址
	public static final String PARAMS="params";// 参数

	public static final String REDIRECT_URL="redirect_url";// 跳转地址

	/**
	 * One request code shared by every openFileChooser variant, so onActivityResult can recognise
	 * the picker's answer.
	 */
	private final static int FILECHOOSER_RESULTCODE=1;// 表单的结果回调
	/**
	 * Set by openFileChooser and cleared once onActivityResult has answered it, so each pick is
	 * delivered to the page at most once.
	 */
	private ValueCallback<Uri> mUploadMessage;// 表单的数据信息

	AlertDialog alertDialog;
	WebUtil webUtil;
	String url;
	String head_url;
	long timestamp;
	String token;
	String game;
	ArrayList<String> list;
	HashMap<String,Object> map;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage and its
	 * loadUrl run there even though the address is built on a worker thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			webView.loadUrl((String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNet();
		showWeb();
		headRelativeLayout.setVisibility(View.GONE);
	}

	/***
	 * 检查网络
	 */
	private void checkNet(){
		// 判断网络
		if(!CheckNetUtils.isNetworkConnected(context)){
			webView.loadUrl("file:///android_asset/html/error/error.html");
		}
	}



	/**
	 * 显示客服页面
	 */
	void showWeb(){
		Message message=new Message();
		try {
			webUtil=new WebUtil();
			final Properties propsAps=webUtil.getProperties(context);// 读取p7725sdk_app_private.xml文件
			url=propsAps.getProperty(URL);
			head_url=propsAps.getProperty(HEAD_URL);
			game=getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolGame"));
			token=getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolToken"));

			String model=WebUtil.getPhoneType();
			String device_id=PhoneIdUtils.getOnlyId(context);
			String os=WebUtil.getSystemNum();

			map=new HashMap<String, Object>();
			map.put("game", game);
			map.put("phone_type", model);
			map.put("phone_sys", os);
			map.put("phone_key", device_id);
			// The first pass adds the game and device fields to the base address; url keeps this
			// result, and the worker thread builds on top of it.
			url=webUtil.connectUrl(url, map);

			// customer() sets this extra as [server id, role name]; when it is absent the plain
			// address is loaded without any account details.
			list=getIntent().getStringArrayListExtra(PARAMS);

			// Registered before any load, so the page can call android.closeButton() as soon as
			// its scripts run.
			webView.addJavascriptInterface(new JsInterface(), "android");
			webView.setWebChromeClient(new MyWebChromeClient());
			if(list==null){
				// 不需要额外参数
				webView.loadUrl(url);
			}else{
				// The signed address is built on a separate thread and then passed through
				// handler, because the web view may only be used on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							long timeDifference=WebUtil.getAPISystemTime(context);
							// The local seconds corrected by the stored lag to the server, as in
							// UserManager.addCommon.
							timestamp=System.currentTimeMillis()/1000;
							if(timeDifference!=0){
								timestamp+=timeDifference;
							}
							// These locals alias the fields, so clearing map below also empties
							// the field; its first-pass values are already part of url by then.
							HashMap<String,Object> map=CustomerServiceActivity.this.map;
							ArrayList<String> list=CustomerServiceActivity.this.list;
							HashMap stringObjectMap = new UserManager(context, null).getUserParams();

							map.clear();
							// Index 0 is the server id and index 1 the role name, matching the
							// order in which customer() adds them.
							map.put("servername", list.get(0));
							map.put("uid", stringObjectMap.get("nickname"));
							map.put("username", stringObjectMap.get("username"));
							map.put("role", list.get(1));
							url=webUtil.connectUrl(url, map);

							try {
								// The whole address, query included, is percent-encoded so it can
								// travel as the single value of redirect_url without its '&' and
								// '=' splitting the outer query.
								url=URLEncoder.encode(url, "UTF-8");
								map.clear();
								HashMap<String, Object> common=UserManager.addCommon(context);
								common.put("username", stringObjectMap.get("username"));
								common.put("timestamp", stringObjectMap.get("timestamp"));
								common.put("accesstoken", stringObjectMap.get("accesstoken"));
								common.put(REDIRECT_URL, url);

								// The signature is computed over the common fields and
								// redirect_url before "sign" itself is put in, so it never covers
								// its own value.
								String sign=SignUtils.getSign(context, common);
								common.put("sign", sign);
								url=webUtil.connectUrl(head_url, common);
								// 完整地址含登录凭证，只输出头地址
								Print.out("客服URL：\n"+head_url);

								// message was created before the thread started; the handler loads
								// its address on the main thread.
								message.obj=url;
								handler.sendMessage(message);
							} catch (UnsupportedEncodingException e) {
								Print.log(Log.WARN,TAG, "不支持encoder");
								e.printStackTrace();
							}
						} catch (Exception e) {
							Print.log(Log.WARN, TAG, "获取时间出错·");
							e.printStackTrace();
						}
					}
				}).start();
			}

		} catch (Exception e) {
			Print.log(Log.WARN,TAG, "读取p7725sdk_app_private.xml文件错误");
			e.printStackTrace();
		}
	}
	/***
	 * 在进入到另外一个页面时，会返回一个信号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both branches answer and then clear mUploadMessage so the page's file input is released;
		// passing null tells the page that no file was chosen.
		if(requestCode==FILECHOOSER_RESULTCODE){
			if(data!=null){
				// The picked content Uri is resolved to a filesystem path and turned back into a
				// file Uri before it is handed to the page.
				String path=RealFilePath.getImageAbsolutePath(context, data.getData());
				File file=new File(path);
				Uri result=Uri.fromFile(file);
				mUploadMessage.onReceiveValue(result);
				mUploadMessage=null;
			}else{
				mUploadMessage.onReceiveValue(null);
				mUploadMessage=null;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(alertDialog!=null){
			alertDialog.dismiss();
		}
	}

	class MyWebChromeClient extends WebChromeClient{

		/**
		 * These overloads are not overrides; older WebView versions call them by name for file
		 * inputs. Two of them limit the picker to images, and the one taking only an accept type
		 * allows any type.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage=uploadMsg;
			Intent i=new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
		}
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage=uploadMsg;
			Intent i=new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
		}
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage=uploadMsg;
			Intent i=new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// The page's confirm() waits until result.confirm or result.cancel is called, and the
			// dialog cannot be dismissed any other way; returning true tells the WebView that the
			// app shows the dialog itself.
			alertDialog= new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							result.confirm();
						}
					})
					.setNegativeButton(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_cancel")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							result.cancel();
						}
					})
					.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			return true;
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Log.i("message", message);
			Log.i("message", url);
			// Same pattern for alert(), with a single button that confirms the result.
			alertDialog= new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")),new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("zzzzzz", which+"");
							alertDialog.dismiss();
							result.confirm();
						}
					})
					.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			return true;
		}

	}
	/***
	 * 客服中心
	 * @param activity
	 */
	public static void customer(Activity activity){
		// Without a logged-in user this returns at once and shows nothing.
		if (!UserDeclare.isLogin(activity)) {//判断是否已经登陆
			return;
		}
		ArrayList<String> list=new ArrayList<>();
		String serverid = UserDeclare.getUser(activity).getServerid();
		String rolename = UserDeclare.getUser(activity).getRolename();// 角色名
		// A missing or empty server id or role name stops here with a toast, because the worker
		// thread reads both values from the list.
		if(serverid==null||serverid.equals("")){
			Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_serverid")));
			return;
		}else if(rolename==null||rolename.equals("")){
			Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_roleid")));
			return;
		}else{
			list.add(serverid);
			list.add(rolename);
			Intent intent=new Intent(activity, CustomerServiceActivity.class);
			intent.putExtra(PARAMS, list);
			activity.startActivity(intent);
		}
	}

	/**
	 * Exposed to the page as "android"; its one callable method, closeButton, closes the activity.
	 */
	public class JsInterface{

		JsInterface() {

		}
		@JavascriptInterface
		public void closeButton(){
			finish();

		}
	}
}
