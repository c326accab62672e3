/*
 * Settings screen that turns switches into stored flags and static AppConfig fields, opens tool
 * screens or a browser from rows, and clears local caches. onCreate calls initComponse before
 * initValue because initValue reads the views and preferences that initComponse sets up. Listeners
 * are attached before initValue restores switch states, so a restored state that differs from the
 * current one fires its listener and writes the same value back. The log row checks storage
 * permission first; if it is missing, the flow finishes in onPermissionsCallback, which shares
 * enterLogActivity with the click path.
 */
package com.tortarel.JustErp.app.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talnoto.FloatActionController;
import com.talnoto.permission.FloatPermissionManager;
import com.tortarel.JustErp.app.about.utils.GetDiskCacheSizeTask;
import com.tortarel.JustErp.common.permission.JustPermissionCallbacks;
import com.tortarel.JustErp.common.permission.JustPermissionConstants;
import com.tortarel.JustErp.common.permission.JustPermissionHelper;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.presenters.CityPresent;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.JustRequestDb;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SkuCache;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;

import java.io.File;
import java.util.List;

public class JstSettingFunctionActivity extends AboutBaseActivity implements View.OnClickListener, JustPermissionCallbacks {
    private View backBtn;
    private TextView titleTxt;
    private View logBtn;
    private View infoBtn;
    private View cacheBtn;
    private View flowBtn;
    private View pingBtn;
    private View kdxfBtn;

    private View queryLogBtn;
    private View updateAddressBtn;
    private SwitchCompat flashLightSwitch;
    private SwitchCompat debugSwith;
    private SwitchCompat imageSwitch;
    private SwitchCompat mVoiceModleSwitch;
    private ImageView mIvUrl;

    private TextView diskSizeTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_function);
        initComponse();
        initValue();
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        diskSizeTxt = (TextView) findViewById(R.id.get_dist_use_size_txt);
        logBtn = findViewById(R.id.setting_submit_log);
        infoBtn = findViewById(R.id.setting_read_pda_info);
        pingBtn = findViewById(R.id.setting_ping_toos);
        cacheBtn = findViewById(R.id.btn_personal_clear);
        flowBtn = findViewById(R.id.btn_internet_flow);
        kdxfBtn = findViewById(R.id.btn_download_kdxf);
        queryLogBtn = findViewById(R.id.setting_query_log);
        mIvUrl = (ImageView) findViewById(R.id.iv_url);
        updateAddressBtn = findViewById(R.id.item_address);
        flashLightSwitch = (SwitchCompat) findViewById(R.id.setting_pda_flashlight);
        mVoiceModleSwitch = findViewById(R.id.setting_voice_modle);
        imageSwitch = (SwitchCompat) findViewById(R.id.setting_image_modle);
        debugSwith = (SwitchCompat) findViewById(R.id.setting_debug_window);
        // The debug switch is restored before its listener is attached, so reopening the screen
        // does not start or stop the floating monitor a second time.
        debugSwith.setChecked(AppConfig.SHOW_DEBUG);
        backBtn.setOnClickListener(this);
        logBtn.setOnClickListener(this);
        infoBtn.setOnClickListener(this);

        pingBtn.setOnClickListener(this);
        cacheBtn.setOnClickListener(this);
        flowBtn.setOnClickListener(this);
        kdxfBtn.setOnClickListener(this);
        queryLogBtn.setOnClickListener(this);
        updateAddressBtn.setOnClickListener(this);
        mIvUrl.setOnClickListener(this);
        // The voice switch keeps its state in JustSP, and initValue reads it back from there.
        mVoiceModleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().setDeviceSoundType(isChecked);
            }
        });
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The image flag is stored as the string "true" or "false", because initValue
                    // reads it back with equals("true").
                    mSp.putString("IMAGE_LOAD_ISUSE_FLAG", "true");
                } else {
                    mSp.putString("IMAGE_LOAD_ISUSE_FLAG", "false");
                }
            }
        });

        // The flash flag is reset to "false" each time the screen is created, and initValue
        // unchecks the switch to match, so this switch always starts off.
        mSp.putString("FLASH_LIGHT_FLAG", "false");
        flashLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSp.putString("FLASH_LIGHT_FLAG", "true");
                    // Besides the stored flag, the flash switch sets the static
                    // AppConfig.VOICE_TYPE, which is shared by the rest of the process.
                    AppConfig.VOICE_TYPE = true;
                } else {
                    mSp.putString("FLASH_LIGHT_FLAG", "false");
                    AppConfig.VOICE_TYPE = false;
                }

            }
        });


        debugSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // SHOW_DEBUG is static, so the choice holds app-wide until the process ends or the
                // switch changes.
                AppConfig.SHOW_DEBUG = isChecked ? true : false;
                if (isChecked) {
                    // applyFloatWindow is always evaluated first; the monitor starts when it
                    // returns true, and on API levels below 24 it starts whatever it returns.
                    if (FloatPermissionManager.getInstance().applyFloatWindow(JstSettingFunctionActivity.this) || Build.VERSION.SDK_INT < 24) {
                        FloatActionController.getInstance().startMonkServer(JstSettingFunctionActivity.this);
                    }
                } else {
                    FloatActionController.getInstance().stopMonkServer(JstSettingFunctionActivity.this);

                }
            }
        });
    }

    private void initValue() {
        titleTxt.setText("功能");
        flashLightSwitch.setChecked(false);
        // This call can fire the voice listener attached above, which only writes the stored value
        // back unchanged.
        mVoiceModleSwitch.setChecked(JustSP.get().getDeviceSoundType());
        String imageLoad = mSp.getString("IMAGE_LOAD_ISUSE_FLAG");
        if (imageLoad.equals("true")) {
            imageSwitch.setChecked(true);
        } else {
            imageSwitch.setChecked(false);
        }
        // Measures the image disk cache off the main thread and writes the size into diskSizeTxt;
        // the clear button deletes this same directory.
        new GetDiskCacheSizeTask(diskSizeTxt).execute(new File(this.getCacheDir(), "image_manager_disk_cache"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shared by the click path when permission is already held and by onPermissionsCallback once
     * it is granted.
     */
    private void enterLogActivity(){
        startActivity(new Intent(this, JstPostLogFileActivity.class));
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
    @Override
    public void onClick(View v) {
        // The outer try catches and logs an exception from any branch, so a failing action leaves
        // the screen open.
        try {
            int id = v.getId();
            if (id == R.id.top_back_btn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (id == R.id.setting_submit_log) {
                try {
                    // When the permission is missing, the request uses this activity as its
                    // callback, and the log screen opens later from onPermissionsCallback.
                    if (!JustPermissionHelper.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        showToast("请先开启读写权限");
                        PermissionsUtil.requestWritePermission(this, this);
                    } else {
                        enterLogActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.btn_internet_flow) {
                startActivity(new Intent(this, InternetFlowActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (id == R.id.setting_read_pda_info) {

                startActivity(new Intent(this, JstPdaInfoActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (id == R.id.setting_ping_toos) {

                startActivity(new Intent(this, JstPdaPingToolActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (id == R.id.btn_personal_clear) {
                //清除数据库、、
                DialogJst.startLoading(this);
                // The Handler is created on the UI thread, so the deletions run on the UI thread
                // after 500 ms, which gives the loading dialog time to show; finally closes the
                // dialog even if a step throws.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JustRequestDb.delAllJst();
                            getApplication().deleteDatabase("webview.db");
                            getApplication().deleteDatabase("webviewCache.db");
                            new SkuCache(JstSettingFunctionActivity.this).removeAll();
                            File bitmapFile = new File(getCacheDir(), "image_manager_disk_cache");
                            deleteFile(bitmapFile);
                            // The label is set directly instead of measuring the directory again,
                            // because the directory was just deleted.
                            diskSizeTxt.setText("0.00B");
                            showToast("清除完成！");
                            playEnd();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            DialogJst.stopLoading();
                        }
                    }
                }, 500);
            } else if (id == R.id.btn_download_kdxf) {
                Uri browserIntentUri = Uri.parse("https://files.vendor.example/app-image/generic/2024/10/1728553816645_xfyj.apk");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserIntentUri);
                // The browser is opened only if a context exists and some app can handle the view
                // intent; otherwise the tap does nothing.
                if (mBaseContext != null && browserIntent.resolveActivity(mBaseContext.getPackageManager()) != null) {
                    startActivity(browserIntent);
                }

            } else if (id == R.id.setting_query_log) {

                startActivity(new Intent(this, JstQueryPortLogActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (id == R.id.item_address) {
                // The row stays disabled while the confirm dialog is open, and both the confirm
                // and cancel handlers enable it again, so repeated taps cannot stack dialogs.
                v.setEnabled(false);
                DialogJst.sendConfrimOpenMessageWithAction(this, "是否更新地址库？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            CityPresent cityPresent = new CityPresent(getApplicationContext());
                            // Deletes the stored address data, then reloads it; a failure in
                            // either step is logged and the row is still re-enabled.
                            cityPresent.deleteData();
                            cityPresent.getData();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        v.setEnabled(true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        v.setEnabled(true);
                    }
                });
            } else if (id == R.id.iv_url) {
                Uri browserIntentUri = Uri.parse("https://app.vendor.example/sdrms/home/download/209");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserIntentUri);
                if (mBaseContext != null && browserIntent.resolveActivity(mBaseContext.getPackageManager()) != null) {
                    startActivity(browserIntent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsCallback(int requestCode, JustPermissionConstants.JustResult status, List<String> grantedPerms, List<String> deniedPerms) {
        // The log screen opens only when every requested permission was granted; a partial grant
        // or a denial does nothing.
        if (status == JustPermissionConstants.JustResult.RESULT_OK_ALL) {
            enterLogActivity();
        }
    }

    /**
     * Deletes only the direct children of a directory and then the directory itself; a path that
     * is missing or is not a directory is left alone.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                file1.delete();
            }
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops view references and swaps in an empty content view before the base teardown, so
        // the fields no longer point at the old layout.
        backBtn = null;
        titleTxt = null;
        logBtn = null;
        infoBtn = null;

        cacheBtn = null;
        flowBtn = null;
        flashLightSwitch = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }
}
