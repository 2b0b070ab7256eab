package com.solvemex.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions that the manifest declares and are not granted yet, then
 * closes.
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
				if (checkSelfPermission(declared[i]) != PackageManager.PERMISSION_GRANTED && isDangerous(pm, declared[i])) {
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

	private static boolean isDangerous(PackageManager pm, String permission) {
		try {
			return (pm.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
					== PermissionInfo.PROTECTION_DANGEROUS;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		finish();
	}
}
