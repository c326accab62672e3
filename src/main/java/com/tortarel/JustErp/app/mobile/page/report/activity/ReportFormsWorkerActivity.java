/*
 * Shows one workload report, fetched whole with no paging. onCreate builds the views, restores the
 * filter from mSp or creates a default one, and hooks up refresh and long press. It then calls
 * loadData, which posts the filter as JSON to GetWorkload and replaces mDataList and the adapter's
 * data with the parsed reply. mRequestBaseBean is the shared state: getParamsList serialises it,
 * and getSearchCondition turns it into the condition texts. onActivityResult swaps it for the bean
 * returned by WorkerReportSearchActivity, saves it and reloads. Pull-down repeats the same
 * request.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.adapter.WorkAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportWorkerReceptionBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.WorkerRequestBean;
import com.tortarel.JustErp.app.mobile.page.report.view.ReportFormWorkerCountView;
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
 * 人员工作量统计：按日期、作业类型、作业人查询每个员工的各类作业数量。
 * 每个员工一组，展开后两项一行显示；长按员工弹出数量明细。
 * 筛选条件在 WorkerReportSearchActivity 中编辑，缓存在 "Report_Worker"。
 */
public class ReportFormsWorkerActivity extends MobileBaseActivity {

    /**
     * Matched in onActivityResult to pick up the filter edited on the search page.
     */
    private static final int REQUEST_SEARCH = 100;

    private ExpandableListView mListView;
    private SelectConditionListView selectConditionListView;
    private PullToRefreshLayout mRefresh_view;
    private ImageView expandImg;
    private View emptyView;
    private WorkAdapter mAdapter;

    private WorkerRequestBean mRequestBaseBean;
    /**
     * Replaced whole on each successful load. The long-press handler indexes it by group number,
     * so group positions map straight onto it.
     */
    private List<ReportWorkerReceptionBean> mDataList = new ArrayList<>();
    private String mTitle;
    /**
     * true means the condition list is shown on one line. It starts true to match the
     * setSingleLine(true) call in initCompose.
     */
    private boolean isExpand = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_forms_worker);
        initCompose();
        initEvent();
        loadData();
    }

    private void initCompose() {
        mTitle = getIntent().getStringExtra("title");
        if (StringUtil.isEmpty(mTitle)) {
            mTitle = "人员工作量";
        }
        // A missing or empty title extra falls back to the default name. The same mTitle is passed
        // on to the search page.
        initTitleLayout(mTitle + "统计");
        mListView = (ExpandableListView) findViewById(R.id.listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        selectConditionListView = (SelectConditionListView) findViewById(R.id.select_condition_list_view);
        expandImg = (ImageView) findViewById(R.id.image_more);
        emptyView = findViewById(R.id.layout_empty);
        selectConditionListView.setSingleLine(true);
        // The arrow image is handed to the condition list as its expand control, and taps on it go
        // to onArrowClick.
        selectConditionListView.setExpandView(expandImg);

        mAdapter = new WorkAdapter(this);
        mListView.setAdapter(mAdapter);

        ImageView mSearchBtn = (ImageView) findViewById(R.id.top_right_btn1);
        mSearchBtn.setImageDrawable(getResources().getDrawable(R.drawable.search_96));
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterSearchActivity();
            }
        });
        expandImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onArrowClick();
            }
        });

        // 上次的筛选条件；没有时默认最近七天（含今天）
        mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Worker", ""), WorkerRequestBean.class);
        if (mRequestBaseBean == null) {
            mRequestBaseBean = new WorkerRequestBean();
            // Offsets are in days from today: on the 10th this range runs from the 4th to the
            // 10th.
            mRequestBaseBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
            mRequestBaseBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        }
        // Forced back to 1 whatever the cached bean held.
        mRequestBaseBean.PageIndex = 1;
        selectConditionListView.setConditionTextList(getSearchCondition());
    }

    private void initEvent() {
        mRefresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down re-sends the current filter unchanged.
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 一次返回全部员工，没有分页
                mRefresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
        // 长按员工查看各项数量
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat position also counts expanded child rows, so it is turned into a packed
                // position. A long press on a child returns false and is not consumed.
                long packedPosition = mListView.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    return false;
                }
                int group = ExpandableListView.getPackedPositionGroup(packedPosition);
                // Guards a group index outside mDataList, which is replaced on each load.
                if (group < 0 || group >= mDataList.size()) {
                    return false;
                }
                ReportWorkerReceptionBean bean = mDataList.get(group);
                // Only that staff member's name and count list are passed on; nothing is kept, so
                // the list state is unchanged.
                new ReportFormWorkerCountView(ReportFormsWorkerActivity.this, bean.userName, bean.data);
                return true;
            }
        });
    }

    /**
     * 请求参数：筛选条件 JSON（去掉只用于显示的字段）
     */
    private List<Object> getParamsList() {
        // Serialised from the bean on every call, so it always carries the latest filter. The keys
        // removed below must match the bean's field names exactly, or those fields are sent again.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(mRequestBaseBean);
        jsonObject.remove("shopNames");
        jsonObject.remove("userIdsStr");
        jsonObject.remove("typeIdsStr");
        jsonObject.remove("userIdList");
        jsonObject.remove("typeList");
        List<Object> params = new ArrayList<>();
        // The whole filter goes as a single JSON string, the only element of the parameter list.
        params.add(jsonObject.toJSONString());
        return params;
    }

    private void loadData() {
        WMSHttpUtil.postObject("/mobile/service/report/report.aspx", "GetWorkload", getParamsList(), this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                // The list is replaced rather than refilled, so the adapter is
                                // handed the new list, and the empty view follows its size.
                                mDataList = parseData(info.Obj);
                                mAdapter.changeData(mDataList);
                                emptyView.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                DialogJst.showError(ReportFormsWorkerActivity.this, info.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(ReportFormsWorkerActivity.this, e, 4);
                        }
                        // Reached after success, failure and exception alike, so the pull-down
                        // spinner always stops. On failure the old rows stay shown.
                        mRefresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                });
    }

    /**
     * 返回值为 {"datas":[...]}，datas 每项是一个员工：{"userName":"","data":[{"name":"","count":0}]}
     */
    private List<ReportWorkerReceptionBean> parseData(Object obj) {
        List<ReportWorkerReceptionBean> list = null;
        if (obj instanceof JSONObject) {
            // A reply that is not a JSONObject, or a parse that gives null, ends as an empty list,
            // so callers can use isEmpty directly.
            list = JSON.parseArray(((JSONObject) obj).getString("datas"), ReportWorkerReceptionBean.class);
        }
        return list == null ? new ArrayList<ReportWorkerReceptionBean>() : list;
    }

    private ArrayList<String> getSearchCondition() {
        ArrayList<String> conditions = new ArrayList<>();
        // Both dates are always listed, and the staff and type texts only when set, so a filter
        // holding only dates gives two conditions.
        conditions.add("开始时间：" + mRequestBaseBean.FromDate);
        conditions.add("结束时间：" + mRequestBaseBean.ToDate);
        if (!StringUtil.isEmpty(mRequestBaseBean.userIdsStr)) {
            conditions.add(mRequestBaseBean.userIdsStr);
        }
        if (!StringUtil.isEmpty(mRequestBaseBean.typeIdsStr)) {
            conditions.add(mRequestBaseBean.typeIdsStr);
        }
        return conditions;
    }

    private void onArrowClick() {
        // From one line (isExpand true), the arrow turns 0 to 180 degrees and the list opens to
        // all lines. The next tap turns it back to one line.
        if (isExpand) {
            Animator.rotate(expandImg, 0.0F, 180.0F);
        } else {
            Animator.rotate(expandImg, 180.0F, 0.0F);
        }
        isExpand = !isExpand;
        selectConditionListView.setSingleLine(isExpand);
    }

    private void enterSearchActivity() {
        Intent intent = new Intent(this, WorkerReportSearchActivity.class);
        intent.putExtra("title", mTitle);
        // Sent as a Serializable extra, so the search page works on a copy; this page's filter
        // changes only when a bean comes back.
        intent.putExtra("requestBean", mRequestBaseBean);
        startActivityForResult(intent, REQUEST_SEARCH);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back or cancel on the search page leaves the current filter and list untouched.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            // The returned bean replaces the filter. Its PageIndex is reset and it is saved under
            // "Report_Worker" before the reload, so the next visit starts from this filter.
            mRequestBaseBean = (WorkerRequestBean) data.getSerializableExtra("requestBean");
            mRequestBaseBean.PageIndex = 1;
            mSp.putString("Report_Worker", JSON.toJSONString(mRequestBaseBean));
            selectConditionListView.setConditionTextList(getSearchCondition());
            loadData();
        }
    }
}
