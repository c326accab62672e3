/*
 * Asks a version-check endpoint whether the installed app should be upgraded, and reports the
 * answer to a view callback. checkVersionUpdate posts the package name and channel as a form. It
 * uses the test server root when JustSP's test flag is set and the fixed address otherwise. It
 * parses resultObj into a VersionModel and compares its VersionName with the installed one through
 * AppUtil.needUpgradle. The answer goes to the per-call callback when one is given, else to the
 * view passed at construction, which release clears.
 */
package com.tortarel.JustErp.lib.logic.checkupdate;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.ResponseModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.AppUtil;

import java.util.HashMap;

public class VersionCheckPresnter {
    private final static String TAG = VersionCheckPresnter.class.getSimpleName();
    private final static String CHECK_URL = "https://app.erp-vendor.example/sdrms/checkversion";
    /**
     * Supplies the Context for the package name and the request, and receives results when no
     * per-call callback is passed.
     */
    private IUpdateVersionView mView;

    public VersionCheckPresnter(IUpdateVersionView mView) {
        this.mView = mView;
    }

    public void checkVersionUpdate(String channel) {
        checkVersionUpdate(channel, null);
    }

    /**
     * 版本检查更新
     *
     * @param iv 检查回调
     */
    public void checkVersionUpdate(final String channel, final IUpdateVersionView iv) {
        // After release, or when built with null, no request is sent and no callback fires.
        if (mView == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("packname", mView.getContext().getPackageName());
        params.put("channel", channel);
        String checkUrl = JustSP.get().getIsTest() ? MapiConfig.getUrlRoot() + "/sdrms/checkversion" : CHECK_URL;
        JustRequestUtil.postFormNoCheck(mView.getContext().getApplicationContext(), checkUrl, params, true, new RequestCallBack<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response, String message) {
                try {
                    // Only resultCode 1 with a non-null resultObj counts as an answer; any other
                    // response produces no callback.
                    if (response.resultCode == 1) {
                        if (response.resultObj != null) {
                            // resultObj is turned back into JSON text and parsed again so its
                            // fields bind onto VersionModel by name.
                            VersionModel version = JSON.parseObject(response.resultObj.toJSONString(),
                                    VersionModel.class);
                            DebugLog.d(TAG, AppUtil.getVersionName(mView.getContext()) + " - " + version.VersionName);
                            // Both branches pass the same server fields and differ only in
                            // needUpdate, so the receiver decides what to do when no upgrade is
                            // needed.
                            if (AppUtil.needUpgradle(AppUtil.getVersionName(mView.getContext()), version.VersionName)) {
                                DebugLog.i(TAG, "提示更新");
                                if (iv != null) {
                                    iv.onUpdate(channel, true, version.IsOver, version.FilePath, version.VersionName,
                                            version.UpdateContent);
                                } else {
                                    mView.onUpdate(channel, true, version.IsOver, version.FilePath, version
                                            .VersionName, version.UpdateContent);
                                }
                            } else {
                                DebugLog.w(TAG, "不需要更新");
                                if (iv != null) {
                                    iv.onUpdate(channel, false, version.IsOver ,version.FilePath, version.VersionName,
                                            version.UpdateContent);
                                } else {
                                    mView.onUpdate(channel, false, version.IsOver, version.FilePath, version.VersionName,
                                            version.UpdateContent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and exceptions thrown by the callbacks end here and are only
                    // printed, so no callback follows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    public void release() {
        mView = null;
    }

    public interface IUpdateVersionView {

        Context getContext();

        public void onUpdate(String channel, boolean needUpdate, boolean isForce, String filePath, String version,
                String content);
    }


}
