/*
 * Runs one permission request on screen for JustPermissionHelper: it takes the pending options by
 * the identity in its intent, may show a rationale dialog, asks the system, then sorts each
 * permission into granted or denied. Depending on the dialog type it may offer a trip to system
 * settings and re-check on return in onRestart; otherwise it calls the options' callback once and
 * finishes. isChecking lets a touch outside any dialog end the flow with a fresh check.
 */
package com.tortarel.JustErp.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * CheckPermissionActivity
 */

public class JustPermissionCheckActivity extends AppCompatActivity {

    /**
     * Only the identity string travels in the intent; the options stay in JustPermissionHelper's
     * static map until handleIntent removes them.
     */
    public static void launchActivity(Context context, String identity) {
        Intent intent = new Intent();
        intent.putExtra(JustPermissionConstants.INTENT_PARAMS_OPTIONS, identity);
        intent.setClass(context, JustPermissionCheckActivity.class);
        //非Activity上下文需以新任务栈启动
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Null when no pending entry matched the identity; checkPermissions then finishes without a
     * callback. Cleared in onDestroy.
     */
    private JustPermissionOptions mOptions;
    private boolean isChecking;          //是否需要继续检测权限
    private boolean isNeedResultCheck;   //前往系统设置后须通过跳转结果判断权限

    /**
     * Each dialog is built on first use and reused on later shows.
     */
    private AlertDialog mSettingDialog;
    private AlertDialog mTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // handleIntent must run before doCheck, which branches on mOptions.
        handleIntent();
        doCheck();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // True only after the settings dialog's positive button; clearing it first means one
        // return gives one check, and isRequest false makes that check call back and finish
        // instead of offering settings again.
        if (isNeedResultCheck) {
            isNeedResultCheck = false;
            checkPermissions(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOptions = null;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String identity = intent.getStringExtra(JustPermissionConstants.INTENT_PARAMS_OPTIONS);
        // Reading removes the map entry. A recreated activity gets null and finishes without any
        // callback.
        mOptions = JustPermissionHelper.getPermissionOptions(identity);
    }

    private void doCheck() {
        if (mOptions == null || mOptions.getPermissions() == null) {
            //请求直接完成-无法回调
            checkPermissions(false);
        } else {
            // Enables the touch-driven re-check in dispatchTouchEvent until the flow reports.
            isChecking = true;

            //需要提示框提醒，同时设置不需要提醒时直接请求
            if ((mOptions.getDialogType() == JustPermissionConstants.JustDialogType.JUST_DIALOG_BEFORE
                    || mOptions.getDialogType() == JustPermissionConstants.JustDialogType.JUST_DIALOG_ALL)
                    && (JustPermissionHelper.shouldShowRequestPermissionRationale(this, mOptions.getPermissions()) || mOptions.isDialogTipDirect())) {
                // Reached when the dialog type is BEFORE or ALL and either the system advises a
                // rationale for any permission or isDialogTipDirect forces it; NONE, AFTER and a
                // null type go straight to the system request.
                showTipsDialog();
            } else {
                ActivityCompat.requestPermissions(this, mOptions.getPermissions(), JustPermissionConstants.REQUEST_CODE_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's own code is handled; grantResults is not read, as checkPermissions
        // queries each permission afresh.
        if (requestCode == JustPermissionConstants.REQUEST_CODE_PERMISSION) {
            checkPermissions(true);
        }
    }

    /**
     * isRequest is true only straight after a system prompt returns; only then can the settings
     * dialog appear, and every other caller gets the callback and finish.
     */
    private void checkPermissions(boolean isRequest) {
        if (mOptions == null || mOptions.getPermissions() == null) {
            finish();
            return;
        }

        //权限检测
        List<String> mPermsGranted = new ArrayList<>();
        List<String> mPermsDenied = new ArrayList<>();
        boolean neverShowRequest = false;        //是否被拒绝足够次数

        String[] permissions = mOptions.getPermissions();
        // grantSize always equals mPermsGranted.size().
        int grantSize = 0;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                //允许
                grantSize++;
                mPermsGranted.add(permission);
            } else {
                //拒绝
                mPermsDenied.add(permission);
                // Right after a request, a denied permission for which the system advises no
                // rationale is taken as one it will no longer prompt for.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //系统禁止弹出权限请求框
                    neverShowRequest = true;
                }
            }
        }
        JustPermissionConstants.JustResult requestResult;
        // Three permissions with one granted give RESULT_OK_SOME; none granted gives RESULT_FAIL;
        // all granted gives RESULT_OK_ALL. An empty array leaves both lists empty and also falls
        // to RESULT_OK_SOME.
        if (grantSize == 0 && !mPermsDenied.isEmpty()) {
            requestResult = JustPermissionConstants.JustResult.RESULT_FAIL;
        } else if (!mPermsGranted.isEmpty() && mPermsDenied.isEmpty()) {
            requestResult = JustPermissionConstants.JustResult.RESULT_OK_ALL;
        } else {
            requestResult = JustPermissionConstants.JustResult.RESULT_OK_SOME;
        }

        // The settings dialog replaces the callback here; the callback comes later from its cancel
        // or from onRestart.
        if (neverShowRequest && isRequest && (mOptions.getDialogType() == JustPermissionConstants.JustDialogType.JUST_DIALOG_AFTER
                || mOptions.getDialogType() == JustPermissionConstants.JustDialogType.JUST_DIALOG_ALL)) {
            //系统请求被拒绝后引导前往设置
            showSettingDialog();
        } else {
            //获取回调
            if (mOptions.getPermissionCallbacks() != null) {
                mOptions.getPermissionCallbacks().onPermissionsCallback(mOptions.getRequestCode(), requestResult, mPermsGranted, mPermsDenied);
            }

            // Cleared before finish so a late touch cannot trigger a second callback.
            isChecking = false;
            finish();
        }
    }

    /**
     * Nothing is read here; the return from settings is handled in onRestart through
     * isNeedResultCheck.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //对话框展示时须忽略用户触摸事件
        //触摸时执行检测
        if (isChecking && (mSettingDialog == null || !mSettingDialog.isShowing())
                        && (mTipsDialog == null || !mTipsDialog.isShowing())) {
            // Since isRequest is false, this check always reports the current state through the
            // callback and finishes.
            checkPermissions(false);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 展示提示框 - 请求权限前的引导
     */
    private void showTipsDialog() {
        // Blank option texts fall back to the string resources.
        if (mTipsDialog == null) {
            mTipsDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.just_permission_dialog_title))
                    .setMessage(TextUtils.isEmpty(mOptions.getDialogTipsDes()) ? getString(R.string.just_permission_tips_content) : mOptions.getDialogTipsDes())
                    .setPositiveButton(TextUtils.isEmpty(mOptions.getTipsPositiveBtnText()) ? getString(R.string.just_permission_sure) : mOptions.getTipsPositiveBtnText(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The system result arrives in onRequestPermissionsResult;
                                    // dismiss, unlike cancel, does not run the cancel listener, so
                                    // no callback fires here.
                                    ActivityCompat.requestPermissions(JustPermissionCheckActivity.this,
                                            mOptions.getPermissions(),
                                            JustPermissionConstants.REQUEST_CODE_PERMISSION);
                                    dialogInterface.dismiss();
                                }
                            })
                    .setNegativeButton(TextUtils.isEmpty(mOptions.getTipsNegativeBtnText()) ? getString(R.string.just_permission_cancel) : mOptions.getTipsNegativeBtnText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).create();
            mTipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Reached from the negative button and from any other cancel of the dialog;
                    // reports the current state and finishes.
                    checkPermissions(false);
                }
            });
        }
        mTipsDialog.show();
    }

    /**
     * 展示提示框 - 引导前往系统设置
     */
    private void showSettingDialog() {
        if (mSettingDialog == null) {
            mSettingDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.just_permission_dialog_title))
                    .setMessage(TextUtils.isEmpty(mOptions.getDialogSettingDes()) ? getString(R.string.just_permission_setting_content) : mOptions.getDialogSettingDes())
                    .setPositiveButton(getString(R.string.just_permission_set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Set before leaving so onRestart re-checks when the user comes back.
                            isNeedResultCheck = true;
                            openSystemSetting();
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.just_permission_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .create();
            mSettingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Declining settings reports the current state through the callback and
                    // finishes.
                    checkPermissions(false);
                }
            });
        }
        mSettingDialog.show();
    }

    /**
     * 系统设置
     */
    private void openSystemSetting() {
        // Opens the general settings screen; if nothing resolves the intent it returns without
        // launching and isNeedResultCheck stays set.
        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (settingsIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }

        startActivityForResult(settingsIntent, JustPermissionConstants.REQUEST_CODE_SETTING);
    }

}
