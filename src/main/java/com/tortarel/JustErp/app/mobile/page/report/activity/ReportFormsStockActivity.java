/*
 * Shows a paged inventory-account list of SKUs with total stock and total amount, built on
 * ListBaseActivity's list and loading members. Filters live in a SkuInventoryRequestBean. It is
 * restored from preferences under "Report_Stock", turned into one JSON parameter string by
 * getParamsList, and shown as labels in selectConditionListView. The search icon opens
 * ItemSkuInventorySearchActivity with the bean. On RESULT_OK the returned bean is saved, paging
 * resets to 1 and data reloads. Each response fills the list and writes its totals both to the
 * list header and to a top bar that only shows once the header scrolls away.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.ListBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.adapter.ReportFormStockAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportFormStockModel;
import com.tortarel.JustErp.app.mobile.page.report.bean.SkuInventoryRequestBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.gartanix.SelectConditionListView;

import java.util.ArrayList;
import java.util.List;

/**
 *  库存账统计主界面
 */
public class ReportFormsStockActivity extends ListBaseActivity {
    /**
     * Checked once when the activity object is constructed. Without the cost-price action, the
     * amount totals are hidden and the adapter is told not to show amounts.
     */
    private boolean isHasPriceRole = RoleUtil.isHasSkuAction("查看成本价");

    private SelectConditionListView selectConditionListView;//搜索条件展示的ListView

    private ImageView expandImg;

    /**
     * True while the condition list is in single-line mode. onArrowClick flips it together with
     * the arrow rotation and the list's line mode, so the three must stay in step.
     */
    private boolean isExpand = true;

    private ReportFormStockAdapter reportFormStockAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCompose();
    }

    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/report/report.aspx";
        METHOD = "LoadItemSkuInventory";
    }

    @Override
    public int setMContentView() {
        return R.layout.activity_report_sall;
    }

    @Override
    public MBaseAdapter initAdapter() {
        // Kept in a field so setTotalText can pass the price-role flag to it after each response.
        reportFormStockAdapter = new ReportFormStockAdapter(this);
        return reportFormStockAdapter;
    }

    protected TextView headCountText, headAmountText;

    protected TextView headerCountTitleText, headerAmountTitleText;

    protected TextView totalCountText, totalAmountText;

    private View topReportLayout;


    @Override
    public void initCompose() {
        initTitleLayout("库存账统计");
        totalAmountText = (TextView) findViewById(R.id.tv_amount_total);
        totalCountText = (TextView) findViewById(R.id.tv_count_total);
        topReportLayout = findViewById(R.id.layout_reoprt_top);
        TextView totalCountTitleText = (TextView) findViewById(R.id.tv_count_title);
        totalCountTitleText.setText("总库存");

        topReportLayout.setVisibility(View.VISIBLE);
        // The top summary bar mirrors the list header's totals. While the header row at position 0
        // is on screen, the bar is hidden; once the header scrolls off, it is shown. Scrolling
        // past the header while the conditions are shown on several lines first returns them to
        // single line through onArrowClick, and the bar becomes visible on a later scroll
        // callback.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 0) {
                    if (!isExpand)
                        onArrowClick();
                    else {
                        if (topReportLayout != null)
                            topReportLayout.setVisibility(View.VISIBLE);
                    }
                } else if (firstVisibleItem == 0) {
                    if (topReportLayout != null)
                        topReportLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A 7 dp divider converted to pixels, e.g. 7 × 3.0 density = 21 px.
        mListView.setDividerHeight((int) (7 * getResources().getDisplayMetrics().density));

        expandImg = (ImageView) findViewById(R.id.reportform_sall_addsearch);
        expandImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onArrowClick();
            }
        });

        selectConditionListView = (SelectConditionListView) findViewById(R.id.select_condition_list_view);
        // Starts in single-line mode to match isExpand starting as true.
        selectConditionListView.setSingleLine(true);
        selectConditionListView.setExpandView(expandImg);

        ImageView topRightBtn = (ImageView) findViewById(R.id.top_right_btn1);
        topRightBtn.setImageDrawable(getResources().getDrawable(R.drawable.search_96));
        topRightBtn.setVisibility(View.VISIBLE);
        topRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSearchActivity();
            }
        });
    }

    @Override
    public void initRequestParams() {
        // Restores the filters saved by onActivityResult. If nothing is stored or parsing yields
        // null, a blank bean is used. Paging always restarts at page 1 before the condition labels
        // are rebuilt.
        mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Stock", ""), SkuInventoryRequestBean.class);
        if (mRequestBaseBean == null) {
            mRequestBaseBean = new SkuInventoryRequestBean();
        }
        mRequestBaseBean.PageIndex = 1;
        selectConditionListView.setConditionTextList(getSeachCondition());
    }

    @Override
    public List getParamsList() {
        List paramsList = new ArrayList();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("IId", ((SkuInventoryRequestBean) mRequestBaseBean).IId);
        jsonObject.put("Categorys", ((SkuInventoryRequestBean) mRequestBaseBean).Categorys);
        jsonObject.put("Brands", ((SkuInventoryRequestBean) mRequestBaseBean).Brands);
        jsonObject.put("SkuItemLabels", ((SkuInventoryRequestBean) mRequestBaseBean).SkuItemLabels);
        // The bean's virtual list is sent under the key VCategorys.
        jsonObject.put("VCategorys", ((SkuInventoryRequestBean) mRequestBaseBean).virtual);
        // WmsCoId is left out of the request when empty, rather than sent blank.
        if (!StringUtil.isEmpty(((SkuInventoryRequestBean) mRequestBaseBean).WmsCoId)) {
            jsonObject.put("WmsCoId", ((SkuInventoryRequestBean) mRequestBaseBean).WmsCoId);
        }

        jsonObject.put("Page", mRequestBaseBean.PageIndex);
        jsonObject.put("PageSize", mRequestBaseBean.PageSize);
        paramsList.add(jsonObject.toJSONString());
        return paramsList;
    }

    /**
     * Writes the same totals to the top bar and to the list header. headAmountText and
     * headCountText are only assigned in addHeaderView, so that must have run before the first
     * result arrives. Amounts use INVISIBLE rather than GONE, so their space is kept when hidden.
     */
    protected void setTotalText(String totalAmount, String totalCount) {
        totalAmountText.setText(totalAmount);
        totalAmountText.setVisibility(isHasPriceRole ? View.VISIBLE : View.INVISIBLE);
        headAmountText.setText(totalAmount);
        headAmountText.setVisibility(!isHasPriceRole ? View.INVISIBLE : View.VISIBLE);
        if (reportFormStockAdapter != null)
            reportFormStockAdapter.setShowAmount(isHasPriceRole);
        totalCountText.setText(totalCount);
        headCountText.setText(totalCount);
    }

    @Override
    public ArrayList doHandleDataResult(JSONObject result) {
        String data = result.getString("datas");
        // Missing totals default to "0.0" and "0".
        String totalAmount = StringUtil.getString(result, "total_amount", "0.0");
        String totalCount = StringUtil.getString(result, "total_qty", "0");
        // Truncates rather than rounds to two decimals when more digits follow the dot. For
        // "12.3456", the dot is at 2 and the length is 7; 2 < 4, so it becomes "12.34". For
        // "12.34", the test 2 < 2 fails and the text stays. A leading dot or no dot leaves the
        // text unchanged.
        if (totalAmount.indexOf(".") > 0 && totalAmount.indexOf(".") < (totalAmount.length() - 3)) {//超过2位小数保留2位
            totalAmount = totalAmount.substring(0, totalAmount.indexOf(".") + 3);
        }

        setTotalText(totalAmount, totalCount);
        return (ArrayList) JSONObject.parseArray(data, ReportFormStockModel.ItemsBean.class);
    }

    private void onArrowClick() {
        // Rotates the arrow 0→180 when leaving single-line mode and back 180→0 when returning,
        // then applies the new mode to the condition list.
        if (isExpand) {
            Animator.rotate(expandImg, 0, 180);
        } else {
            Animator.rotate(expandImg, 180, 0);

        }
        isExpand = !isExpand;
        selectConditionListView.setSingleLine(isExpand);
    }

    private void enterSearchActivity() {
        Intent intent = new Intent(this, ItemSkuInventorySearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "库存账统计条件设置");
        // The current bean goes to the search screen as a Serializable, and onActivityResult reads
        // it back under the same key.
        bundle.putSerializable("requestBean", mRequestBaseBean);
        intent.putExtras(bundle);
        // Request code 100 is what onActivityResult matches on.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The returned bean replaces the filters and is persisted so initRequestParams
                // restores it next time. The first page is then reloaded before the labels are
                // regenerated.
                mRequestBaseBean = (SkuInventoryRequestBean) data.getSerializableExtra("requestBean");
                mRequestBaseBean.PageIndex = 1;
                mSp.putString("Report_Stock", JSON.toJSONString(mRequestBaseBean));
                loadDate(getParamsList());//重新请求数据
                selectConditionListView.setConditionTextList(getSeachCondition());//重新生产搜索条件标签
            }
        }
    }


    /**
     * Builds one label per non-empty filter, and list filters are joined with commas, e.g. Brands
     * [A, B] gives "品牌：A,B". The warehouse label shows WmsCoName, while getParamsList sends
     * WmsCoId.
     */
    private ArrayList<String> getSeachCondition() {
        ArrayList<String> seachCondition = new ArrayList();
        if (!StringUtil.isEmpty(((SkuInventoryRequestBean) mRequestBaseBean).IId)) {
            seachCondition.add("商品款号:" + ((SkuInventoryRequestBean) mRequestBaseBean).IId);
        }
        if (!StringUtil.isEmpty(((SkuInventoryRequestBean) mRequestBaseBean).WmsCoName)) {
            seachCondition.add("仓储方：" + ((SkuInventoryRequestBean) mRequestBaseBean).WmsCoName);
        }

        if (((SkuInventoryRequestBean) mRequestBaseBean).SkuItemLabels != null && ((SkuInventoryRequestBean) mRequestBaseBean).SkuItemLabels.size() > 0) {
            seachCondition.add("商品标签：" + StringUtil.join(",", ((SkuInventoryRequestBean) mRequestBaseBean).SkuItemLabels));
        }
        if (((SkuInventoryRequestBean) mRequestBaseBean).Brands != null && ((SkuInventoryRequestBean) mRequestBaseBean).Brands.size() > 0) {
            seachCondition.add("品牌：" + StringUtil.join(",", ((SkuInventoryRequestBean) mRequestBaseBean).Brands));
        }
        if (((SkuInventoryRequestBean) mRequestBaseBean).Categorys != null && ((SkuInventoryRequestBean) mRequestBaseBean).Categorys.size() > 0) {
            seachCondition.add("分类：" + StringUtil.join(",", ((SkuInventoryRequestBean) mRequestBaseBean).Categorys));
        }
        if (((SkuInventoryRequestBean) mRequestBaseBean).virtual != null && ((SkuInventoryRequestBean) mRequestBaseBean).virtual.size() > 0) {
            seachCondition.add("虚拟分类：" + StringUtil.join(",", ((SkuInventoryRequestBean) mRequestBaseBean).virtual));
        }
        return seachCondition;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        super.onRefresh(pullToRefreshLayout);
    }

    @Override
    protected void addHeaderView() {
        super.addHeaderView();
        // Inflates the totals header and adds it as list position 0, which the scroll listener
        // uses to decide when to show the top bar. Its count title gets the same text as the top
        // bar's.
        View headerView = getLayoutInflater().inflate(R.layout.headview_reportform_sall, null);
        mListView.addHeaderView(headerView);
        headAmountText = (TextView) headerView.findViewById(R.id.reportform_head_money_amount);
        headCountText = (TextView) headerView.findViewById(R.id.reportform_head_bill_amount);
        headerCountTitleText = (TextView) headerView.findViewById(R.id.tv_count_title_header);
        headerAmountTitleText = (TextView) headerView.findViewById(R.id.tv_amount_title_header);

        TextView headerCountText = (TextView) headerView.findViewById(R.id.tv_count_title_header);
        headerCountText.setText("总库存");
    }


}
