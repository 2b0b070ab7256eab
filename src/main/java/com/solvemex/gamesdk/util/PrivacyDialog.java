/*
 * Builds its layout in code: a message and then four buttons, each label found by resource name
 * through RHelper. The agreement and policy buttons open ClauseActivity and leave the dialog
 * showing. Agree writes the flag with commit, so the write is finished before the dialog closes.
 * Cancel only closes the dialog and writes nothing.
 */
package com.solvemex.gamesdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.ClauseActivity;

/**
 * Asks the player to agree to the user agreement and the privacy policy, which it opens through
 * ClauseActivity. Agreeing stores ACTION_AGREE_PRIVACY in the prefs "FloatAdsManager".
 */
public class PrivacyDialog extends Dialog {
	/**
	 * Kept because button and show(boolean) need the activity after the constructor has finished.
	 */
	private final Activity activity;

	public PrivacyDialog(final Activity activity) {
		super(activity);
		this.activity = activity;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(activity);
		message.setText(RHelper.getStringByName(activity, "p7725_sdk_privacy_message"));
		root.addView(message);
		root.addView(button("p7725_sdk_clause_title", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClauseActivity.showClause(activity);
			}
		}));
		root.addView(button("p7725_sdk_privacy_title", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClauseActivity.showPrivacy(activity);
			}
		}));
		root.addView(button("p7725_sdk_text_agree", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prefs file name and key must match wherever the agreement flag is read, or
				// the agreement is never seen.
				SharedPreferences.Editor edit = activity.getSharedPreferences("FloatAdsManager", Activity.MODE_PRIVATE).edit();
				edit.putBoolean("ACTION_AGREE_PRIVACY", true);
				edit.commit();
				dismiss();
			}
		}));
		root.addView(button("p7725_sdk_text_cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		setContentView(root);
	}

	private Button button(String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(RHelper.getStringByName(activity, text));
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * Shows the dialog with the privacy policy (true) or the user agreement (false) opened over it.
	 */
	public void show(boolean privacy) {
		// The dialog is shown first and the clause screen is opened over it, so the dialog is
		// still there when the player comes back.
		show();
		if (privacy) {
			ClauseActivity.showPrivacy(activity);
		} else {
			ClauseActivity.showClause(activity);
		}
	}
}
