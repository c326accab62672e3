/*
 * Drives the upgrade flow for an Activity. It starts a version check on a fixed channel; when the
 * result calls for an upgrade, it shows the update dialog, limits how often an optional update is
 * offered, and on confirmation downloads and installs the package. A VersionCheckPresnter built
 * with this object as its view delivers results to onUpdate. The background download reports
 * progress and outcome as messages to a Handler on the thread that built this object, which
 * updates a progress dialog, installs the file or shows an error toast.
 */
package com.tortarel.JustErp.lib.logic.checkupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.DownloadUtile;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.AppUtil;

import java.io.File;

/**
 * Describle: 版本更新检查与下载
 *
 */
public class VersionUpdateUtil implements VersionCheckPresnter.IUpdateVersionView {

    private final static String TAG = VersionUpdateUtil.class.getSimpleName();
    /**
     * Maximum number of optional prompts per pair of installed and target versions; because it is
     * static, every constructor call resets it to 10.
     */
    private static int SHOW_LIMIT = 10;

    private static final String UPDATE_CHANNEL = "developer";

    private ProgressDialog mDownloadDialog;
    private VersionUpdateDialog updateDialog = null;
    private VersionCheckPresnter mPresenter;

    private Activity mContext;
    private String mTargetVname;

    public VersionUpdateUtil(Activity context) {
        this.mContext = context;
        mPresenter = new VersionCheckPresnter(this);
        SHOW_LIMIT = 10;
    }

    public void checkVersionUpdate() {
        mPresenter.checkVersionUpdate(UPDATE_CHANNEL);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onUpdate(String channel, boolean needUpdate, boolean isForce, String filePath, String version, String content) {
        // Results with needUpdate false are ignored, so nothing is shown when the app is current.
        if (needUpdate) {
            enterUpdateProcess(isForce, filePath, version, content);
        }
    }

    private void enterUpdateProcess(boolean isForce, String downUrl, String targetVersionName, String content) {
        String currentVersionName = AppUtil.getVersionName(mContext);
        // The count is stored per version pair, e.g. the key update_version_dialog_1.0_1.2, so
        // each new target version has its own counter.
        int count = JustSP.get().getInt("update_version_dialog_" + currentVersionName + "_" + targetVersionName);
        JustSP.get().getLong("update_version_dialog_show_time");
        System.currentTimeMillis();
        DebugLog.d(TAG, "count: " + count + " , " + isForce);
        // Forced updates ignore the limit: with count 10 and isForce false the method returns,
        // while with isForce true the dialog still shows and the counter still rises.
        if (count >= SHOW_LIMIT && !isForce) {
            DebugLog.d(TAG, "当前大版本提示次数已到上限，不再提示更新");
            return;
        }
        showUpdataDialog(isForce, downUrl, targetVersionName, content);
        JustSP.get().putInt("update_version_dialog_" + currentVersionName + "_" + targetVersionName, ++count);
    }

    /**
     * 更新版本对话框
     *
     * @param downUrl 更新版本路径
     */
    private void showUpdataDialog(boolean isForce, final String downUrl, final String targetVersionName, String content) {

        DebugLog.d(TAG, "" + content);
        // One dialog instance is reused; each call replaces its listener and content.
        if (updateDialog == null) {
            updateDialog = new VersionUpdateDialog(mContext);
        }
        // A non-cancelable dialog ignores the back key, so a forced update leaves only the confirm
        // button.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setOnUpdateListener(new OnUpdateListener() {
            @Override
            public void onUpdate() {
                downLoadApk(targetVersionName, downUrl);
            }

            @Override
            public void onCancel() {

            }
        });
        updateDialog.show(targetVersionName, content, isForce);
    }

    private void downLoadApk(String targetVersionName, final String downUrl) {
        mTargetVname = targetVersionName;
        // 准备进度条
        mDownloadDialog = new ProgressDialog(mContext);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setMessage("正在下载更新");
        mDownloadDialog.setProgressNumberFormat("%1d/%2d(KB)");
        mDownloadDialog.show();
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is consumed while the download runs; other keys pass through, and
                // setCancelable(false) already blocks the back key.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });

        // 下载并安装
        AsyncUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download is tagged update, the key that the install branch of the
                    // handler checks.
                    DownloadUtile du = new DownloadUtile(handler, "update");
                    du.add(downUrl);
                    du.start();
                } catch (Exception e) {
                    // A failure to start the download becomes the same error message that the
                    // handler shows, with the exception text as content.
                    sendMsg(89006, e.getMessage(), "Key", "update");
                    e.printStackTrace();
                }
            }
        });
    }

    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            // Each code selects one action on the progress dialog or the install step; sizes
            // arrive as strings in the count field.
            switch (msg.what) {
                case 89001:
                    String key = bundle.getString("Key");
                    String filePath = bundle.getString("filePath");

                    // Only downloads tagged update are installed.
                    if (TextUtils.equals(key, "update")) {
                        DownloadUtile.installApk(new File(filePath), mContext);
                    }
                    break;
                case 89002:
                    mDownloadDialog.dismiss();
                    break;
                case 89003:
                    int count1 = Integer.valueOf(bundle.getString("count"));
                    mDownloadDialog.setMax(count1);
                    break;
                case 89004:
                    int count2 = Integer.valueOf(bundle.getString("count"));
                    mDownloadDialog.setProgress(count2);
                    break;
                case 89005:
                    mDownloadDialog.setMessage("正在下载 " + mTargetVname);
                    break;
                case 89006:
                    mDownloadDialog.dismiss();
                    String content = "下载错误，请重新下载或者卸载后去示例软件官网下载";
                    // Bundle.getString with a default keeps the built-in text when content is
                    // absent or null, e.g. an exception with no message.
                    try {
                        content = bundle.getString("content", content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ToastUtil.getInstance().showToast(content);
                    break;
            }

            return true;
        }
    });

    /**
     * Packs content plus one extra key/value pair into a message and posts it to handler, so a
     * background thread can reach the handler's thread.
     */
    private void sendMsg(int code, String content, String key, String value) {
        Message msg = new Message();
        msg.what = code;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString(key, value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
