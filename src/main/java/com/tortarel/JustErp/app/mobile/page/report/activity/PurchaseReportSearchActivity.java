/*
 * Purchase report filter screen, a SearchBaseActivity over RequestBaseBean whose only setup here
 * is its title.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;
import com.tortarel.JustErp.app.mobile.page.report.SearchBaseActivity;

/**
 * 采购表-筛选条件
 */

public class PurchaseReportSearchActivity extends SearchBaseActivity<RequestBaseBean> {

    @Override
    public void initCompose() {

        initTitleLayout("筛选");

    }
}
