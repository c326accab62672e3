/*
 * Asks the update service whether a newer build of this app exists and passes the answer to an
 * IUpdateVersionView. The constructor writes the endpoint into the static CHECK_URL based on login
 * state and the configured ERP root. checkVersionUpdate posts the package name, plus the last
 * dialog time on automatic checks, and calls onUpdate only when a new version is reported. release
 * drops the view so later checks do nothing.
 */
package com.tortarel.JustErp.lib.logic.checkupdate;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.update.UpdateInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

/**
 * 更新模块
 */
public class AppUpgradePresenter {
    private static final String TAG = "AppUpgradePresenter";
    public static final String PATH = "/crm/app/checkUpdate";  // 检查更新接口

    // 测试和正式环境的的域名
    private static String RELEASE_HOST = "https://pda-api.service-one.example";
    private static String TEST_HOST = "http://test-api.service-two.example";

    /**
     * Static and overwritten by each constructor call, so all instances use the URL chosen by the
     * most recently created presenter.
     */
    private static String CHECK_URL = "https://pda-api.service-one.example";

    private IUpdateVersionView mView;

    /**
     * 初始化数据
     *
     * @param updateVersionView view层绑定对象
     */
    public AppUpgradePresenter(IUpdateVersionView updateVersionView) {
        mView = updateVersionView;
        // When logged in, an ERP root containing .service-one.example selects the release host;
        // otherwise the test flag chooses between the root itself and TEST_HOST. When logged out,
        // the release host is used. For example, a root R with isTest true gives R + PATH.
        if (JustSP.get().isLogin()) {
            // 判断线上
            String myBaseUrl = MapiConfig.getErpRoot();
            if (myBaseUrl.contains(".service-one.example")) {
                CHECK_URL = RELEASE_HOST + PATH;
            } else {
                CHECK_URL = (JustSP.get().getIsTest() ? myBaseUrl : TEST_HOST) + PATH;
            }

        } else {
            CHECK_URL = RELEASE_HOST + PATH;
        }
    }

    /**
     * 启动检查更新
     */
    public void checkVersionUpdate() {
        checkVersionUpdate(false, null);
    }

    /**
     * 启动检查更新,保留原来程序启动后检查更新的方法
     */
    public void checkVersionUpdate(boolean isAuto) {
        checkVersionUpdate(isAuto, null);
    }

    public void checkVersionUpdate(final boolean isAuto, final IUpdateVersionView iView) {
        if (mView == null) {
            return;
        }

        JSONObject jsonBody = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("appId", mView.getContext().getPackageName());
        // Automatic checks also send the last dialog time, which AppUpgradeUtil stores under this
        // key as a millisecond string.
        if (isAuto) {
            data.put("lastUpdateTime", JustSP.get().getString("update_version_dialog_show_time"));
        }
        jsonBody.put("data", data);

        // 检查更新
        JustRequestUtil.postWebapi(mView.getContext().getApplicationContext(), CHECK_URL, jsonBody, new DataListener<UpdateInfo>() {
            @Override
            public void onSuccess(int what, BaseResponse<UpdateInfo> response) {
                try {
                    // Failure, missing data or hasNewVersion false all end here with no callback,
                    // so onUpdate only ever receives true.
                    if (response.isSuccess() && response.hasData()) {
                        UpdateInfo data = response.data;
                        if (!data.hasNewVersion) {
                            return;
                        }
                        UpdateInfo.NewVersionBean newVersionBean = data.newVersion;
                        DebugLog.d(TAG, "提示更新：" + AppUtil.getVersionName(mView.getContext()) + " -> " + newVersionBean.versionName);
                        // An explicitly passed view takes precedence over the one given to the
                        // constructor.
                        if (iView != null) {
                            iView.onUpdate(isAuto, response.data.hasNewVersion, newVersionBean);
                        } else {
                            mView.onUpdate(isAuto, response.data.hasNewVersion, newVersionBean);
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Any exception while handling the response, including one thrown by the view
                    // callback, is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int what, BaseResponse<UpdateInfo> response) {
            }
        });

    }


    public void release() {
        mView = null;
    }

    public interface IUpdateVersionView {
        Context getContext();

        void onUpdate(boolean isAuto, boolean hasNewVersion, UpdateInfo.NewVersionBean newVersionBean);
    }
}
