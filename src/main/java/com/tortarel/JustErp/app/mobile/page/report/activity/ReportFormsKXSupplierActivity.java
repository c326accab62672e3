/*
 * Shows a paged report that is fetched from the "GetInStoreFastReport" service, with totals above
 * a list of rows. Query conditions (date range, shops, paging) come from shared preferences under
 * "Report_KXSupplier", or default to a day-offset range when nothing is saved, and are posted by
 * loadData. The reply's "sum" object fills two sets of total views, and its "datas" array fills
 * the list through handleData. The search screen (request code 107) returns new conditions, which
 * are saved and trigger a reload from page 1. Pull-to-refresh restarts at page 1, while load-more
 * moves up one page and keeps earlier pages' rows in mJSONArray.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;
import com.tortarel.JustErp.app.mobile.page.report.adapter.ReportFormsKxSupplyAdapter;
import com.tortarel.JustErp.app.mobile.page.report.view.JsonUtils;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.gartanix.SelectConditionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 快销-进仓统计
 */
public class ReportFormsKXSupplierActivity extends MobileBaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private View backBtn;
    private TextView titleTxt;
    private LayoutInflater mInflater;
    private View mHeaderView;
    private BGARefreshLayout mRefreshLayout;
    private LinearLayout mReportform_sall_linea2;
    private RelativeLayout mReportform_linea1;
    private ImageView mReportform_sall_addsearch;
    private ListView mReportform_sall_listview;
    /**
     * Rows the adapter shows; handleData clears and rebuilds this list on every update, and its
     * size decides whether load-more asks for another page.
     */
    private List<Map<String, String>> mListData = new ArrayList<Map<String, String>>();
    private ReportFormsKxSupplyAdapter mSallAdapter;
    //条件选择列表
    private SelectConditionListView selectConditionListView;
    //顶部统计
    private TextView prePurchaseNumTxt;
    private TextView inbinNumTxt;
    private TextView notinbinNumTxt;
    private TextView binopNumTxt;
    /**
     * The "h"-prefixed views are looked up in the activity layout and the others in the list
     * header view; loadData writes the same four sum values into both sets.
     */
    private TextView hprePurchaseNumTxt;
    private TextView hinbinNumTxt;
    private TextView hnotinbinNumTxt;
    private TextView hbinopNumTxt;
    /**
     * Current conditions and paging state; the search screen replaces it, and it is only written
     * to shared preferences when that screen returns a result.
     */
    private RequestBaseBean mRequestBaseBean;
    /**
     * Rows of every page fetched since the last reset to null; later pages are shown from this
     * array rather than from the single response.
     */
    private JSONArray mJSONArray;
    /**
     * Texts for the SelectConditionListView; only default conditions fill it at startup, so saved
     * conditions show no entries until a search result arrives.
     */
    private List<String> conditionList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportform_kx_supplier);
        mInflater = getLayoutInflater();
        // Inflated before initComponse because four of the total views are looked up inside this
        // header.
        mHeaderView = mInflater.inflate(R.layout.headview_reportform_kx_supplier, null);

        // Order matters: views must exist before initData sets the title, and setDefaultCondition
        // must fill mRequestBaseBean before loadData reads its fields.
        initComponse();
        initData();
        setOnClickListener();
        loadData();
        selectConditionListView.setConditionTextList(conditionList);
    }

    private void initData() {
        titleTxt.setText("快销进仓统计");
        setDefaultCondition();
    }

    /**
     * 初始化组件
     */
    private void initComponse() {
        selectConditionListView = (SelectConditionListView) findViewById(R.id.select_condition_list_view);
        backBtn = this.findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.order_refresh);
        // This activity receives both the pull-to-refresh and the load-more callbacks.
        mRefreshLayout.setDelegate(this);
        BGAStickinessRefreshViewHolder refreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        refreshViewHolder.setStickinessColor(R.color.top_bg);
        refreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        mReportform_sall_linea2 = (LinearLayout) this.findViewById(R.id.reportform_sall_linea2);
        mReportform_linea1 = (RelativeLayout) this.findViewById(R.id.reportform_linea1);
        mReportform_sall_addsearch = (ImageView) this.findViewById(R.id.reportform_sall_addsearch);
        mReportform_sall_listview = (ListView) this.findViewById(R.id.reportform_sall_listview);

        hprePurchaseNumTxt = (TextView) this.findViewById(R.id.reportform_head_pre_purchase_name_h);
        hinbinNumTxt = (TextView) this.findViewById(R.id.reportform_head_in_bin_num_h);
        hnotinbinNumTxt = (TextView) this.findViewById(R.id.reportform_head_notin_bin_num_h);
        hbinopNumTxt = (TextView) this.findViewById(R.id.reportform_head_binop_num_h);


        prePurchaseNumTxt = (TextView) mHeaderView.findViewById(R.id.reportform_head_pre_purchase_name);
        inbinNumTxt = (TextView) mHeaderView.findViewById(R.id.reportform_head_in_bin_num);
        notinbinNumTxt = (TextView) mHeaderView.findViewById(R.id.reportform_head_notin_bin_num);
        binopNumTxt = (TextView) mHeaderView.findViewById(R.id.reportform_head_binop_num);


        // The header takes adapter position 0, which the scroll listener uses to tell whether the
        // header is still on screen.
        mReportform_sall_listview.addHeaderView(mHeaderView);
        // Starts with no rows; data arrives later through changeDataList.
        mSallAdapter = new ReportFormsKxSupplyAdapter(this, null);
        mReportform_sall_listview.setAdapter(mSallAdapter);

        // Matches the state the scroll listener sets when the first visible item is the header.
        mReportform_linea1.setVisibility(View.VISIBLE);
        mReportform_sall_linea2.setVisibility(View.GONE);


        ImageView seach = (ImageView) this.findViewById(R.id.top_right_btn1);
        seach.setImageDrawable(getResources().getDrawable(R.drawable.search_96));
        seach.setVisibility(View.VISIBLE);
        seach.setOnClickListener(this);
    }

    /**
     * 设置点击事件
     */
    public void setOnClickListener() {
        backBtn.setOnClickListener(this);
        mReportform_sall_addsearch.setOnClickListener(this);
        mReportform_sall_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the header has scrolled out, the second container is shown in place of the
                // first; back at position 0 the swap is undone.
                if (firstVisibleItem > 0) {
                    mReportform_sall_linea2.setVisibility(View.VISIBLE);
                    mReportform_linea1.setVisibility(View.GONE);
                } else if (firstVisibleItem == 0) {
                    mReportform_sall_linea2.setVisibility(View.GONE);
                    mReportform_linea1.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 条件
     */
    private void setDefaultCondition() {

        // Empty string when nothing was saved; if parsing yields null, defaults are built below.
        String json = mSp.getString("Report_KXSupplier", "");

        mRequestBaseBean = JSON.parseObject(json, RequestBaseBean.class);
        if (mRequestBaseBean == null) {
            mRequestBaseBean = new RequestBaseBean();
            // Default range from day offsets -6 and 0, both formatted as yyyy-MM-dd.
            mRequestBaseBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
            mRequestBaseBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
            mRequestBaseBean.Shops = new ArrayList<>();

            // Default entries carry labels, while entries built after a search hold the bare
            // values.
            conditionList.add("开始时间：" + mRequestBaseBean.FromDate);
            conditionList.add("结束时间：" + mRequestBaseBean.ToDate);
        } else {
            // Saved JSON may lack Shops, so it is replaced by an empty list to keep later reads
            // from hitting null.
            if (mRequestBaseBean.Shops == null) {
                mRequestBaseBean.Shops = new ArrayList<>();
            }
        }


    }

    /**
     * 获取数据
     */
    private void loadData() {
        // Parameters are positional: from date, to date, page index, page size, then the shop-name
        // string.
        List<Object> params = new LinkedList<Object>();
        params.add(mRequestBaseBean.FromDate);
        params.add(mRequestBaseBean.ToDate);
        params.add(mRequestBaseBean.PageIndex);
        params.add(mRequestBaseBean.PageSize);
        params.add(mRequestBaseBean.shopNames);

        // The reply is handled in this Handler, with an AjaxInfo in msg.obj; a failed reply shows
        // its ErrorMsg instead.
        WMSHttpUtil.postObject("/mobile/service/report/report.aspx", "GetInStoreFastReport", params, ReportFormsKXSupplierActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo mAjaxInfo = (AjaxInfo) msg.obj;
                    if (mAjaxInfo.IsSuccess) {
                        JSONObject mAjaxResult = (JSONObject) mAjaxInfo.Obj;
                        JSONObject mJSONObject = mAjaxResult.getJSONObject("sum");//统计
                        // The same four totals go into the header views and into the
                        // activity-layout views.
                        prePurchaseNumTxt.setText(mJSONObject.getString("purchase_qty"));
                        inbinNumTxt.setText(mJSONObject.getString("qty"));
                        notinbinNumTxt.setText(mJSONObject.getString("notin_qty"));
                        binopNumTxt.setText(mJSONObject.getString("pick_qty"));

                        hprePurchaseNumTxt.setText(mJSONObject.getString("purchase_qty"));
                        hinbinNumTxt.setText(mJSONObject.getString("qty"));
                        hnotinbinNumTxt.setText(mJSONObject.getString("notin_qty"));
                        hbinopNumTxt.setText(mJSONObject.getString("pick_qty"));


                        /**
                         * 处理具体参数
                         */
                        JSONArray mJSONArray_Result = mAjaxResult.getJSONArray("datas");
                        // mJSONArray collects every page fetched since it was last set to null,
                        // which happens when new conditions arrive or on pull-to-refresh. Page 1 shows just the
                        // rows of this response, while later pages show the whole collected array,
                        // because handleData rebuilds the list from scratch.
                        mJSONArray = JsonUtils.joinJSONArray(mJSONArray, mJSONArray_Result);
                        // On page 1 an empty result still calls handleData(null), which clears the
                        // old rows and sets the empty view; on a later page an empty result leaves
                        // the list as it is and only shows a toast.
                        if (mRequestBaseBean.PageIndex == 1) {
                            if (mJSONArray_Result != null && mJSONArray_Result.size() != 0) {
                                handleData(mJSONArray_Result);
                            } else {
                                handleData(null);
                            }
                        } else {
                            if (mJSONArray_Result != null && mJSONArray_Result.size() != 0) {
                                handleData(mJSONArray);
                            } else {
                                showToast("没有更多数据了");
                            }
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, mAjaxInfo.ErrorMsg, 3);
                    }
                    // Both indicators are ended on every handled reply, whichever gesture started
                    // the request.
                    mRefreshLayout.endRefreshing();//结束刷新
                    mRefreshLayout.endLoadingMore();
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex.getMessage(), 3);
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name. Each JSON object becomes one map with its
     * values read as strings, so an array of three objects yields three maps in mListData.
     */
    private void handleData(JSONArray mJSONArray) {
        if (mListData != null) {
            mListData.clear();
        }
        if (mJSONArray != null && mJSONArray.size() > 0) {
            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject mJSONObject = (JSONObject) mJSONArray.get(i);
                Map<String, String> map = new HashMap<String, String>();
                for (String key : mJSONObject.keySet()) {
                    map.put(key, mJSONObject.getString(key));
                }
                mListData.add(map);
            }
        } else {
            // The empty view is only attached when there are no rows to show.
            mReportform_sall_listview.setEmptyView(this.findViewById(R.id.layout_empty));
        }

        // The adapter always receives the same list instance, now holding the new contents.
        mSallAdapter.changeDataList(mListData);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left,
                    R.anim.anim_to_right);
        } else if (v.getId() == R.id.reportform_sall_addsearch || v.getId() == R.id.top_right_btn1) {//添加条件
            // The current conditions go to the search screen so it can start from them; 107 is the
            // request code checked in onActivityResult.
            Intent intent = new Intent(ReportFormsKXSupplierActivity.this, ReportFormKXSeachActivity.class);
            intent.putExtra("TITLE", "快销进仓");
            intent.putExtra("requestBean", mRequestBaseBean);
            startActivityForResult(intent, 107);
            overridePendingTransition(R.anim.anim_from_right,
                    R.anim.anim_to_left);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave conditions and list untouched.
        if (requestCode == 107 && resultCode == RESULT_OK) {
            // New conditions start a new accumulation from page 1.
            mJSONArray = null;
            mRequestBaseBean = (RequestBaseBean) data.getSerializableExtra("requestBean");
            mRequestBaseBean.PageIndex = 1;

            // Empty or null dates are stored as "" so the saved JSON and the request carry an
            // empty string.
            if (StringUtil.isEmpty(mRequestBaseBean.FromDate)) {
                mRequestBaseBean.FromDate = "";
            }
            if (StringUtil.isEmpty(mRequestBaseBean.ToDate)) {
                mRequestBaseBean.ToDate = "";
            }
            // Saved here, so setDefaultCondition restores these conditions the next time the
            // screen opens.
            mSp.putString("Report_KXSupplier", JSON.toJSONString(mRequestBaseBean));//保存条件数据
            // A new list is built and holds dates and shop names without labels; shopNames is
            // split on '|', so "A|B" yields two entries, and the placeholder text for no supplier
            // adds none.
            conditionList = new ArrayList<String>();
            if (!StringUtil.isEmpty(mRequestBaseBean.FromDate)) {
                conditionList.add(mRequestBaseBean.FromDate);
            }
            if (!StringUtil.isEmpty(mRequestBaseBean.ToDate)) {
                conditionList.add(mRequestBaseBean.ToDate);
            }
            //供应商
            if (!StringUtil.isEmpty(mRequestBaseBean.shopNames) && !mRequestBaseBean.shopNames.equals("暂未选择供应商")) {
                for (String shopName:StringUtil.split(mRequestBaseBean.shopNames,'|')){
                    conditionList.add(shopName);
                }
            }

            // With no conditions the view keeps its previous entries.
            if (conditionList != null && conditionList.size() > 0) {
                selectConditionListView.setConditionTextList(conditionList);
            }
            loadData();
        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clearing the accumulated rows keeps a refreshed page 1 from being appended to old data.
        mJSONArray = null;
        mRequestBaseBean.PageIndex = 1;
        loadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A short page means no more data: with PageSize 20 on page 2, 40 rows are needed to go
        // on, so 35 rows shows the toast and returns false to stop the load-more indicator.
        if (mListData.size() < mRequestBaseBean.PageIndex * mRequestBaseBean.PageSize) {
            showToastNoSound("没有更多数据了");
            return false;
        } else {
            // The page index is raised before the request so loadData sends the next page.
            mRequestBaseBean.PageIndex++;
            loadData();
            return true;
        }
    }
}
