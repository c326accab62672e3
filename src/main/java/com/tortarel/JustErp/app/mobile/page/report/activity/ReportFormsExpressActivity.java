/*
 * Shows express shipment statistics for a date range and optional shop and fx filters in an
 * expandable list. The search conditions live in one SearchExpressModel, which is restored from
 * the Report_Express preference or filled with defaults. Each change of that model flows through
 * assembleConditionView for the condition strip and through assemblePostArgumentList for the
 * request. The argument list must be rebuilt before getReportFormsExpressListData, because the
 * request posts the shared postArguments list. The search button opens ExpressSearchActivity, and
 * a returned model is saved, applied and reloaded; the response handler fills
 * ReportFormsExpressAdapter and expands every group.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.adapter.ReportFormsExpressAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportFormExpressModel;
import com.tortarel.JustErp.app.mobile.page.report.bean.SearchExpressModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.gartanix.SelectConditionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: ReportFormsExpressActivity
 * Description: 快递统计
 */

public class ReportFormsExpressActivity extends MobileBaseActivity {

    private ExpandableListView mListView; //快递列表

    private SelectConditionListView selectConditionListView;

    private PullToRefreshLayout mRefresh_view;

    private ReportFormsExpressAdapter mAdapter;

    private SearchExpressModel mRequestBaseBean;

    private ImageView expandImg;

    /**
     * Labels for the condition strip, rebuilt from the request model each time it changes.
     */
    private final List<String> selectConditionList = new ArrayList<>();

    /**
     * Positional arguments for the report request; the list is cleared and refilled in place, so
     * the same object is posted on every request.
     */
    private final List<Object> postArguments = new ArrayList<>();

    /**
     * True means the condition strip sits on one line, matching setSingleLine(true) in
     * initCompose.
     */
    private boolean isExpand = true;

    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_forms_express);
        // initCompose also restores the model and fills postArguments, so it must run before the
        // first request.
        initCompose();
        getReportFormsExpressListData();
        initEvent();
    }

    private void initCompose() {
        initTitleLayout("快递发货统计");
        mListView = findViewById(R.id.listview);
        mRefresh_view = findViewById(R.id.refresh_view);
        selectConditionListView = findViewById(R.id.select_condition_list_view);
        expandImg = findViewById(R.id.image_more);
        selectConditionListView.setSingleLine(true);
        selectConditionListView.setExpandView(expandImg);

        emptyView = findViewById(R.id.layout_empty);

        mAdapter = new ReportFormsExpressAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.expandGroup(0);

        ImageView mSearchBtn = findViewById(R.id.top_right_btn1);
        mSearchBtn.setImageDrawable(getResources().getDrawable(R.drawable.search_96));
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterSearchActivity();
            }
        });

        // 选择条件
        expandImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onArrowClick();
            }
        });

        // A search saved in an earlier session wins. Otherwise the range starts at
        // DateUtil.getNextDay with offset -7 and ends at the current date, both formatted
        // yyyy-MM-dd.
        String searchCache = mSp.getString("Report_Express", "");
        if (!StringUtil.isEmpty(searchCache)) {
            mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Express", ""), SearchExpressModel.class);
        } else {
            mRequestBaseBean = new SearchExpressModel();
            mRequestBaseBean.start = DateUtil.getNextDay("yyyy-MM-dd", -7);
            mRequestBaseBean.end = DateUtil.getNowTime("yyyy-MM-dd");
        }


        assembleConditionView();
        assemblePostArgumentList();
    }

    private void onArrowClick() {//折叠/展开事件
        // The first tap turns the arrow from 0 to 180 degrees, sets isExpand to false and lets the
        // strip wrap onto several lines; the next tap reverses both.
        if (isExpand) {
            Animator.rotate(expandImg, 0.0F, 180.0F);
        } else {
            Animator.rotate(expandImg, 180.0F, 0.0F);
        }
        isExpand = !isExpand;
        selectConditionListView.setSingleLine(isExpand);
    }

    private void enterSearchActivity() {
        Intent intent = new Intent(this, ExpressSearchActivity.class);
        Bundle bundle = new Bundle();
        // The current model goes to the search screen so that it opens with these conditions; its
        // answer arrives in onActivityResult.
        bundle.putSerializable("requestBean", mRequestBaseBean);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        overridePendingTransition(
                R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mData) {
        super.onActivityResult(requestCode, resultCode, mData);
        // Any OK result is read as the new model under the key SearchExpressModel. It is stored as
        // JSON under Report_Express so that the next launch restores it, and then the strip, the
        // arguments and the list are rebuilt in that order.
        if (resultCode == RESULT_OK) {
            mRequestBaseBean = (SearchExpressModel) mData.getSerializableExtra("SearchExpressModel");
            mSp.putString("Report_Express", JSON.toJSONString(mRequestBaseBean));
            assembleConditionView();
            assemblePostArgumentList();
            getReportFormsExpressListData();
        }
    }


    private void assembleConditionView() {
        selectConditionList.clear();

        // The range shows as start~end only when both dates are set; shop names follow it, then fx
        // names.
        if (!StringUtil.isEmpty(mRequestBaseBean.start) && !StringUtil.isEmpty(mRequestBaseBean.end)) {
            selectConditionList.add(mRequestBaseBean.start + "~" + mRequestBaseBean.end);
        }

        if (mRequestBaseBean.shopNameList != null) {
            selectConditionList.addAll(mRequestBaseBean.shopNameList);
        }
        if (mRequestBaseBean.fxNameList != null) {
            selectConditionList.addAll(mRequestBaseBean.fxNameList);
        }
        selectConditionListView.setConditionTextList(selectConditionList);
    }

    private List<Object> assemblePostArgumentList() {
        postArguments.clear();
        // The service reads these values by position, so the order start, end, shopIds, fxIds,
        // pageIndex, pageSize must stay as it is.
        postArguments.add(mRequestBaseBean.start);          //开始日期
        postArguments.add(mRequestBaseBean.end);                //结束日期
        postArguments.add(mRequestBaseBean.shopIds);
        postArguments.add(mRequestBaseBean.fxIds);
        postArguments.add(mRequestBaseBean.pageIndex);               //页码
        postArguments.add(mRequestBaseBean.pageSize);                //每页数量

        return postArguments;
    }

    private void initEvent() {
        mRefresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getReportFormsExpressListData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more finishes at once without a request, so pageIndex keeps its assembled
                // value and no further page is asked for from this screen.
                mRefresh_view.loadmoreFinish(0);
            }
        });
    }

    private TextView createFootText() {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setText("默认显示当天时间，全店铺快递汇总");
        textView.setTextColor(0xffaaaaaa);
        textView.setPadding(0, 20, 0, 0);
        return textView;
    }

    private void getReportFormsExpressListData() {
        WMSHttpUtil.postObject(
                "/mobile/service/report/report.aspx",
                "GetExpressCountReport",
                postArguments,
                this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo tag = (AjaxInfo) msg.obj;
                        if (tag.IsSuccess) {
                            // The adapter is cleared on every successful response, so old groups
                            // never mix with the new ones.
                            mAdapter.clearDataList();
                            if (StringUtil.isEmpty(tag.SrcReturnValue)) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                ReportFormExpressModel reportFormExpressModel = JSONObject.parseObject(tag.SrcReturnValue, ReportFormExpressModel.class);
                                // The empty view shows when datas is missing or empty or when the
                                // first group has no Items; the data below is still handed to the
                                // adapter in that case.
                                if (reportFormExpressModel.datas == null || reportFormExpressModel.datas.size() == 0 || reportFormExpressModel.datas.get(0).Items.size() == 0) {//datas为空或第一组Items为空时展示空页面
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                // With neither a shop nor an fx filter the adapter gets only the
                                // summary entry from sum; with any filter it gets the per-group
                                // datas list.
                                if (StringUtil.isEmpty(mRequestBaseBean.fxIds) && StringUtil.isEmpty(mRequestBaseBean.shopIds)) {
                                    mAdapter.addData(reportFormExpressModel.sum);
                                } else {
                                    mAdapter.setDataList(reportFormExpressModel.datas);
                                }
                                openAll();
                            }
                        } else {
                            DialogJst.showError(ReportFormsExpressActivity.this, tag.ErrorMsg, 4);
                        }
                        // Runs after both success and failure, so the pull indicator always stops.
                        mRefresh_view.refreshFinish(0);
                    }
                });
    }

    private void openAll() {
        // Expands groups 0 through getGroupCount() - 1, so the rows of every group are visible
        // after new data arrives.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }
}
