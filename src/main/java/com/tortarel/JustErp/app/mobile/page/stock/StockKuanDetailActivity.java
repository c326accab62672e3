/*
 * Shows one style's stock summary in a list header and, below it, a paged list of that style's SKU
 * stock rows fetched from a report service; the service method switches to a WMS variant when the
 * launching intent carries a "WmsCoid" extra. The overrides feed the base list activity: the
 * request model is built once, serialized to a single JSON string per page, and each reply is
 * parsed into StockResultModel rows for the shared adapter. A sort bar and a quick-search bar
 * exist twice, inside the scrolling header and as a pinned copy that the scroll listener shows
 * once the header bar passes the top, and every label change is applied to both copies. Sort and
 * quick-search choices exclude each other: picking one resets the other, rewinds to page one and
 * reloads.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.BaseListActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.stock.model.StockListSettingModel;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class StockKuanDetailActivity extends BaseListActivity<StockResultModel>
    implements View.OnClickListener, AdapterView.OnItemClickListener,StockOrderWindow.OnSortSelectListener {
    private View handleLayout;
    /**
     * Static, so it is shared by every instance and kept for the whole process; it is measured
     * only while still 0, so the first measured header top is reused on later launches.
     */
    private static int headerHandleLayoutTop;
    /**
     * Style id from the "id" extra, sent as the IId filter so the server returns only this style's
     * rows.
     */
    private String i_id;
    //页面上方下方的布局
    private View sortHeaderLayout, quickSearchHeaderLayout;
    private View sortLayout, quickSearchLayout;
    private View headerHandleLayout;
    private StockListNewAdapter mAdapter;
    PullableListView pullableListView;
    private TextView sortText, quickSearchText;
    private TextView sortSubText, quickSearchSubText;
    private ImageView sortImg, quickSearchImg;
    private ImageView sortSubImg, quickSearchSubImg;
    private StockOrderWindow sortWindow;
    private MPopWindow quickSearchWindow;
    private RadioButton overSoldBtn;
    private RadioButton safeQtyBtn;
    private StockRequestModel requestModel;
    private StockResultModel model;
    private boolean hasAmountSort = false;
    private RelativeLayout topLayout;
    /**
     * Set only in commonInit from the "WmsCoid" extra; when absent the flag stays false and the
     * empty string is still written into the request filter.
     */
    private boolean isWmsCoid=false;
    private String mWmsCoid="";
    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/report/report.aspx";
        METHOD = "GetInventoryList";
        // The WMS flag must already be set here, which is why commonInit reads the extra before
        // delegating to the base init.
        if(isWmsCoid){
            METHOD = "GetWMSInventoryList";
        }

    }

    @Override
    public void commonInit(){
        // Presence of the extra alone turns on WMS mode, even if its value is null or empty.
        if(getIntent().hasExtra("WmsCoid")){
            mWmsCoid=getIntent().getStringExtra("WmsCoid");
            isWmsCoid=true;
        }
        // Called last so the WMS flag and id are in place when the base init runs.
        super.commonInit();
    }

    @Override
    protected void addHeaderView() {
        super.addHeaderView();
        //获得要插入得布局
        View headerView = getLayoutInflater().inflate(R.layout.layout_stock_kuan_header, null);
        headerHandleLayout = headerView.findViewById(R.id.layout_handle);//上半部：总的排序和快捷查询
        sortHeaderLayout = headerView.findViewById(R.id.layout_order);//排序布局
        quickSearchHeaderLayout = headerView.findViewById(R.id.layout_quicksearch);//快捷查询

        // Adding the header shifts list positions by one, which onItemClick compensates for by
        // subtracting 1.
        mListView.addHeaderView(headerView);
        sortText = (TextView) headerView.findViewById(R.id.tv_sort);
        quickSearchText = (TextView) headerView.findViewById(R.id.tv_quick_search);
        sortImg = (ImageView) headerView.findViewById(R.id.iv_sort);
        quickSearchImg = (ImageView) headerView.findViewById(R.id.iv_quicksearch);


        initHeadView(headerView);
        needShowEmptyView = false;
    }

    private StockListSettingModel mConfig;
    private void initHeadView(View headView) {
        TextView tvCode = (TextView) headView.findViewById(R.id.tv_code);
        TextView tvName = (TextView) headView.findViewById(R.id.tv_name);
        TextView tv_stock_uasble = (TextView) headView.findViewById(R.id.tv_stock_uasble);
        TextView tv_order_own = (TextView) headView.findViewById(R.id.tv_order_own);
        TextView tv_amount_stock = (TextView) headView.findViewById(R.id.tv_amount_stock);
        TextView tv_purchase_online = (TextView) headView.findViewById(R.id.tv_purchase_online);
        TextView tv_limit_safe = (TextView) headView.findViewById(R.id.tv_limit_safe);
        TextView tv_qty = (TextView) headView.findViewById(R.id.tv_qty);
        TextView tv_return_qty = (TextView) headView.findViewById(R.id.tv_return_qty);
        TextView tv_in_qty = (TextView) headView.findViewById(R.id.tv_in_qty);
        TextView tv_defective_qty = (TextView) headView.findViewById(R.id.tv_defective_qty);

        TextView tv_return_in_way = (TextView) headView.findViewById(R.id.tv_return_in_way);//销退在途
        TextView tv_wait_deliver_qty = (TextView) headView.findViewById(R.id.tv_wait_deliver_qty);//待发库存数


        // Which header lines to show comes from a JSON setting in shared preferences; a missing or
        // unparsable value leaves mConfig null, so a fresh StockListSettingModel with its own
        // defaults is used instead.
        mConfig = JSON.parseObject(JustSP.get().getString("key_stock_list_setting_show"),
            StockListSettingModel.class);
        if (mConfig == null) { mConfig = new StockListSettingModel(); }
        // The summary row is passed in by the caller; if it is missing the labels keep their
        // layout text, but the visibility rules below still run.
        model = (StockResultModel) getIntent().getSerializableExtra("model");
        if (model != null) {
            tvCode.setText(model.i_id);
            tvName.setText(model.name);
            tv_stock_uasble.setText("　可用数：" + model.getOrder_able_setting());
            tv_order_own.setText("订单占有：" + model.getOrder_lock());
            tv_purchase_online.setText("采购在途：" + model.getPurchase_qty());
            tv_defective_qty.setText("次品库存：" + model.getDefective_qty());

            // An empty amount string is replaced by "0" before formatting, so the label never
            // formats an empty value.
            tv_amount_stock.setText("库存金额：" + CurrencyUtil.getStandardPrice(
                StringUtil.isEmpty(model.amount) ? "0" : model.amount));
            tv_qty.setText("主仓实际库存：" + model.getQty());
            tv_limit_safe.setText("安全库存下限：" + model.getMin_qty());
            tv_in_qty.setText("　进货仓库存：" + model.getIn_qty());
            tv_return_qty.setText("　销退仓库存：" + model.getReturn_qty());
            tv_return_in_way.setText("　　销退在途：" + DecimalUtil.getShowBigDecimal(model.sale_refund_qty));
            tv_wait_deliver_qty.setText("　库存待发数：" + model.getPick_lock());
        }
        tv_stock_uasble.setVisibility(mConfig.isShowAble ? View.VISIBLE : View.GONE);
        tv_order_own.setVisibility(mConfig.isShowLock ? View.VISIBLE : View.GONE);
        tv_purchase_online.setVisibility(mConfig.isShowPurchaseQty ? View.VISIBLE : View.GONE);
        tv_defective_qty.setVisibility(mConfig.isShowDefectiveQty ? View.VISIBLE : View.GONE);
        tv_qty.setVisibility(mConfig.isShowQty ? View.VISIBLE : View.GONE);
        tv_limit_safe.setVisibility(mConfig.isShowMinQty ? View.VISIBLE : View.GONE);
        tv_in_qty.setVisibility(mConfig.isShowInQty ? View.VISIBLE : View.GONE);
        tv_return_qty.setVisibility(mConfig.isShowReturnQty ? View.VISIBLE : View.GONE);
        // Unlike the other lines, the amount line follows the passed-in model's flag rather than
        // the saved setting, and is hidden when there is no model.
        tv_amount_stock.setVisibility(model != null && model.localIsShowAmount ? View.VISIBLE : View.GONE);
        // Needs both the user setting and the global WMS config flag; either one false hides the
        // line.
        tv_return_in_way.setVisibility(mConfig.isShowReturnInWay&&WmsConfig.getInstance().getConfig().IsLoadSaleRefundQty? View.VISIBLE : View.GONE);
        tv_wait_deliver_qty.setVisibility(mConfig.isWaitDeliver ? View.VISIBLE : View.GONE);
    }

    @Override
    public int setMContentView() { return R.layout.activity_stock_kuan_detail; }

    @Override
    public void initCompose() {
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        i_id = getIntent().getStringExtra("id");
        initTitleLayout("款明细信息");
        sortSubText = (TextView) findViewById(R.id.tv_sort_sub);
        quickSearchSubText = (TextView) findViewById(R.id.tv_quick_search_sub);
        sortSubImg = (ImageView) findViewById(R.id.iv_sort_sub);
        quickSearchSubImg = (ImageView) findViewById(R.id.iv_quicksearch_sub);

        handleLayout = findViewById(R.id.view_handle);//吸顶布局
        sortLayout = handleLayout.findViewById(R.id.layout_order);
        quickSearchLayout = handleLayout.findViewById(R.id.layout_quicksearch);
        // Divider height is in pixels as the ListView API takes it.
        mListView.setDividerHeight(6);
        pullableListView = (PullableListView) mListView;
        pullableListView.setOnScrollListener(new PullableListView.OnScrollListener() {
            @Override
            public void onScroll(int SY, int oldSY) {
                // The header bar's top is 0 before layout, so it is measured lazily on the first
                // scroll event instead of in initCompose.
                if (headerHandleLayoutTop == 0) {
                    //第一次执行确定 headerHandleLayout的 变化top值（sy=top值 时改变）
                    headerHandleLayoutTop = headerHandleLayout.getTop();
                }
                // Example: with a header bar top of 240, scrolling to SY 240 shows the pinned bar
                // and scrolling back to 239 hides it; the visibility checks keep repeated scroll
                // events from setting the same state again.
                if (SY >= headerHandleLayoutTop && handleLayout.getVisibility() == View.GONE) {//如果顶部位置高于top值出现排序
                    handleLayout.setVisibility(View.VISIBLE);
                } else if (SY < headerHandleLayoutTop && handleLayout.getVisibility() == View.VISIBLE) {//如果顶部位置低于top值则设置view为不可见
                    handleLayout.setVisibility(View.GONE);
                }
            }
        });
        initListener();

    }

    private void initListener() {
        sortHeaderLayout.setOnClickListener(this);
        quickSearchHeaderLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        quickSearchLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

    }


    @Override
    public void initRequestParams() {
        pageIndex = 1;
        // The request model is created only once, so filters and sort chosen earlier survive a
        // reload; only pageIndex is rewound here, and page size, the "iid_sku" type, style id and
        // WMS id are fixed at creation.
        if (requestModel == null) {
            requestModel = new StockRequestModel();
            requestModel.page.pageSize = pageSize;
            requestModel.filter.Type = "iid_sku";
            requestModel.filter.IId = i_id;
            requestModel.filter.WmsCoid=mWmsCoid;
        }

    }

    private List listData;
    @Override
    public List getParamsList() {
        // Copies the current page number into the request each time, so the same model serves
        // first load and paging.
        requestModel.page.pageIndex = pageIndex;
        // The list is reused and cleared, so it always holds exactly one element: the whole
        // request as a JSON string.
        if (listData == null) {
            listData = new ArrayList();
        } else {
            listData.clear();
        }
        listData.add(JSONObject.toJSONString(requestModel));

        return listData;
    }


    @Override
    public MBaseAdapter initAdapter() {
        // Built once; the WMS flag is passed in at creation, so it must be known before the first
        // call.
        if (mAdapter == null) {
            mAdapter = new StockListNewAdapter(this,
                isWmsCoid,
                isFC);
            mAdapter.setisKuan(false);
        }
        return mAdapter;
    }


    @Override
    public ArrayList doHandleDataResult(JSONObject handleObject) {
        // Only the string "true", in any case, enables amount sorting; a missing key or any other
        // value disables it, and the adapter is updated on every page reply.
        String str = handleObject.getString("viewCostPrice");
        if (str != null && str.equalsIgnoreCase("true")) {
            hasAmountSort = true;
        } else {
            hasAmountSort = false;
        }
        mAdapter.setHasAmountSort(hasAmountSort);
        return (ArrayList) JSONObject.parseArray(handleObject.getString("data"), StockResultModel.class);
    }


    //**********************************监听事件区*****************************************************************//
    @Override
    public void onClick(View v) {
        // The header bar and the pinned bar use the same view ids, so one case serves a click on
        // either copy.
        switch (v.getId()) {
            case R.id.layout_order:
                showSortWindow();
                break;
            case R.id.layout_quicksearch:
                showQuickSearchWindow();
                break;
        }
    }

    private void showSortWindow() {
        // The popup is built lazily on the first click and reused afterwards, keeping its
        // selection state between openings.
        if (sortWindow == null) {
            int[] location = new int[2];
            mListView.getLocationInWindow(location);
            View popuView = getLayoutInflater().inflate(R.layout.popu_order_stock, null);
            popuView.findViewById(R.id.view_dismiss).setVisibility(View.GONE);//点击弹出消失按钮

            sortWindow = new StockOrderWindow(popuView,this, isWmsCoid);
            sortWindow.setOnSortSelectListener(this);
            sortWindow.setAlpha((float) 1.0);
            // Full screen height so the popup covers the list below its anchor.
            sortWindow.getPopupWindow().setHeight(ScreenUtil.getInstance(this).getScreenHeight());
        }
        // Anchors under the pinned bar when it is showing; otherwise under the list's first
        // visible child, which is the header while the pinned bar is hidden.
        if (handleLayout.getVisibility() == View.VISIBLE) {
            sortWindow.showAsDropDown(handleLayout);
        } else {
            sortWindow.showAsDropDown(mListView.getChildAt(0));
        }
    }

    /**
     * Clears the sort filters and both bar copies back to the grey default label and rewinds to
     * page one; it does not reload by itself, callers do.
     */
    private void resetSortWindow() {
        pageIndex = 1;
        if (sortWindow != null) {
            sortWindow.reset();
        }
        requestModel.filter.OrderFld = "";
        requestModel.filter.OrderType = "";
        sortImg.setImageResource(R.drawable.arrow_todown_gray);
        sortText.setSelected(false);
        sortText.setText("默认排序");

        sortSubImg.setImageResource(R.drawable.arrow_todown_gray);
        sortSubText.setSelected(false);
        sortSubText.setText("默认排序");

    }

    private void showQuickSearchWindow() {
        if (quickSearchWindow == null) {

            int[] location = new int[2];
            mListView.getLocationInWindow(location);
            View popuView = getLayoutInflater().inflate(R.layout.popu_quicksearch_stock, null);
            popuView.findViewById(R.id.view_dismiss).setVisibility(View.GONE);//点击弹出消失按钮
            //wms适配
            if (isWmsCoid) {
                popuView.findViewById(R.id.btn_safeqty).setVisibility(View.GONE);
            }

            quickSearchWindow = new MPopWindow(popuView, this);

            overSoldBtn = (RadioButton) popuView.findViewById(R.id.btn_oversold);
            safeQtyBtn = (RadioButton) popuView.findViewById(R.id.btn_safeqty);
            // Both options share one listener, which tells them apart by view id.
            overSoldBtn.setOnClickListener(quickSeachListener);
            safeQtyBtn.setOnClickListener(quickSeachListener);
            ViewUtil.setRightBtnImg(overSoldBtn, 0, 0, 20, 15);
            ViewUtil.setRightBtnImg(safeQtyBtn, 0, 0, 20, 15);

            quickSearchWindow.setAlpha((float) 1.0);
            quickSearchWindow.getPopupWindow().setHeight(ScreenUtil.getInstance(this).getScreenHeight());
        }
        if (handleLayout.getVisibility() == View.VISIBLE) {
            quickSearchWindow.showAsDropDown(handleLayout);
        } else {
            quickSearchWindow.showAsDropDown(mListView.getChildAt(0));
        }
    }

    private void resetQuickSearch() {
        pageIndex = 1;
        // The quick-search filters are set only by quickSeachListener, which exists only after the
        // window is built, so before that there is nothing to clear.
        if (quickSearchWindow != null) {
            overSoldBtn.setChecked(false);
            safeQtyBtn.setChecked(false);
            requestModel.filter.IsSafe = "";
            requestModel.filter.IsOversold = "";
        }
        quickSearchText.setSelected(false);
        quickSearchImg.setImageResource(R.drawable.arrow_todown_gray);
        quickSearchText.setText("快捷查询");

        quickSearchSubText.setSelected(false);
        quickSearchSubImg.setImageResource(R.drawable.arrow_todown_gray);
        quickSearchSubText.setText("快捷查询");
    }

    /**
     * Handles a quick-search choice: it closes the popup, clears any sort (which also rewinds to
     * page one), sets exactly one filter and clears the other, marks both bar copies blue, then
     * reloads. Any view other than the oversold button is treated as the safe-quantity option,
     * which sets IsSafe to "false".
     */
    View.OnClickListener quickSeachListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            quickSearchWindow.dismiss();
            resetSortWindow();
            if (v.getId() == R.id.btn_oversold) {
                requestModel.filter.IsOversold = "true";
                requestModel.filter.IsSafe = "";
                quickSearchText.setText("超卖查询");

                quickSearchSubText.setText("超卖查询");
            } else {
                requestModel.filter.IsSafe = "false";
                requestModel.filter.IsOversold = "";
                quickSearchText.setText("低于安全库存");
                quickSearchSubText.setText("低于安全库存");
            }
            quickSearchImg.setImageResource(R.drawable.arrow_todown_blue);
            quickSearchText.setSelected(true);

            quickSearchSubImg.setImageResource(R.drawable.arrow_todown_blue);
            quickSearchSubText.setSelected(true);
            //刷新
            loadDate(getParamsList());
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, and positions past the data (such as a footer) are ignored;
        // for example position 3 opens beanList item 2.
        if (position == 0) return;
        if (position > beanList.size()) return;
        //放入list的数据通过列表点击获取到
        Intent intent = new Intent(this, StockSkuDetailActivity.class);
        intent.putExtra("model", beanList.get(position - 1)).
            putExtra("isWmsCoid", getIntent().getBooleanExtra("isWmsCoid", false));
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

    }

    @Override
    public void onSortSelect(String title, String tag,int position) {
            sortWindow.dismiss();
            sortText.setText(title);
            sortSubText.setText(title);
            //选择某一个排序后其余选项重置
            resetQuickSearch();
            //设置点击颜色箭头
            requestModel.filter.OrderFld = tag;
            if (position == 0) {
                //默认排序
                sortImg.setImageResource(R.drawable.arrow_todown_gray);;
                sortText.setSelected(false);

                sortSubImg.setImageResource(R.drawable.arrow_todown_gray);;
                sortSubText.setSelected(false);
                requestModel.filter.OrderType = "";
            } else if (position == 1) {
                sortText.setSelected(true);
                sortImg.setImageResource(R.drawable.arrow_toup_blue);
                sortSubText.setSelected(true);
                sortSubImg.setImageResource(R.drawable.arrow_toup_blue);
                requestModel.filter.OrderType = "asc";//升序
            } else if (position == 2) {
                sortText.setSelected(true);
                sortImg.setImageResource(R.drawable.arrow_todown_blue);
                sortSubText.setSelected(true);
                sortSubImg.setImageResource(R.drawable.arrow_todown_blue);
                requestModel.filter.OrderType = "desc";//降序

            }
            // Reloads with the updated request; pageIndex was already reset to 1 by
            // resetQuickSearch above.
            loadDate(getParamsList());
    }
    /**
     * Both bars go back to their default labels, arrows and filters first; then the base refresh runs.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        resetSortWindow();
        resetQuickSearch();
        super.onRefresh(pullToRefreshLayout);
    }


}
