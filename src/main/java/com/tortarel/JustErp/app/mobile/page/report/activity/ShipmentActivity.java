/*
 * Shows daily or monthly shipment totals, with isDaySearch choosing the server method, the
 * preference key for saved filters and the default date span. Filters are a RequestBaseBean,
 * restored from preferences or built from the default dates. The bean is serialized whole, minus
 * shopNames, as one JSON parameter and shown as date and shop labels. enterSearchActivity opens
 * ShipmentsSearchActivity with the bean; a RESULT_OK reply replaces it, is saved under the mode's
 * key and reloads page 1. Responses supply a sum block for the totals and rows whose missing
 * io_date is filled from rdate.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;
import com.tortarel.JustErp.app.mobile.page.report.SaleBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.adapter.ShipmentAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.OperateEntity;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportShipmentReceptionBean;
import com.tortarel.JustErp.app.mobile.page.report.presenters.ReportOperateHelper;
import com.tortarel.JustErp.app.mobile.page.report.view.BottomBannerView;
import com.tortarel.JustErp.app.mobile.page.report.view.NoticeView;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ShipmentActivity extends SaleBaseActivity<ReportShipmentReceptionBean> {

    private OperateEntity bannerEntity;

    private OperateEntity noticeEntity;

    private NoticeView noticeView = null;

    private BottomBannerView bannerView = null;

    /**
     * Labels here come from the default startDate and endDate fields. getSeachCondition below
     * builds them from the bean instead and adds shop names.
     */
    @Override
    public ArrayList<String> initSeachCondition() {
        ArrayList<String> conditionTextList = new ArrayList<>();
        conditionTextList.add("开始时间：" + startDate);
        conditionTextList.add("结束时间：" + endDate);
        return conditionTextList;
    }

    @Override
    public void initSearchDate() {
        // Day mode uses day offsets -6 to 0, a seven-day window ending today. Month mode uses
        // month offsets -12 to -1, twelve months ending the month before this one.
        if (isDaySearch) {
            startDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
            endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        } else {
            startDate = DateUtil.getNextMonth("yyyy-MM", -12);
            endDate = DateUtil.getNextMonth("yyyy-MM", -1);
        }
    }

    @Override
    public void enterSearchActivity() {
        Intent intent = new Intent(this, ShipmentsSearchActivity.class);
        intent.putExtra("title", mTitle);
        // hideFilterDate is only added when dates are not to be filtered; otherwise the extra is
        // absent.
        if (!showFilterDate) {
            intent.putExtra("hideFilterDate", true);
        }
        intent.putExtra("requestBean", mRequestBaseBean);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/report/report.aspx";
    }

    @Override
    public int setMContentView() {
        return R.layout.activity_report_sall_by_day_month;
    }

    @Override
    public void initCompose() {
        //初始化head UI
        TextView TotalCountTitle = (TextView) findViewById(R.id.tv_count_title);
        TextView TotalAmountTitle = (TextView) findViewById(R.id.tv_amount_title);
        TotalCountTitle.setText("总件数");
        headerCountTitleText.setText("总件数");
        headerAmountTitleText.setText("销售总单数");
        TotalAmountTitle.setText("销售总单数");
        noticeView = (NoticeView) findViewById(R.id.notice_view);
        bannerView = (BottomBannerView) findViewById(R.id.bottom_banner);
        // Operation notices and the bottom banner are fetched only in day mode.
        if (isDaySearch) {//日报才有运营通知
            ReportOperateHelper.fetchOperator(this, "SHOP_DAILY_SENT_APP", noticeView, bannerView);
        }
    }

    @Override
    public void initRequestParams() {
        // METHOD is chosen here rather than in initRequestUrl, so it follows the current mode.
        if (isDaySearch) {
            METHOD = "GetDaysend";
            mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Daysend", ""), RequestBaseBean.class);
        } else {
            METHOD = "GetMonthsend";
            mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Monthsend", ""), RequestBaseBean.class);
        }
        // A saved bean keeps its stored dates. Only a fresh one takes startDate and endDate, which
        // initSearchDate must already have set.
        if (mRequestBaseBean == null) {
            mRequestBaseBean = new RequestBaseBean();
            mRequestBaseBean.FromDate = startDate;
            mRequestBaseBean.ToDate = endDate;
        }
        mRequestBaseBean.PageIndex = 1;
        selectConditionListView.setConditionTextList(getSeachCondition());
    }

    @Override
    public List getParamsList() {
        List paramsList = new ArrayList();
        // Serializes every bean field, then drops shopNames so it is not sent. It is still used
        // locally for the condition labels.
        JSONObject jsonObject = (JSONObject) JSONObject.toJSON(mRequestBaseBean);
        if (jsonObject.containsKey("shopNames")) {
            jsonObject.remove("shopNames");
        }
        paramsList.add(jsonObject.toString());
        return paramsList;
    }

    @Override
    public MBaseAdapter initAdapter() {
        return new ShipmentAdapter(this);
    }

    @Override
    public ArrayList doHandleDataResult(JSONObject result) {
        String data = result.getString("datas");
        JSONObject sum = result.getJSONObject("sum");
        // The sum block's ls goes to the first argument and qty to the second, matching the 销售总单数
        // and 总件数 titles set in initCompose.
        setTotalText(sum.getString("ls"), sum.getString("qty"));
        List reportShipmentReceptionBeans = JSONObject.parseArray(data, ReportShipmentReceptionBean.class);
        for (int i = 0; i < reportShipmentReceptionBeans.size(); i++) {
            ReportShipmentReceptionBean model = (ReportShipmentReceptionBean) reportShipmentReceptionBeans.get(i);
            // Rows lacking io_date take rdate when that is set; rows with neither stay empty.
            if (StringUtil.isEmpty(model.io_date)) {
                if (!StringUtil.isEmpty(model.rdate))
                    model.io_date = model.rdate;
            }
        }
        return (ArrayList) reportShipmentReceptionBeans;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The returned bean is saved under the current mode's key, paging resets to 1, and
                // both data and labels are refreshed.
                mRequestBaseBean = (RequestBaseBean) data.getSerializableExtra("requestBean");
                mRequestBaseBean.PageIndex = 1;
                if (isDaySearch) {
                    mSp.putString("Report_Daysend", JSON.toJSONString(mRequestBaseBean));
                } else {
                    mSp.putString("Report_Monthsend", JSON.toJSONString(mRequestBaseBean));
                }
                loadDate(getParamsList());
                selectConditionListView.setConditionTextList(getSeachCondition());
            }
        }
    }

    private ArrayList<String> getSeachCondition() {
        ArrayList<String> seachCondition = new ArrayList();
        seachCondition.add("开始时间：" + mRequestBaseBean.FromDate);
        seachCondition.add("结束时间：" + mRequestBaseBean.ToDate);
        if (!StringUtil.isEmpty(mRequestBaseBean.shopNames)) {
            // Shop names arrive as one string split on '|', e.g. "A|B" adds labels "A" and "B"
            // after the two date labels.
            String[] shopNames = StringUtil.split(mRequestBaseBean.shopNames, '|');
            for (String shopName : shopNames) {
                seachCondition.add(shopName);
            }
        }

        return seachCondition;
    }

}
