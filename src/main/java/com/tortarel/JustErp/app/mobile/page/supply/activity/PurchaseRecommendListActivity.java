/*
 * Shows a paged list of purchase suggestions from the server and lets the user filter it, switch
 * between per-SKU and per-supplier grouping, select rows, print them, and turn the selection into
 * a purchase order. onCreate wires the views, then initData sets up the adapter, restores the
 * grouping and calls loadData, which serializes suggestSearchModel through transformRequestParam.
 * suggestSearchModel is the shared state: refresh, load-more and failures move its PageIndex, and
 * the search screen replaces it as a whole. Creating an order runs from the submit button, through
 * an optional supplier picker, to showJudgeWindow and then postData. The adapter reports selection
 * totals back through onSelectChanged.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaseRecommendListAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseRecommendHeaderBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseSuggestReqBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseSuggestSearchModel;
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.gartanix.SelectConditionListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description : 已售采购建议列表
 */
public class PurchaseRecommendListActivity extends MobileBaseActivity implements OnRefreshLoadMoreListener, View.OnClickListener, PurchaseRecommendListAdapter.OnItemClickListener {

    private View backBtn;
    private TextView titleTxt;

    private ImageView rightImg;
    private ImageView printImg;
    private ImageView searchBtn;

    private RecyclerView mRvRecommend;
    private SmartRefreshLayout mRefreshLayout;
    private PurchaseRecommendListAdapter mAdapter;
    private ImageView selectAllBtn;
    private Button opBtn;
    private TextView totalQtyTxt;
    private TextView totalPriceTxt;
    private View emptyView;
    private SelectConditionListView selectConditionListView;
    private LinearLayout mLlPriceTotal;
    private TextView mBySku;
    private TextView mBySupplier;

    /**
     * Current filters and paging. Refresh resets PageIndex to 1, load-more increments it, a failed
     * load-more decrements it, and a search result replaces the whole object.
     */
    private PurchaseSuggestSearchModel suggestSearchModel;
    /**
     * Created on the first showJudgeWindow call and reused afterwards. postData dismisses it,
     * which works because postData is only reached from this popup's buttons.
     */
    protected MPopWindow judgeWindow;
    protected View view;
    /**
     * Set by whichever popup button was pressed, immediately before postData reads it into the
     * "is_confirm" field.
     */
    boolean is_confirm = true;

    /**
     * Starts true to match setSingleLine(true) in initComponse. onArrowClick flips it together
     * with the arrow rotation and the condition list's line mode.
     */
    private boolean isExpand = true;

    /**
     * Persisted under "key_purchase_recommend_type" by onByTypeChange, so the grouping chosen last
     * is restored on the next visit.
     */
    private boolean isBySku = true;//是否按商品展示
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before initData, which sets text on them and starts the first
        // load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_recommend_list);
        initComponse();
        initData();

        bindPrintSearvice();

    }

    /**
     * Looks up every view and routes all clicks to this activity's onClick, which dispatches
     * either by view id or by comparing against these fields.
     */
    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        // top_right_btn1 is shown with a search icon, and onClick opens the full search screen
        // from it. searchBtn only toggles how the condition list is displayed.
        rightImg = (ImageView) findViewById(R.id.top_right_btn1);
        printImg = (ImageView) findViewById(R.id.top_right_btn4);
        searchBtn = (ImageView) findViewById(R.id.reportform_sall_addsearch);
        mRvRecommend = (RecyclerView) findViewById(R.id.rv_recommend);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        selectAllBtn = (ImageView) findViewById(R.id.item_sku_select_btn);
        opBtn = (Button) findViewById(R.id.sale_submit_btn);
        totalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);
        totalPriceTxt = (TextView) findViewById(R.id.sale_total_price_txt);
        emptyView = findViewById(R.id.layout_empty);
        rightImg.setImageResource(R.drawable.order_search);

        mLlPriceTotal = (LinearLayout) findViewById(R.id.ll_total_price);
        selectConditionListView = (SelectConditionListView) findViewById(R.id.select_condition_list_view);
        mBySku = (TextView) findViewById(R.id.tv_by_sku);
        mBySupplier = (TextView) findViewById(R.id.tv_by_supplier);

        selectConditionListView.setSingleLine(true);
        // The condition list is given the arrow image as its expand control. onArrowClick drives
        // both the arrow and the list's line mode.
        selectConditionListView.setExpandView(searchBtn);
        selectAllBtn.setOnClickListener(this);
        opBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        printImg.setOnClickListener(this);
        // The bottom print button has no field, so onClick matches it by id. It runs the same
        // printSkuInfo as printImg.
        findViewById(R.id.btn_print).setOnClickListener(this);
        backBtn.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mBySku.setOnClickListener(this);
        mBySupplier.setOnClickListener(this);
    }

    private void initData() {
        titleTxt.setText("已售采购建议");
        // The activity is passed both as the context and as the item listener, so selection
        // changes come back through onSelectChanged.
        mAdapter = new PurchaseRecommendListAdapter(this, this);

        suggestSearchModel = new PurchaseSuggestSearchModel();
        mRvRecommend.setLayoutManager(new LinearLayoutManager(this));
        mRvRecommend.setAdapter(mAdapter);

        // These labels are only display text. This method does not copy them into
        // suggestSearchModel.
        ArrayList<String> conditionList = new ArrayList<>();
        conditionList.add("最小采购数：1");
        conditionList.add("排除标签：特殊单");
        selectConditionListView.setConditionTextList(conditionList);

        // Prices are shown only when the user's role has the cost-price action and the
        // WmsCostPriceShow config flag is false. For example, with the role granted and the flag
        // true, both the price column and the price total stay hidden.
        boolean showPrice = RoleUtil.isHasSkuAction("查看成本价") && !WmsConfig.getInstance().getConfig().WmsCostPriceShow;
        mAdapter.setHasPriceRole(showPrice);
        mLlPriceTotal.setVisibility(showPrice ? View.VISIBLE : View.GONE);

        // The default is per-SKU. onByTypeChange writes the value back, highlights the matching
        // tab and sets the adapter mode before the first data arrives.
        isBySku = JustSP.get().getBoolean("key_purchase_recommend_type", true);
        onByTypeChange();

        // Totals start at zero and are replaced only when the adapter calls onSelectChanged.
        totalPriceTxt.setText(CurrencyUtil.getCurrencySymbol("0"));
        opBtn.setText("生成采购单(0)");
        totalQtyTxt.setText("0");

        loadData();
    }

    /**
     * 加载已售采购建议列表
     */
    private void loadData() {
        // The server call takes a list of arguments. Here it is a single JSON string built from
        // the current filters and page.
        List<Object> list = new LinkedList<>();
        list.add(transformRequestParam());
        JustRequestUtil.post(this, "/mobile/service/scm/sales.aspx", "GetSalesPurchaseSuggestList", list, new RequestCallBack<List<PurchaseRecommendHeaderBean.PurchaseRecommendBean>>() {
            @Override
            public void onSuccess(List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> list, String msg) {
                // Page 1 replaces the adapter contents and ends a refresh. Any later page is
                // appended and ends a load-more.
                if (suggestSearchModel.PageIndex == 1) {
                    mAdapter.refreshData(list);
                    mRefreshLayout.finishRefresh();
                } else {
                    mAdapter.appendData(list);
                    mRefreshLayout.finishLoadMore();
                }
                // Load-more stays enabled only while a full page comes back. With PageSize 100,
                // 100 rows keep it on, while 37 rows turn it off because the server has nothing
                // further.
                mRefreshLayout.setEnableLoadMore(list.size() >= suggestSearchModel.PageSize);
                // The empty view appears only when the first page is empty. An empty later page
                // leaves the rows already loaded visible.
                if (suggestSearchModel.PageIndex == 1 && list.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (suggestSearchModel.PageIndex == 1) {
                    mRefreshLayout.finishRefresh();
                } else {
                    // This undoes the increment made in onLoadMore, so the next pull asks for the
                    // same page again. For example, a failure on page 3 resets PageIndex to 2, and
                    // the next load-more retries page 3.
                    suggestSearchModel.PageIndex--;
                    mRefreshLayout.finishLoadMore();
                }
                DialogJst.showError(PurchaseRecommendListActivity.this, errorMessage, 4);
            }
        });
    }

    /**
     * Builds the request from suggestSearchModel. Text filters are copied only when non-empty, so
     * unset ones remain at whatever PurchaseSuggestReqBean holds by default.
     */
    private String transformRequestParam() {
        PurchaseSuggestReqBean req = new PurchaseSuggestReqBean();
        req.PageIndex = suggestSearchModel.PageIndex;
        req.PageSize = suggestSearchModel.PageSize;
        if (StringUtil.isNotEmpty(suggestSearchModel.skuName)) {
            req.name = suggestSearchModel.skuName;
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.skuid)) {
            req.sku_id = suggestSearchModel.skuid;
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.i_id)) {
            req.i_id = suggestSearchModel.i_id;
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.minQty)) {
            req.qty_begin = suggestSearchModel.minQty;
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.maxQty)) {
            req.qty_end = suggestSearchModel.maxQty;
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.begin_date)) {
            // Seconds are appended to the date values. A start ending at "10:30" becomes
            // "10:30:00", and an end ending at "10:30" becomes "10:30:59", so the whole final
            // minute is included.
            req.begin_order_date = suggestSearchModel.begin_date + ":00";
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.end_date)) {
            req.end_order_date = suggestSearchModel.end_date + ":59";
        }
        if (!StringUtil.isEmpty(suggestSearchModel.supplierNames)) {
            // Supplier names arrive pipe-separated and are sent comma-separated, so "A|B" becomes
            // "A,B".
            req.supplier_name = suggestSearchModel.supplierNames.replace("|", ",");
        }
        if (!CommonUtil.isEmptyList(suggestSearchModel.supplier_ids)) {
            // Ids are joined with commas and the trailing comma is cut off. For example, ["3","7"]
            // becomes "3,7," and then "3,7".
            req.supplier_id = "";
            for (String id : suggestSearchModel.supplier_ids) {
                req.supplier_id += id + ",";
            }
            if (req.supplier_id.endsWith(",")) {
                req.supplier_id = req.supplier_id.substring(0, req.supplier_id.length() - 1);
            }
        }
        if (!CommonUtil.isEmptyList(suggestSearchModel.shop_ids)) {
            // Shop ids are joined the same way as supplier ids.
            req.shop_id = "";
            for (String id : suggestSearchModel.shop_ids) {
                req.shop_id += id + ",";
            }
            if (req.shop_id.endsWith(",")) {
                req.shop_id = req.shop_id.substring(0, req.shop_id.length() - 1);
            }
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.labels)) {
            req.labels = suggestSearchModel.labels;
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.nolabels)) {
            req.nolabels = suggestSearchModel.nolabels;
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.question_type)) {
            req.question_type = suggestSearchModel.question_type;
        }
        if (StringUtil.isNotEmpty(suggestSearchModel.no_question_type)) {
            req.no_question_type = suggestSearchModel.no_question_type;
        }

        if (StringUtil.isNotEmpty(suggestSearchModel.wms_co_id)) {
            // The single warehouse value is sent under the plural wms_co_ids key.
            req.wms_co_ids = suggestSearchModel.wms_co_id;
        }

        // The ignore-purchasing flag and the fixed quantity type are sent on every request,
        // whatever filters are set.
        req.ignore_purchasing_qty = suggestSearchModel.isIgnorePurchasingQty;
        req.qty_type = "suggest_purchase_qty";
        return JSON.toJSONString(req);
    }

    /**
     * Each click turns the arrow half a turn, 0 to 180 or back, and switches the condition list
     * between single-line and multi-line display.
     */
    private void onArrowClick() {
        if (isExpand) {
            Animator.rotate(searchBtn, 0, 180);
        } else {
            Animator.rotate(searchBtn, 180, 0);
        }
        isExpand = !isExpand;
        selectConditionListView.setSingleLine(isExpand);
    }

    private void onByTypeChange() {
        // The choice is saved first, so it persists even if the adapter update that follows fails.
        JustSP.get().putBoolean("key_purchase_recommend_type", isBySku);
        if (isBySku) {
            mBySku.setSelected(true);
            mBySupplier.setSelected(false);
        } else {
            mBySku.setSelected(false);
            mBySupplier.setSelected(true);
        }
        // The mode is set on the adapter before initByShow is called, so the rebuild uses the new
        // grouping.
        mAdapter.setBySku(isBySku);
        mAdapter.initByShow();
    }

    private void postData(String supply_id, String supply) {
        // The popup is dismissed before validation, so an empty selection closes it and shows only
        // a toast.
        judgeWindow.dismiss();
        JSONObject jso = new JSONObject();
        jso.put("seller_id", supply_id);
        jso.put("seller", supply);
        jso.put("is_confirm", is_confirm);
        JSONArray array = new JSONArray();
        JSONObject object;
        // Each selected row sends its SKU id, quantity, name and properties. The seller fields
        // apply to the whole order.
        List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> selectList = mAdapter.getSelectData();
        for (PurchaseRecommendHeaderBean.PurchaseRecommendBean bean : selectList) {
            object = new JSONObject();
            object.put("sku_id", bean.sku_id);
            object.put("qty", bean.qty);
            object.put("name", bean.td_name);
            object.put("properties_value", bean.td_properties_value);
            array.add(object);
        }
        if (array.size() < 1) {
            showToast("请选择采购商品！");
            return;
        }

        jso.put("datas", array);
        List<Object> list = new LinkedList<Object>();
        list.add(jso.toJSONString());
        JustRequestUtil.post(this, "/mobile/service/scm/sales.aspx", "CreateSalePurchase", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                // After success the list is reloaded from page 1, so rows affected by the new
                // order show current suggestions. A failure shows an error and leaves the list
                // unchanged.
                playEnd();
                showToast("添加成功！");
                suggestSearchModel.PageIndex = 1;
                loadData();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                DialogJst.showError(PurchaseRecommendListActivity.this, errorMessage, 3);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.right_title_text_view) {
            Intent intent = new Intent();
            intent.putExtra("poId", "");
            intent.setClass(this, PurchaseInfoActivity.class);
            startActivityForResult(intent, 100);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.top_back_btn) {
            this.finish();
            this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (id == R.id.top_right_btn1) {
            UMengEvent.postAppCommonEvent("purchases_advise_list_biz", "采购", "搜索");
            Intent intent = new Intent();
            intent.setClass(this, PurchaseRecommendSeachActivity.class);
            intent.putExtra("suggestSearchModel", suggestSearchModel);
            intent.putExtra("TITLE", "采购建议");
            startActivityForResult(intent, 100);
        } else if (id == R.id.btn_print) {
            printSkuInfo();
        } else if (view == selectAllBtn) {
            mAdapter.selectAll();
        } else if (view == opBtn) {
            UMengEvent.postAppCommonEvent("purchases_advise_list_biz", "采购", "生成采购单");
            // Counts the selected rows, taking the first row's supplier as the candidate seller.
            int selectCount = 0;
            String supply_id = "";
            String supply = "";
            int totalSupplier = 0;
            List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> selectList = mAdapter.getSelectData();
            for (PurchaseRecommendHeaderBean.PurchaseRecommendBean bean : selectList) {
                selectCount++;
                if (selectCount == 1) {
                    supply_id = String.valueOf(bean.supplier_id);
                    supply = bean.supplier;
                }
                // totalSupplier counts rows whose supplier differs from the first row's, and every
                // row when the first supplier id is "0". Suppliers 5,5 give 0, so the popup opens
                // directly. Suppliers 5,8 give 1, and 0,0 give 2, so the supplier picker opens
                // instead.
                if (!String.valueOf(bean.supplier_id).equals(supply_id) || supply_id.equals("0")) {
                    totalSupplier++;
                }
            }
            if (selectCount < 1) {
                showToast("请选择采购商品！");
                return;
            }
            if (totalSupplier == 0) {
                showJudgeWindow(supply_id, supply);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, SupplierListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "js");
                intent.putExtras(bundle);
                // The picker answers under request 106, and onActivityResult then opens the popup
                // with the chosen supplier.
                startActivityForResult(intent, 106);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        } else if (view == searchBtn) {
            onArrowClick();
        } else if (view == printImg) {
            printSkuInfo();
        } else if (view == mBySku) {
            // Tapping the tab that is already active does nothing, which avoids a needless save
            // and adapter rebuild.
            if (isBySku) return;
            isBySku = true;
            onByTypeChange();
        } else if (view == mBySupplier) {
            if (!isBySku) return;
            isBySku = false;
            onByTypeChange();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing result Intent ends handling here, so the filters stay as they were.
        if (data == null) return;
        switch (requestCode) {
            case 100:
                // The returned model replaces the current one completely. Its page is forced back
                // to 1 because the filters may have changed.
                suggestSearchModel = (PurchaseSuggestSearchModel) data.getSerializableExtra("suggestSearchModel");
                suggestSearchModel.PageIndex = 1;
                ArrayList<String> conditionList = data.getStringArrayListExtra("selectConditionList");
                selectConditionListView.setConditionTextList(conditionList);
                // Exactly one selected supplier loads 500 rows per page. Any other count loads
                // 100.
                if (suggestSearchModel.supplier_ids.size() == 1) {
                    suggestSearchModel.PageSize = 500;
                } else {
                    suggestSearchModel.PageSize = 100;
                }
                loadData();
                break;
            case 106:
                // The supplier chosen in the picker becomes the seller for the confirmation popup.
                showJudgeWindow(data.getStringExtra("supplyId"), data.getStringExtra("name"));
                break;
            default:
                break;
        }
    }

    /**
     * The popup view is inflated only once. Its button listeners are reattached on every call so
     * that they capture this call's supplier id and name.
     */
    protected void showJudgeWindow(final String supply_id, final String supply) {
        if (judgeWindow == null) {
            view = getLayoutInflater().inflate(R.layout.popu_judge_purchase, null);
            judgeWindow = new MPopWindow(view, this);
            view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commit sends is_confirm true and cancel sends false. Both buttons submit the
                    // order.
                    is_confirm = true;
                    postData(supply_id, supply);
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_confirm = false;
                    postData(supply_id, supply);
                }
            });
        } else {
            view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_confirm = true;
                    postData(supply_id, supply);
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_confirm = false;
                    postData(supply_id, supply);
                }
            });
        }
        // The popup is shown centred with no offset.
        judgeWindow.showPop(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Collects the selected rows for printing, writing the SKU id under both "sku_id" and "skuId".
     * Print type "2" asks the server for printer commands, and any other type uses the purchase
     * print-string endpoint.
     */
    public void printSkuInfo() {
        JSONObject object = null;
        JSONArray JsonData = new JSONArray();
        List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> selectList = mAdapter.getSelectData();
        for (PurchaseRecommendHeaderBean.PurchaseRecommendBean bean : selectList) {
            object = new JSONObject();
            object.put("sku_id", bean.sku_id);
            object.put("skuId", bean.sku_id);
            object.put("name", bean.td_name);
            object.put("spec", bean.td_properties_value);
            object.put("qty", bean.qty);
            object.put("supplier_i_id", bean.supplier_i_id);
            object.put("supplier_name", bean.supplier);
            object.put("i_id", bean.i_id);
            JsonData.add(object);
        }
        // With nothing selected, an error dialog is shown and no request is sent.
        if (JsonData.size() < 1) {
            DialogJst.showError(this, "请先选择要打印的商品！！！", 3);
            return;
        }
        if (TextUtils.equals("2", JustSP.get().getPrintType())) {
            // The template, brand and model ids are read from the settings saved for the "商品条码"
            // print type.
            String templateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("商品条码"));
            String brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"));
            String modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("商品条码"));

            JSONObject jso = new JSONObject();
            // If any of the three ids is empty, the user is sent to the print settings screen
            // instead of printing.
            if (StringUtil.isEmpty(templateId) || StringUtil.isEmpty(brandId) || StringUtil.isEmpty(modelId)) {
                ToastUtil.getInstance().showToast("请配置打印信息");
                RouterUtil.gotoPrintSetting(this);
                return;
            }
            // Template and brand are sent as integers, while the model id is sent as the raw
            // string.
            jso.put("ptId", StringUtil.toInt(templateId));
            jso.put("factoryId", StringUtil.toInt(brandId));
            jso.put("deviceId", modelId);
            jso.put("copies", 1);
            jso.put("stype", "商品条码");
            jso.put("skuIds", JsonData);

            List<Object> list = new LinkedList<Object>();
            list.add(jso.toJSONString());
            JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true", "GetPdaPrintCmd", list, new RequestCallBack() {
                @Override
                public void onSuccess(Object data, String msg) {
                    // An empty response is treated as a message-only reply and shown as a toast.
                    if (data == null || StringUtil.isEmpty(data.toString())) {
                        showToast(msg);
                        return;
                    }
                    JSONArray printArr = JSON.parseArray(data.toString());
                    ArrayList<String> contents = new ArrayList<>();
                    for (int i = 0; i < printArr.size(); i++) {
                        JSONObject obj = printArr.getJSONObject(i);
                        String printCmd = obj.getString("PrintCmd");
                        // A command is decoded from Base64 only when its IsBase64Data flag is set.
                        // Other commands are printed as they are.
                        if (StringUtil.getBooleanValue(obj, "IsBase64Data")) {
                            printCmd = StringUtil.decodeBase64(printCmd);
                        }
                        contents.add(printCmd);
                    }
                    print(contents);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    DialogJst.showError(PurchaseRecommendListActivity.this, errorMessage, 3);
                }
            });
        } else {
            JSONObject jso = new JSONObject();
            // Both ids are sent as "0". The rows themselves travel in JsonData.
            jso.put("po_id", "0");
            jso.put("co_id", "0");
            jso.put("JsonData", JsonData);
            List<Object> list = new LinkedList<Object>();
            list.add(jso.toJSONString());
            WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPrintString", list, this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        AjaxInfo data = (AjaxInfo) msg.obj;
                        if (data.IsSuccess) {
                            JSONArray array = ((JSONObject) data.Obj).getJSONArray("data");
                            // Print types "1" and "2" send each returned string to print. Any
                            // other type passes the raw array to printItems.
                            boolean orderPrint = mSp.getPrintType().equals("1") || mSp.getPrintType().equals("2");
                            if (orderPrint) {
                                if (array != null) {
                                    ArrayList<String> list = new ArrayList<>();
                                    for (int i = 0; i < array.size(); i++) {
                                        list.add(array.getString(i));
                                    }
                                    print(list);
                                }
                            } else {
                                printItems(array);
                            }
                        } else {
                            DialogJst.showError(PurchaseRecommendListActivity.this, data.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        DialogJst.showError(PurchaseRecommendListActivity.this, e, 4);
                    }
                    // Returning true marks the message as handled.
                    return true;
                }
            }));
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page is advanced before loading. onFailure steps it back if the request fails.
        suggestSearchModel.PageIndex++;
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh always restarts from page 1, and loadData then replaces the list instead of
        // appending to it.
        suggestSearchModel.PageIndex = 1;
        loadData();
    }

    @Override
    public void onSelectChanged(String skuQty, String purchaseQty, String totalPrice, boolean isSelectAll) {
        totalPriceTxt.setText(CurrencyUtil.getCurrencyFormat(totalPrice));
        opBtn.setText("生成采购单(" + purchaseQty + ")");
        totalQtyTxt.setText(skuQty);
        selectAllBtn.setImageResource(isSelectAll ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
    }
}
