/*
 * Shows the shop sales report, by day or by month depending on isDaySearch, through overrides of
 * SaleBaseActivity hooks. The current filter lives in mRequestBaseBean. It is restored from the
 * mSp store under "Report_Daysale" or "Report_Monthsale", sent as a single JSON request parameter,
 * and shown as condition labels. Edited filters come back from ShopSaleSearchActivity under
 * request code 100, are saved under the same key, and trigger a reload from page 1. Each response
 * yields the footer totals and a row list for SaleReportAdapter.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.SaleBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.adapter.SaleReportAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.OperateEntity;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportSallReceptionBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.ShopSaleRequestBean;
import com.tortarel.JustErp.app.mobile.page.report.presenters.ReportOperateHelper;
import com.tortarel.JustErp.app.mobile.page.report.view.BottomBannerView;
import com.tortarel.JustErp.app.mobile.page.report.view.NoticeView;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopSaleReportActivity extends SaleBaseActivity<ReportSallReceptionBean> {

    //运营栏
    private NoticeView noticeView = null;
    private BottomBannerView bannerView = null;

    private OperateEntity noticeEntity;
    private OperateEntity bannerEntity;

    @Override
    public int setMContentView() {
        return R.layout.activity_report_sall_by_day_month;
    }

    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/report/report.aspx";
    }

    @Override
    public void initCompose() {
        noticeView = (NoticeView) findViewById(R.id.notice_view);
        bannerView = (BottomBannerView) findViewById(R.id.bottom_banner);
        // The operator key differs between the daily and monthly report, so each mode fetches its
        // own notice and banner content.
        ReportOperateHelper.fetchOperator(this, isDaySearch ? "SHOP_DAILY_SALES_APP" : "SHOP_MONTHLY_SALES_APP",
                noticeView, bannerView);
    }

    @Override
    public void initRequestParams() {
        if (isDaySearch) {
            METHOD = "GetDaysale";
            // A saved filter for the current mode takes priority over the defaults; day and month
            // filters are kept under separate keys so the two modes never share one.
            if (!StringUtil.isEmpty(mSp.getString("Report_Daysale", ""))) {
                mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Daysale", ""), ShopSaleRequestBean.class);
            }
        } else {
            METHOD = "GetMonthsale";
            if (!StringUtil.isEmpty(mSp.getString("Report_Monthsale", ""))) {
                mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Monthsale", ""), ShopSaleRequestBean.class);
            }
        }
        // With no saved filter and no bean already held, the default asks for shipped orders only
        // (code "sent", shown as "已发货" in the search screen) over startDate to endDate as they
        // stand when this runs.
        if (mRequestBaseBean == null) {
            ShopSaleRequestBean shopSaleRequestBean = new ShopSaleRequestBean();
            shopSaleRequestBean.Status = new ArrayList<>();
            shopSaleRequestBean.Status.add("sent");
            mRequestBaseBean = shopSaleRequestBean;
            mRequestBaseBean.FromDate = startDate;
            mRequestBaseBean.ToDate = endDate;
        }
        //从第1页开始
        mRequestBaseBean.PageIndex = 1;
    }


    @Override
    public List getParamsList() {
        List list = new ArrayList();
        // The bean is flattened to JSON and the fields that only feed getSeachCondition's labels
        // are removed, so the request carries codes such as Status, Flags and Labels but not their
        // display text; the returned list holds exactly one string.
        JSONObject param = (JSONObject) JSONObject.toJSON(mRequestBaseBean);
        param.remove("DatetypeString");
        param.remove("shopNames");
        param.remove("StatusName");
        param.remove("FlagsStr");
        param.remove("TagsStr");
        param.remove("LabelStr");
        list.add(param.toString());
        return list;
    }

    @Override
    public MBaseAdapter initAdapter() {
        return new SaleReportAdapter(this);
    }

    @Override
    public ArrayList<String> initSeachCondition() {
        // A saved filter also overwrites startDate and endDate here, so the shown range follows
        // the stored filter rather than whatever the dates held before.
        if (isDaySearch) {
            if (!StringUtil.isEmpty(mSp.getString("Report_Daysale", ""))) {
                mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Daysale", ""), ShopSaleRequestBean.class);
                startDate = mRequestBaseBean.FromDate;
                endDate = mRequestBaseBean.ToDate;
            }
        } else {
            if (!StringUtil.isEmpty(mSp.getString("Report_Monthsale", ""))) {
                mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Monthsale", ""),
                        ShopSaleRequestBean.class);
                startDate = mRequestBaseBean.FromDate;
                endDate = mRequestBaseBean.ToDate;
            }
        }
        // These four labels mirror the default built in initRequestParams: ship date as date type,
        // the current range, and the single shipped status.
        if (mRequestBaseBean == null) {
            ArrayList<String> list = new ArrayList<>();
            list.add("发货日期");
            list.add("开始时间：" + startDate);
            list.add("结束时间：" + endDate);
            list.add("已发货");
            return list;
        }
        return getSeachCondition();
    }

    @Override
    public void initSearchDate() {
        if (isDaySearch) {
            // Day mode spans offsets -6 through 0, seven days; month mode spans offsets -12
            // through -1, twelve months that stop one short of offset 0.
            startDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
            endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        } else {
            startDate = DateUtil.getNextMonth("yyyy-MM", -12);
            endDate = DateUtil.getNextMonth("yyyy-MM", -1);
        }
    }

    @Override
    public void enterSearchActivity() {
        Intent intent = new Intent(this, ShopSaleSearchActivity.class);
        intent.putExtra("title", mTitle);
        if (!showFilterDate){
            intent.putExtra("hideFilterDate",true);
        }
        // The bean travels as a Serializable extra; the search screen returns its edited copy
        // under the same key, read in onActivityResult.
        intent.putExtra("requestBean", mRequestBaseBean);
        startActivityForResult(intent, 100);
    }

    @Override
    public ArrayList doHandleDataResult(final JSONObject dataObj) {
            // Expects a "datas" array of rows and a "sum" object; the amount total is formatted by
            // CurrencyUtil.getScalePrice while the quantity total is passed on as text.
            String datas = dataObj.getString("datas");//数据列表
            JSONObject sumObj = dataObj.getJSONObject("sum");
            setTotalText(CurrencyUtil.getScalePrice(sumObj.getString("saleamount")), sumObj.getString("saleqty"));
            List<ReportSallReceptionBean> list = JSONObject.parseArray(datas, ReportSallReceptionBean.class);
            for (int i = 0; i < list.size(); i++) {
                ReportSallReceptionBean bean = list.get(i);
                // A row with empty io_date but a dt value gets dt copied in, so any row carrying
                // either date ends with io_date set.
                if (StringUtil.isEmpty(bean.io_date) && !StringUtil.isEmpty(bean.dt)){
                    bean.io_date= bean.dt;
                }
            }
            return (ArrayList) list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Page index returns to 1 because the filter changed, and the bean is stored as JSON
            // under the mode's key so initRequestParams and initSeachCondition restore it next
            // time.
            mRequestBaseBean = (ShopSaleRequestBean) data
                    .getSerializableExtra("requestBean");
            mRequestBaseBean.PageIndex = 1;
            if (isDaySearch) {
                mSp.putString("Report_Daysale", JSON.toJSONString(mRequestBaseBean));
            } else {
                mSp.putString("Report_Monthsale", JSON.toJSONString(mRequestBaseBean));
            }
            selectConditionListView.setConditionTextList(getSeachCondition());
            loadDate(getParamsList());
        }
    }

    /**
     * Builds labels in a fixed order: date type, start, end, status names, shop names, tags, flag
     * strings, label strings; null lists are skipped. shopNames is split on '|', so "A|B" adds "A"
     * and "B". FlagsStr and LabelStr entries appear as stored, e.g. a label tagged "A~" shows as
     * "A~".
     */
    private ArrayList<String> getSeachCondition() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(((ShopSaleRequestBean) mRequestBaseBean).DatetypeString);
        list.add("开始时间：" + mRequestBaseBean.FromDate);
        list.add("结束时间：" + mRequestBaseBean.ToDate);
        if (((ShopSaleRequestBean) mRequestBaseBean).StatusName != null) {
            list.addAll(((ShopSaleRequestBean) mRequestBaseBean).StatusName);
        }

        if (!StringUtil.isEmpty(mRequestBaseBean.shopNames)) {
            String[] shopnameListStrings = StringUtil.split(mRequestBaseBean.shopNames, '|');
            for (String shopname : shopnameListStrings) {
                list.add(shopname);
            }
        }
        if (((ShopSaleRequestBean) mRequestBaseBean).TagsStr != null) {
            list.addAll(((ShopSaleRequestBean) mRequestBaseBean).TagsStr);
        }
        if (((ShopSaleRequestBean) mRequestBaseBean).FlagsStr != null) {
            list.addAll(((ShopSaleRequestBean) mRequestBaseBean).FlagsStr);
        }
        if (((ShopSaleRequestBean) mRequestBaseBean).LabelStr != null) {
            list.addAll(((ShopSaleRequestBean) mRequestBaseBean).LabelStr);
        }
        return list;
    }

}
