/*
 * Singleton that turns an update check into an in-app upgrade dialog and download. init registers
 * lifecycle callbacks that track the resumed activity. checkVersionUpdate creates an
 * AppUpgradePresenter with this object as its view, and its onUpdate shows a JSTUpgradeDialog on
 * that activity. Choosing to update downloads the APK on a background thread, and DownloadUtile
 * reports back through handler messages. Those messages drive the progress bar, install the file,
 * or dismiss the dialog with a toast. Pausing the activity dismisses the dialog.
 */
package com.tortarel.JustErp.lib.logic.checkupdate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.braletro.app.lib.update.JSTUpgradeDialog;
import com.tortarel.JustErp.common.sp.SPUtil;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.update.UpdateInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.DownloadUtile;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.utils.AppUtil;

import java.io.File;

/**
 * 升级
 */
public class AppUpgradeUtil implements AppUpgradePresenter.IUpdateVersionView {

    private static final String TAG = "AppUpgradeUtil";
    /**
     * Set on resume and cleared on pause, so it is non-null only while an activity is in the
     * foreground.
     */
    private Activity mAct = null;
    /**
     * Each entry point returns early until init has run.
     */
    private boolean hasInit = false;

    private Context mContext;
    private AppUpgradePresenter mPresenter;

    private JSTUpgradeDialog mJstDialog = null;
    private static AppUpgradeUtil sInstance;
    private static int SHOW_LIMIT = 10;
    private static final String UPDATE_CHANNEL = "developer";


    public static AppUpgradeUtil getInstance() {
        if (sInstance == null) {
            synchronized (AppUpgradeUtil.class) {
                if (sInstance == null) {
                    sInstance = new AppUpgradeUtil();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        SHOW_LIMIT = 10;

        // 注册监听每个Activity的生命周期,记录当前前台Activity
        ((Application) context.getApplicationContext()).
                registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        DebugLog.e("JuspApp", activity.getClass().getName() + "    onActivityCreated()");
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        mAct = activity;
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Dismissing here keeps the dialog from outliving its activity's
                        // foreground. Later progress messages are ignored because they check
                        // mJstDialog for null.
                        mAct = null;
                        // 关闭对话框并释放引用
                        if (mJstDialog != null) {
                            mJstDialog.dismiss();
                            mJstDialog = null;
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        DebugLog.e("JuspApp", activity.getClass().getName() + "    onActivityDestroyed()");
                    }
                });
        hasInit = true;
    }

    /**
     * 启动检查更新
     */
    public void checkVersionUpdate() {
        if (!hasInit) {
            return;
        }
        // A new presenter per call recomputes the check URL from the current login state.
        mPresenter = new AppUpgradePresenter(this);
        mPresenter.checkVersionUpdate();
    }

    /**
     * 启动检查更新,保留原来程序启动后检查更新的方法
     */
    public void checkVersionUpdate(boolean isAuto) {
        if (!hasInit) {
            return;
        }
        mPresenter = new AppUpgradePresenter(this);
        mPresenter.checkVersionUpdate(isAuto);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onUpdate(boolean isAuto, boolean hasNewVersion, UpdateInfo.NewVersionBean newVersionBean) {
        if (hasNewVersion) {
            enterUpdateProcess(isAuto, newVersionBean);
        }
    }

    private void enterUpdateProcess(boolean isAuto, UpdateInfo.NewVersionBean versionBean) {
        if (!hasInit) {
            return;
        }

        String versionNameCurrent = AppUtil.getVersionName(mContext);
        String versionNameNew = versionBean.versionName;
        // Counter keyed by the current/new version pair, e.g. update_version_dialog_1.2.0_1.3.0.
        // It is incremented after every attempt, even when showJstDialog returns early for lack of
        // an activity.
        int count = JustSP.get().getInt("update_version_dialog_" + versionNameCurrent + "_" + versionNameNew);
        long time = JustSP.get().getLong("update_version_dialog_show_time");

        long timeSp = System.currentTimeMillis();
        DebugLog.d(TAG, "count: " + count + " , isForce：" + (versionBean.updateType == 1));

        showJstDialog(isAuto, versionBean);
        // +1
        JustSP.get().putInt("update_version_dialog_" + versionNameCurrent + "_" + versionNameNew, count + 1);
    }

    private void showJstDialog(boolean isAuto, final UpdateInfo.NewVersionBean versionBean) {
        if (!hasInit) {
            return;
        }

        // Without a resumed activity the update is dropped; only a later check can show it.
        if (mAct == null) {
            return;
        }

        mJstDialog = new JSTUpgradeDialog(mAct);
        mJstDialog.show();

        UMengEvent.autoUpgradePopShow();

        // Only automatic checks record this time, which the presenter sends as lastUpdateTime.
        if (isAuto) {
            JustSP.get().putString("update_version_dialog_show_time", "" + System.currentTimeMillis());
        }

        //设置Window属性
        Window dialogWindow = mJstDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 80% of the screen, e.g. 1080 px gives 864. A y of -20 dp lifts the centred
        // dialog, e.g. -60 px at density 3.
        lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f); //宽度为屏幕80%
        float scale = mContext.getResources().getDisplayMetrics().density;
        lp.y = (int) (-20 * scale);
        mJstDialog.getWindow().setAttributes(lp);


        // Only updateType 0 passes true here; any other value, including 1 (logged as forced),
        // passes false.
        mJstDialog.showLaterBtn(versionBean.updateType == 0);
        mJstDialog.setVersionName(versionBean.versionName);
        mJstDialog.setUpdateContentLabel(versionBean.updateContent);

        mJstDialog.setUpdateNowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJstDialog.showProgressBar(true);

                downLoadApkPure(versionBean.url);

                //友盟
                UMengEvent.autoUpgradeClick();
            }
        });
        mJstDialog.setLaterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored with SPUtil under LAST_UPDATE_KEY, not with JustSP like the other keys
                // here.
                String updateKey = "LAST_UPDATE_KEY";
                SPUtil.get(mContext).putString(updateKey, "" + System.currentTimeMillis());
                mJstDialog.dismiss();
            }
        });
    }

    private void downLoadApkPure(final String apkUrl) {
        if (!hasInit) {
            return;
        }

        // The download runs off the main thread; results come back only as messages to handler.
        AsyncUtil.runOnBackground(new Runnable() {
            public void run() {
                try {
                    DownloadUtile du = new DownloadUtile(handler, "update");
                    du.add(apkUrl);
                    du.start();
                } catch (Exception e) {
                    // A failure to start is sent as 89006 with the exception message as content
                    // and Key update, which closes the dialog and shows a toast.
                    sendMsg(89006, e.getMessage(), "Key", "update");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created with the current thread's Looper, so the first getInstance call must come from a
     * thread that has one.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        // Total taken from the latest 89003 message and used as the progress denominator.
        int countTotal = 0;

        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();

            switch (msg.what) {
                case 89003:
                    countTotal = Integer.valueOf(data.getString("count"));
                    break;

                case 89004:
                    int count = Integer.valueOf(data.getString("count"));
                    if (mJstDialog != null) {
                        // Percentage of count over countTotal, e.g. 30 of 120 gives 25.
                        mJstDialog.setProgressBar(Math.round(count * 1.0f / countTotal * 100));
                    }
                    break;

                case 89001:
                    String key = data.getString("Key");

                    String filePath = data.getString("filePath");
                    // Only downloads tagged update are installed, using whichever activity is
                    // resumed at that moment.
                    if (TextUtils.equals(key, "update")) {
                        DownloadUtile.installApk(new File(filePath), mAct);
                    }
                    break;
                case 89002:
                    if (mJstDialog != null) {
                        mJstDialog.dismiss();
                    }
                    break;
                case 89006:
                    if (mJstDialog != null) {
                        mJstDialog.dismiss();
                    }
                    String content;
                    try {
                        content = data.getString("content");
                        // A null or empty message, or any error reading it, falls back to the
                        // fixed text.
                        if (TextUtils.isEmpty(content)) {
                            content = "下载错误，请重新下载或者卸载后去示例软件官网下载";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        content = "下载错误，请重新下载或者卸载后去示例软件官网下载";
                    }
                    ToastUtil.getInstance().showToast(content);
                    break;
            }
            // Every message is marked handled, including codes with no case.
            return true;
        }
    });


    /**
     * The bundle holds content plus one extra pair, e.g. sendMsg(89006, "timeout", "Key",
     * "update") yields content=timeout and Key=update.
     */
    private void sendMsg(int code, String content, String key, String value) {
        Message msg = new Message();
        msg.what = code; // 信息标识
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString(key, value);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
