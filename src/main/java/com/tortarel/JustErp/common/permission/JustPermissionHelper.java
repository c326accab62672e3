package com.tortarel.JustErp.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Entry point. Options that need a prompt are handed to JustPermissionCheckActivity through a
 * static map keyed by a random UUID.
 */
public class JustPermissionHelper {
    //存放申请列表，强引用保证选项在活动读取前不被回收
    private static final HashMap<String, JustPermissionOptions> mPendingOptions = new HashMap<>();

    /**
     * Check whether all permissions are granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 permissions are granted at install, so all are reported as held.
            return true;
        }

        // permission == null
        if (perms==null) {
            // A null array counts as all granted.
            return true;
        }

        for (String permission : perms) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether a rationale should be shown for any of the permissions.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... perms) {
        // Returns true as soon as any one permission needs a rationale. A null perms array throws
        // NullPointerException.
        for (String permission : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请权限
     * @param context 上下文
     * @param requestCode 自定义码 结果获取时使用作为标识
     * @param callbacks 回调
     * @param perms 申请权限
     */
    public static void requestPermissions(Context context, int requestCode, JustPermissionCallbacks callbacks, @NonNull String... perms){
        // Default options show no dialogs at all.
        requestPermissions(context, new JustPermissionOptions.Builder().buildDefault(requestCode,callbacks, perms));
    }

    /**
     * 申请权限
     * @param context context
     * @param options options
     */
    public static void requestPermissions(Context context, @NonNull JustPermissionOptions options){
        // Here the callback fires synchronously, before this method returns. On the activity path
        // it fires later, from the activity.
        if(Build.VERSION.SDK_INT < 23 || options.getPermissions() == null){
            //权限模块是23后添加的，默认返回true
            if(options.getPermissionCallbacks() != null){
                options.getPermissionCallbacks().onPermissionsCallback(options.getRequestCode(), JustPermissionConstants.JustResult.RESULT_OK_ALL, new ArrayList<>(), new ArrayList<>());
            }
            return;
        }

        if(hasPermissions(context, options.getPermissions())){
            //已有对应权限
            if(options.getPermissionCallbacks() != null){
                options.getPermissionCallbacks().onPermissionsCallback(options.getRequestCode(), JustPermissionConstants.JustResult.RESULT_OK_ALL, new ArrayList<>(), new ArrayList<>());
            }
        }else {
            String identity = UUID.randomUUID().toString();
            // A strong reference keeps the options alive until the activity reads them. The
            // entry is removed only when the activity reads it.
            mPendingOptions.put(identity, options);
            JustPermissionCheckActivity.launchActivity(context, identity);
        }
    }

    protected static JustPermissionOptions getPermissionOptions(String identity){
        // remove makes each identity single-use.
        return mPendingOptions.remove(identity);
    }

}
