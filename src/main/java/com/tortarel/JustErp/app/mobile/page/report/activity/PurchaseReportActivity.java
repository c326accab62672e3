/*
 * Purchase report list screen built on SaleBaseActivity. It supplies the layout, a header row of
 * purchase and stock-in totals, a single reused PurchaseReportAdapter and a launcher for the
 * filter screen. The request URL, parameter, search date, search condition, compose and
 * result-parsing hooks are empty or return null here.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;
import com.tortarel.JustErp.app.mobile.page.report.SaleBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.adapter.PurchaseReportAdapter;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购表列表
 */
public class PurchaseReportActivity extends SaleBaseActivity {

    private TextView toatlInCountHeaderText;
    private TextView totalInAmountHeaderText;
    private TextView totalPurchaseAmountHeaderText;
    private TextView totalPurchaseCountHeaderText;
    private PurchaseReportAdapter mAdapter;


    /**
     * Inflates the totals header, binds its four count and amount views, and adds it to the base
     * list view. The two amount views are passed to StringUtil.setSignedTxtSpan with size 14 and
     * the 万 and 亿 units.
     */
    @Override
    protected void addHeaderView() {
        View rootView = getLayoutInflater().inflate(R.layout.layout_report_purchase_item_header, null);

        totalPurchaseCountHeaderText = (TextView) rootView.findViewById(R.id.tv_count_total_purchase);
        toatlInCountHeaderText = (TextView) rootView.findViewById(R.id.tv_count_total_in);
        totalPurchaseAmountHeaderText = (TextView) rootView.findViewById(R.id.tv_amount_purchase_total);
        totalInAmountHeaderText = (TextView) rootView.findViewById(R.id.tv_amount_in_total);
        mListView.addHeaderView(rootView);
        StringUtil.setSignedTxtSpan(totalPurchaseAmountHeaderText, 14, 0, 0, "万", "亿");
        StringUtil.setSignedTxtSpan(totalInAmountHeaderText, 14, 0, 0, "万", "亿");
    }

    @Override
    public List getParamsList() {
        return null;
    }

    @Override
    public int setMContentView() {
        return R.layout.activity_purchase_report;
    }


    @Override
    public void initRequestUrl() {

    }

    @Override
    public ArrayList doHandleDataResult(JSONObject result) {

        return null;
    }

    @Override
    public void initCompose() {

    }

    @Override
    public void initRequestParams() {

    }


    /**
     * Creates the adapter on the first call and returns that same instance on every later call.
     */
    @Override
    public MBaseAdapter initAdapter() {
        if(mAdapter==null){
            mAdapter = new PurchaseReportAdapter(this);
        }
        return mAdapter;
    }

    /**
     * Opens the filter screen with a fresh RequestBaseBean and an empty title. It uses
     * startActivity, so no result comes back to this screen.
     */
    @Override
    public void enterSearchActivity() {
        Intent intent = new Intent(this, PurchaseReportSearchActivity.class);
        intent.putExtra("requestBean", new RequestBaseBean());
        intent.putExtra("title", "");
        startActivity(intent);
    }

    @Override
    public void initSearchDate() {

    }

    @Override
    public ArrayList<String> initSeachCondition() {
        return null;
    }
}
