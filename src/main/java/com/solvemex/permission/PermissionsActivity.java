package com.solvemex.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that the manifest declares and are not granted yet, then closes. The
 * system grants the normal ones at install, so what it asks the player for are the dangerous ones.
 */
public class PermissionsActivity extends Activity {
	private static final int REQUEST_CODE = 7725;

	public static void start(Context context) {
		Intent intent = new Intent(context, PermissionsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> missing = new ArrayList<String>();
		try {
			PackageManager pm = getPackageManager();
			String[] declared = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			for (int i = 0; declared != null && i < declared.length; i++) {
				if (checkSelfPermission(declared[i]) != PackageManager.PERMISSION_GRANTED) {
					missing.add(declared[i]);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
			finish();
		} else {
			requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		finish();
	}
}
