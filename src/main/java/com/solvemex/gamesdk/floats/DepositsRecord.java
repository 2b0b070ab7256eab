/*
 * Shows the user's deposit history in a list. The constructor sets the layout and title, then
 * starts a RecordData thread that fetches the records and posts them back to a Handler made when
 * this object is constructed. A null result leaves the screen unchanged, an empty list hides the
 * ListView, and otherwise a SimpleAdapter maps five record keys onto five row views.
 */
package com.solvemex.gamesdk.floats;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.view.TitleView;

import java.util.ArrayList;

/**
 * 用户充值记录
 */
public class DepositsRecord {

	private TitleView _mTitleView;
	private ListView _mListView;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, the
	 * UI thread when built from onCreate, so posted list updates run there.
	 */
	private Handler _handler = new Handler();
	
	public DepositsRecord(Context context, Handler requestHandler){
		final Activity activity = (Activity) context;
		final UserManager userManager = new UserManager(activity, requestHandler);
		findView(activity);
		initView(activity);
		// The fetch starts only after findView, so _mListView exists when the result is posted.
		new Thread(new RecordData(activity, userManager)).start();
	}
	
	private void findView(Activity activity) {
		activity.setContentView(RHelper.getLayoutResIDByName(activity, "p7725_sdk_view_deposits_record"));
        _mTitleView = (TitleView) activity.findViewById(RHelper.getIdResIDByName(activity, "deposits_record_title"));
        _mListView = (ListView) activity.findViewById(RHelper.getIdResIDByName(activity, "deposits_record_list"));
	}

	private void initView(Activity activity) {
        _mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(activity, "p7725_deposits_record"));
        // The title bar's previous button, hidden by default, is made visible on this screen.
        _mTitleView.mPreviousButton.setVisibility(View.VISIBLE);
	}
	
	class RecordData implements Runnable {
		
		Activity activity;
		UserManager userManager;
		
		public  RecordData(Activity activity, UserManager userManager) {
			this.activity = activity;
			this.userManager = userManager;
		}

		@Override
		public void run() {
			// The fetch runs on the worker thread; the raw list must hold maps keyed by the names
			// in from, as SimpleAdapter requires.
			final ArrayList result = userManager.getDepositsRecord();
			_handler.post(new Runnable() {
				public void run() {
					// 请求错误
					if (null == result) {
						return ;
					}
					// 数据处理
					if(result.size() > 0){
						// from and to pair up by position, so both arrays must keep the same order
						// and length, five entries each.
						String[] from = {"deposit_record_game", "deposit_record_way", "deposit_record_gold", "deposit_record_money", "deposit_record_time"};
						int[] to = {RHelper.getIdResIDByName(activity, "deposit_record_game"), RHelper.getIdResIDByName(activity, "deposit_record_way"), 
								RHelper.getIdResIDByName(activity, "deposit_record_gold"), RHelper.getIdResIDByName(activity, "deposit_record_money"),
								RHelper.getIdResIDByName(activity, "deposit_record_time")};
						_mListView.setAdapter(new SimpleAdapter(activity, result, RHelper.getLayoutResIDByName(activity, "p7725_sdk_item_deposits_record"), from, to));
					} else {
						// An empty history hides the list entirely instead of showing an empty
						// adapter.
						_mListView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

}
