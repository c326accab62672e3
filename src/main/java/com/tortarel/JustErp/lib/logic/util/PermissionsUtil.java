/*
 * Checks and requests external storage permission for an activity: the check looks only at write
 * access, while the request asks for both read and write.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;

public class PermissionsUtil {

	public static final int REQUEST_EXTERNAL_STORAGE = 111;
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Returns false when the permission is not granted or the check throws.
	 */
	public static boolean checkWritePermission(Activity mContext) {
		boolean hasPerm = false;
		try {
			// Activity中检查权限
			if (ActivityCompat.checkSelfPermission(mContext,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				hasPerm = true;
			}
		} catch (Exception ex) {
			hasPerm = false;
		}
		return hasPerm;
	}

	public static void requestWritePremission(Activity mContext) {
		// The literal equals REQUEST_EXTERNAL_STORAGE, so the activity's permission result arrives
		// with request code 111.
		int permission = 111;
		ActivityCompat.requestPermissions(mContext, PERMISSIONS_STORAGE, permission);
	}
}
