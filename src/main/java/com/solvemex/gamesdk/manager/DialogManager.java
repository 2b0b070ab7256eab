/*
 * Shows a one-message dialog whose listener opens the deposit flow when it reports button index 1.
 */
package com.solvemex.gamesdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.solvemex.gamesdk.DepositsActivity;
import com.solvemex.gamesdk.view.DialogBuilder;

/**
 * 对话框显示管理者
 */
public class DialogManager {
	
	/**
	 * 显示对话框方法
	 */
	public void show(final Context context, String msg) {
		DialogBuilder dialog = new DialogBuilder(context).setContentText(msg).setButton(new DialogBuilder.IOnDialogBuilderClickListener() {
			@Override
			public void onDialogBuilderClick(int which, Dialog clickedDialog) {
				switch (which) {
				case 1:
					// The cast needs context to be an Activity; any other Context throws
					// ClassCastException when that button is clicked.
					DepositsActivity.pay((Activity) context);
					break;
				}
			}
		}).create();

		dialog.show();
	}

}
