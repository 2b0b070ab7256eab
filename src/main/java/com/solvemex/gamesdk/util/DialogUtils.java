/*
 * Builds and shows the SDK's message dialog, and keeps it in a static field so that dismiss can
 * close it from anywhere.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.view.View;

import com.solvemex.gamesdk.MyDialog;

/**
 * Shows a message in a MyDialog. Without a listener its button closes it.
 */
public class DialogUtils {
	/**
	 * Holds only the latest dialog: showDialog replaces it without closing the one before, so
	 * dismiss reaches just the last one shown.
	 */
	private static MyDialog dialog;

	public static MyDialog showDialog(Context context, String message, String buttonText, View.OnClickListener l) {
		dialog = new MyDialog(context, RHelper.getStyleResIDByName(context, "p7725_dialogBuilder"));
		dialog.tv_mydialog_message.setText(message);
		dialog.btn_mydialog_ok.setText(buttonText);
		if (l != null) {
			dialog.btn_mydialog_ok.setOnClickListener(l);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * The field is cleared after closing, so a second call does nothing.
	 */
	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
