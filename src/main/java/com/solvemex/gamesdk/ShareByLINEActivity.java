package com.solvemex.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.solvemex.gamesdk.util.Toasts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareByLINEActivity extends Activity {
	String url;
	public static final String PARAMS = "params";
	public static final String URL = "line_share_url";
	ArrayList<String> list;
	String head_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showWeb();

	}

	void showWeb() {
		// Index 0 holds the type and index 1 holds the text or the image file path, as packed by
		// the private share method.
		list = getIntent().getStringArrayListExtra(PARAMS);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
		// Any type other than "text" is treated as a JPEG file path.
		if (list.get(0).equals("text")) {
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, list.get(1));
		} else {
			// The file is exposed through the app's FileProvider under the authority packageName +
			// ".fileprovider". The read grant lets LINE open it.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(list.get(1)));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		startActivity(shareIntent);
		// Finishes right after launching, so the activity never sets up a view of its own.
		finish();
	}

	public static boolean checkLineInstalled(Context context) {
		final PackageManager pm = context.getPackageManager();
		// Scans every installed application for LINE's package name.
		final List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals("jp.naver.line.android")) {
				return true;
			}
		}
		return false;
	}
	
	public static void share(Context context, String title, String content, String url) {
		if (checkLineInstalled(context)) {
			try {
	            // Joins the three parts with newlines and then URL-encodes the result; for
	            // example, title "Hi", content "Play" and url "u" become "Hi\nPlay\nu".
	            String msg = title + "\n" + content + "\n" + url;
	            Uri fullUri = Uri.parse("line://msg/text/" + Uri.encode(msg));
	            Intent lineIntent = new Intent(Intent.ACTION_VIEW, fullUri);
	            context.startActivity(lineIntent);
	        } catch (Exception e) {
	        }
		} else {
			Toasts.makeText(context, "Not install Line");
		}
	}

	@Deprecated
	public static void shareText(Activity activity, String text) {
		share(activity, "text", text);
	}

	@Deprecated
	public static void shareImage(Activity activity, String imagePath) {
		share(activity, "image", imagePath);
	}

	private static void share(Activity activity, String type, String data) {
		if (!checkLineInstalled(activity)) {
			Toasts.makeText(activity, "Not install Line");
			return;
		}

		// Two items in fixed order, type then data, are the format that showWeb reads back by
		// index.
		ArrayList<String> list = new ArrayList<String>();
		list.add(type);
		list.add(data);

		Intent intent = new Intent(activity, ShareByLINEActivity.class);
		intent.putExtra(PARAMS, list);
		activity.startActivity(intent);
	}
}
