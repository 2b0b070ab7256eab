/*
 * Runs one Facebook action in a short-lived activity: sharing a link, sending game requests to
 * non-users or to given ids, or fetching the friend list. Static launchers store the caller's
 * listener and request code in static fields, put the action and its data into the intent, and
 * start the activity; onCreate then reads the extras, and updateView picks the branch. When there
 * is no access token, loginFb logs in first and calls updateView again on success. Each result
 * path ends by finishing the activity, and results reach the caller only through the stored
 * listener.
 */
package com.solvemex.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.solvemex.gamesdk.entity.FbInvitableUser;
import com.solvemex.gamesdk.util.AccessTokenUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareByFacebookActivity extends FragmentActivity {
	Context mContext = this;
	private CallbackManager callbackManager;
	/**
	 * The listeners and request code are static so the launchers can hand them to the new
	 * instance. Each launch overwrites _requestCode, so only the latest caller's code is reported.
	 */
	private static IFacebookShareResultListener _listenerShareURL;
	private static IFacebookInviteResultListener _inviteAllListener;
	private static IFacebookInviteFriendsResultListener _inviteFriendsByIdsListener;
	private static IFacebookInvitableFriendsResultListener _getGameFriendsListener;
	private static int _requestCode;
	private String _shareURL, _fb_ids;
	private GameRequestDialog requestDialog;

	/**
	 * This launcher sets no facebook_action extra, so onCreate reads 0 and updateView takes the
	 * share branch.
	 */
	public static void show(Context context, int requestCode, String shareUrl, IFacebookShareResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("Share_URL", shareUrl);
		_requestCode = requestCode;
		_listenerShareURL = listener;
		context.startActivity(intent);
	}
	
	public static void showInvateView(Context context, int requestCode, IFacebookInviteResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("facebook_action", INVITE_ALL);
		_requestCode = requestCode;
		_inviteAllListener = listener;
		context.startActivity(intent);
	}
	
	/**
	 *  回傳好友列表,處理完後，finish此Activity
	 * @param context
	 * @param requestCode
	 * @param listener
	 */
	public static void getGameFriends(Context context, int requestCode, IFacebookInvitableFriendsResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("facebook_action", GAME_FRIENDS);
		_requestCode = requestCode;
		_getGameFriendsListener = listener;
		context.startActivity(intent);
	}

	/**
	 * 使用 onCompleted 回傳結果： 1.cancel 2.failed 3.success
	 * @param context
	 * @param requestCode
	 * @param fb_ids_data
	 * @param listener
	 */
	public static void inviteFriends(Context context, int requestCode, String fb_ids_data, IFacebookInviteFriendsResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("facebook_action", INVITE_FRIENDS_BY_IDS);
		intent.putExtra("FB_IDS_DATA", fb_ids_data);
		_requestCode = requestCode;
		_inviteFriendsByIdsListener = listener;
		context.startActivity(intent);
		
	}


	/**
	 * resultCode is 200 on success and 0 on cancel, on error or when login fails.
	 */
	public interface IFacebookShareResultListener {
		void onClickListener(int requestCode, int resultCode);
	}
	
	/**
	 * Uses the same codes as sharing. The list holds the recipient ids on success and is empty in
	 * every other case.
	 */
	public interface IFacebookInviteResultListener {
		void onClickListener(int requestCode, int resultCode, List<String> invitableIds);
	}

	/**
	 * resultCode is one of the strings "success", "cancel" or "failed".
	 */
	public interface IFacebookInviteFriendsResultListener {
		void onCompleted(int requestCode, String resultCode);
	}

	/**
	 * Receives the parsed friends, or an empty list when login fails or the response has no data.
	 */
	public interface IFacebookInvitableFriendsResultListener {
		void onCompleted(int requestCode, List<FbInvitableUser> allFriends);
	}

	/**
	 * 1. 邀請所有好友
	 */
	public final static int INVITE_ALL = 1;
	public final static int GAME_FRIENDS = 4;
	/**
	 * 3. 指定邀請好友 (ids)
	 */
	public final static int INVITE_FRIENDS_BY_IDS = 3;
	/**
	 * Action code read from the intent; it is 0 when the extra is absent.
	 */
	int mAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be created before any dialog or login registers a callback, because all of their
		// results are routed through it.
		callbackManager = CallbackManager.Factory.create();

		_shareURL = getIntent().getStringExtra("Share_URL");
		_fb_ids = getIntent().getStringExtra("FB_IDS_DATA");
		mAction = getIntent().getIntExtra("facebook_action", 0);
		updateView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The share, game-request and login results all arrive here, so without this forward none
		// of their callbacks would fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateView() {
		// Every branch needs a token. Without one, loginFb runs, and its success calls back into
		// this method so that the same branch is retried with the new token.
		if(INVITE_ALL == mAction) {
			if(TextUtils.isEmpty(AccessTokenUtils.getAccessToken())) {
				loginFb();
			}else {
				showInviteView();
			}
			
		}else if(INVITE_FRIENDS_BY_IDS == mAction) {
			if(TextUtils.isEmpty(AccessTokenUtils.getAccessToken())) {
				loginFb();
			}else {
				inviteFriendsByIds(); 
			}
			
		}else if(GAME_FRIENDS == mAction) {
			if(TextUtils.isEmpty(AccessTokenUtils.getAccessToken())) {
				loginFb();
			}else {
				getGameFriends();
			}
			
		}else {
			if(TextUtils.isEmpty(AccessTokenUtils.getAccessToken())) {
				loginFb();
			}else {
				showShareView();
			}
			
		}
	}

	
	private void showShareView() {
		// An empty URL finishes the activity at once without notifying the listener.
		if (TextUtils.isEmpty(_shareURL)) {
			finish();
			return;
		}

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				if (_listenerShareURL != null)
					_listenerShareURL.onClickListener(_requestCode, 200);
				
				// A success without a post id finishes directly. With a post id, a non-cancelable
				// confirmation dialog keeps the activity open until OK is pressed.
				if (!TextUtils.isEmpty(result.getPostId())) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setCancelable(false);
					dialog.setTitle(RHelper.getStringResIDByName(mContext, "com_7725_common_result"));
					dialog.setMessage(RHelper.getStringResIDByName(mContext, "com_7725_common_share_success"));

					dialog.setPositiveButton(RHelper.getStringResIDByName(mContext, "com_7725_ok"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					dialog.show();
				} else {
					finish();
				}

			}

			@Override
			public void onCancel() {
				if (_listenerShareURL != null)
					_listenerShareURL.onClickListener(_requestCode, 0);
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				if (_listenerShareURL != null)
					_listenerShareURL.onClickListener(_requestCode, 0);
				Print.i("showShareView - onError", Log.getStackTraceString(error));
				finish();
			}
		});

		// If the share dialog cannot show link content, the activity finishes and the listener is
		// not called.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder();
			shareLinkContent.setContentUrl(Uri.parse(_shareURL));
			shareDialog.show(shareLinkContent.build());
		} else {
			finish();
		}
	}


	private void showInviteView() {

		requestDialog = new GameRequestDialog(this);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				List<String> requestRecipients = result.getRequestRecipients();
				for(int i = 0 ; i < requestRecipients.size() ; i++) {
					Print.out("InviteView id:" + requestRecipients.get(i));
				}
				
				if (_inviteAllListener != null)
					_inviteAllListener.onClickListener(_requestCode, 200, requestRecipients);

				Toasts.makeTextLong(mContext, RHelper.getStringResIDByName(mContext, "p7725_invite_success"));
				finish();
			}

			@Override
			public void onCancel() {
				if (_inviteAllListener != null)
					_inviteAllListener.onClickListener(_requestCode, 0, new ArrayList<String>());
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				if (_inviteAllListener != null)
					_inviteAllListener.onClickListener(_requestCode, 0, new ArrayList<String>());
				Print.i("InviteView - onError", Log.getStackTraceString(error));
				finish();
			}
		});

		// APP_NON_USERS limits the picker to friends who do not use the app yet.
		GameRequestContent content = new GameRequestContent.Builder().setMessage("Come play this game with me").setFilters(GameRequestContent.Filters.APP_NON_USERS).build();
		requestDialog.show(content);
	}
	

	private void getGameFriends() {
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
		    @Override
		    public void onCompleted(JSONArray objects, GraphResponse objectResponse) {
		    	// The list starts empty, so a null response or a parse error still yields a list.
		    	// An entry that fails to parse stops the loop, but friends parsed before it are
		    	// kept.
		    	List<FbInvitableUser> all_friends = new ArrayList<FbInvitableUser>();
		    	
		        if ( objects != null) {
		        	Print.out("reqFacebookFriends = " + objects.toString());
		        	
		        	try {
		        		for (int i = 0; i < objects.length(); i++) {

		        			JSONObject jsonObject = objects.getJSONObject(i);
		        			
		        			FbInvitableUser invitableUser = new FbInvitableUser();
		        			invitableUser.setId(jsonObject.getString("id"));
		        			invitableUser.setName(jsonObject.getString("name"));
		        			
		        			// Each entry must carry picture.data.url; a missing key throws and
		        			// ends the parsing.
		        			JSONObject data = jsonObject.getJSONObject("picture").getJSONObject("data");
		        			String picture_url = data.getString("url");
		        			
		        			invitableUser.setPicture(picture_url);
		        			all_friends.add(invitableUser);

		        		}
		        	}catch (Exception e) {
						Print.i("getGameFriends - Exception", Log.getStackTraceString(e));
					}
		        }
		        
		        if(_getGameFriendsListener != null)_getGameFriendsListener.onCompleted(_requestCode, all_friends);
		        
		        finish();
		    }
		});

		Bundle param = new Bundle();
		// Asks for up to 5000 friends in a single page, with only the fields parsed above.
		param.putString("limit", "5000");
		param.putString("fields", "id,name,picture");
		request.setParameters(param);
		request.executeAsync();
	}



	/**
	 * 指定發送邀請好友，判斷是否有成功發送，若無成功發送，有雙種狀況(使用者取消,錯誤發生) 1.cancel 2.failed
	 * 3.success
	 */
	private void inviteFriendsByIds() {
		// Without ids, the listener gets "failed" and no dialog is shown.
		if (_fb_ids == null) {
			if (_inviteFriendsByIdsListener != null)
				_inviteFriendsByIdsListener.onCompleted(_requestCode, "failed");
			finish();
			return;
		}
		requestDialog = new GameRequestDialog(this);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// In these callbacks finish is called before the listener, so the listener runs
				// while the activity is already finishing.
				finish();
				if (_inviteFriendsByIdsListener != null)
					_inviteFriendsByIdsListener.onCompleted(_requestCode, "success");
			}

			@Override
			public void onCancel() {
				finish();
				if (_inviteFriendsByIdsListener != null)
					_inviteFriendsByIdsListener.onCompleted(_requestCode, "cancel");
			}

			@Override
			public void onError(FacebookException error) {
				finish();
				if (_inviteFriendsByIdsListener != null)
					_inviteFriendsByIdsListener.onCompleted(_requestCode, "failed");
				Print.i("inviteFriendsByIds - onError", Log.getStackTraceString(error));
			}
		});

		List<String> listIds = new ArrayList<String>();
		// The whole _fb_ids string becomes a single recipient entry as given; for example, "12345"
		// yields a one-element list.
		listIds.add(_fb_ids);

		// The title comes from a string resource, and the message is the app's label.
		GameRequestContent content = new GameRequestContent.Builder().setTitle(getString(RHelper.getStringResIDByName(mContext, "p7725_invite"))).setMessage(getApplicationName()).setRecipients(listIds).build();
		requestDialog.show(content);
		
	}

	public String getApplicationName() {
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		// Falls back to "..." when the label is null.
		return (applicationName == null ? "..." : applicationName);
	}

	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0–255 onto the 0–1 range of screenBrightness: 128 becomes about 0.502, and 255
		// becomes 1.
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}
	
	private void loginFb(){
		// The login result arrives later through onActivityResult, so a callback registered right
		// after login starts still receives it.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Sets the new token as current, so getGameFriends, which reads the current token,
				// uses it on the retried branch.
				AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
				updateView();
			}

			@Override
			public void onCancel() {
				loginFailFb();
			}

			@Override
			public void onError(FacebookException e) {
				loginFailFb();
				Print.i("loginFb - onError", Log.getStackTraceString(e));
			}
		});
	}

	private void loginFailFb() {
		// Reports the failure in the form each action's listener takes: code 0 with an empty list,
		// an empty friend list, "failed", or code 0 for sharing.
		if(INVITE_ALL == mAction) {
			if (_inviteAllListener != null) _inviteAllListener.onClickListener(_requestCode, 0, new ArrayList<String>());
		}else if(GAME_FRIENDS == mAction) {
			if(_getGameFriendsListener != null) _getGameFriendsListener.onCompleted(_requestCode, new ArrayList<FbInvitableUser>());
		}else if(INVITE_FRIENDS_BY_IDS == mAction) {
			if (_inviteFriendsByIdsListener != null) _inviteFriendsByIdsListener.onCompleted(_requestCode, "failed");
		}else {
			if (_listenerShareURL != null) _listenerShareURL.onClickListener(_requestCode, 0);
		}
        finish();
	}
}
