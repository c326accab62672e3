/*
 * Asks the web API's data-report endpoint for the operating messages of one page and pushes them
 * into an optional notice view and banner view. The request body carries the company and user ids
 * from stored preferences plus fixed domain fields and the caller's page code. On a successful
 * response with data, the last NOTICE entry and the last BANNER entry are each handed to their
 * view, which is then made visible. Failures and empty responses change nothing on screen.
 */
package com.tortarel.JustErp.app.mobile.page.report.presenters;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.page.report.bean.OperateEntity;
import com.tortarel.JustErp.app.mobile.page.report.bean.OperateResult;
import com.tortarel.JustErp.app.mobile.page.report.view.BottomBannerView;
import com.tortarel.JustErp.app.mobile.page.report.view.NoticeView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

public class ReportOperateHelper {

    /**
     * Each of these constants holds a string equal to its own name.
     */
    public static final String GOODS_SALES_RANK_APP = "GOODS_SALES_RANK_APP";
    public static final String SHOP_DAILY_SALES_APP = "SHOP_DAILY_SALES_APP";
    public static final String SHOP_DAILY_SENT_APP = "SHOP_DAILY_SENT_APP";
    public static final String SHOP_MONTHLY_SALES_APP = "SHOP_MONTHLY_SALES_APP";

    /**
     * 获取运营信息
     * @param context
     * @param pageCode
     * @param noticeView 公告视图
     * @param bannerView banner视图
     */
    public static void fetchOperator(final Context context, String pageCode, final NoticeView noticeView, final BottomBannerView bannerView) {
        // Outer object identifies company and user; the nested data object names the API, its
        // empty params, the domain, the page and the environment.
        JSONObject object = new JSONObject();
        object.put("coid", JustSP.get().getCoid());
        object.put("uid", JustSP.get().getUserID());
        JSONObject data = new JSONObject();
        data.put("apiCode", "biz_domain_msg");
        data.put("apiParams", new JSONObject());
        data.put("bizDomain", "commonDomain");
        data.put("pageCode", pageCode);
        data.put("sysEnv", "ERP");
        object.put("data", data);

        JustRequestUtil.postWebapi(context, MapiConfig.getWebapiRoot() + "/jst-data-report/getData/transportData", object, new DataListener<OperateResult>() {
            @Override
            public void onSuccess(int requestId, BaseResponse<OperateResult> response) {
                // A null, failed or data-less response leaves both views exactly as they were, so
                // callers should start them hidden if they must not show stale content.
                if (response != null && response.isSuccess() && response.hasData()) {
                    OperateEntity bannerResponse = null;
                    OperateEntity noticeResponse = null;
                    // Later matches overwrite earlier ones, so with two NOTICE entries the second
                    // wins; entries of any other msgType are ignored.
                    for (OperateEntity e : response.data) {
                        if (StringUtil.equals(e.msgType, "NOTICE")) {
                            noticeResponse = e;
                        } else if (StringUtil.equals(e.msgType, "BANNER")) {
                            bannerResponse = e;
                        }
                    }
                    // Either view may be null; this method only ever shows the views and never
                    // hides them.
                    if (noticeResponse != null && noticeView != null) {
                        noticeView.updateNoticeData(noticeResponse);
                        noticeView.setVisibility(View.VISIBLE);
                    }
                    if (bannerResponse != null && bannerView != null) {
                        bannerView.updateBannerData(bannerResponse);
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int requestId, BaseResponse<OperateResult> error) {

            }
        });
    }

}
