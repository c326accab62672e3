package com.tortarel.JustErp.lib.small;

import android.Manifest;
import android.content.Context;

import com.tortarel.JustErp.common.permission.JustPermissionCallbacks;
import com.tortarel.JustErp.common.permission.JustPermissionConstants;
import com.tortarel.JustErp.common.permission.JustPermissionHelper;
import com.tortarel.JustErp.common.permission.JustPermissionOptions;

/**
 * The runtime permissions the app asks for, on top of JustPermissionHelper. The request methods
 * report through the callbacks (which may be null); when every permission is already held the
 * callback fires at once with RESULT_OK_ALL.
 */
public class PermissionsUtil {

    public static final int REQUEST_CODE_STARTUP = 1001;
    public static final int REQUEST_CODE_WRITE = 1002;
    public static final int REQUEST_CODE_CAMERA = 1003;
    public static final int REQUEST_CODE_AUDIO = 1004;

    /** Asked on the launch screen: device id and the log/download files on storage. */
    private static final String[] STARTUP_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] WRITE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean checkStartupPermission(Context context) {
        return JustPermissionHelper.hasPermissions(context, STARTUP_PERMISSIONS);
    }

    public static void requestStartupPremission(Context context, JustPermissionCallbacks callbacks) {
        JustPermissionHelper.requestPermissions(context, REQUEST_CODE_STARTUP, callbacks, STARTUP_PERMISSIONS);
    }

    public static boolean checkWritePermission(Context context) {
        return JustPermissionHelper.hasPermissions(context, WRITE_PERMISSIONS);
    }

    public static void requestWritePermission(Context context, JustPermissionCallbacks callbacks) {
        JustPermissionHelper.requestPermissions(context, REQUEST_CODE_WRITE, callbacks, WRITE_PERMISSIONS);
    }

    public static boolean checkCameraPermission(Context context) {
        return JustPermissionHelper.hasPermissions(context, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Context context, JustPermissionCallbacks callbacks) {
        JustPermissionHelper.requestPermissions(context, REQUEST_CODE_CAMERA, callbacks, Manifest.permission.CAMERA);
    }

    /**
     * For speech input. When recording is not allowed yet this asks for it, with a tip first, and
     * returns false; the user starts the speech input again once it is granted.
     */
    public static boolean checkAudioPermission(Context context) {
        if (JustPermissionHelper.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        JustPermissionHelper.requestPermissions(context, new JustPermissionOptions.Builder()
                .setRequestCode(REQUEST_CODE_AUDIO)
                .setPermissions(Manifest.permission.RECORD_AUDIO)
                .setDialogStyle(JustPermissionConstants.JustDialogType.JUST_DIALOG_BEFORE)
                .setDialogTipsDes("请打开应用录音权限，使用语音输入")
                .setDialogTipDirect(true)
                .build());
        return false;
    }
}
