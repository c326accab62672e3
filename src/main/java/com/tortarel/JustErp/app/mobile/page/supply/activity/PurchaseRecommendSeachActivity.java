/*
 * Lets the user edit a purchase-suggestion search model passed in through the intent, then returns
 * it to the caller. The model is the shared state. Each picker popup writes its choice into the
 * model, and the matching init method then redraws the summary text, the tag row and the
 * chosen-count badge. Shop, warehouse, label and exception choices are loaded from server calls on
 * first tap and cached in the bean lists, whose isChecked flags carry the selection. The supplier
 * list is fetched on every tap. Confirm checks the quantity range, copies the keyword and switch
 * into the model, builds readable condition strings, and finishes with result code 100.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.app.mobile.page.report.bean.TagBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.MenuBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseSuggestSearchModel;
import com.tortarel.JustErp.app.mobile.page.supply.bean.SupplierResponseBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.ValueTextBean;
import com.tortarel.JustErp.app.mobile.page.supply.view.SupplierNameSelectItemPopupView;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.dalreren.LabelTagPopupView;
import com.dalreren.ListPopupView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 采购建议条件设置
 */
public class PurchaseRecommendSeachActivity extends MobileBaseActivity implements View.OnClickListener{

    private View backBtn;
    private TextView titleTxt;
    private ImageView clearImg;
    private ImageView scanBtn;
    /**
     * Shows the '|' separated shop names held in the model.
     */
    private TextView mOrdersearch_select_shopname;
    /**
     * Start and end dates are written here and into the model only from the time selector
     * callbacks.
     */
    private TextView mOrdersearch_start_time;
    private TextView mOrdersearch_end_time;
    /**
     * Shows the '|' separated supplier names rebuilt in handlePopupWindow.
     */
    private TextView mOrdersearch_select_supplier_name;
    /**
     * Mirrors suggestSearchModel.isIgnorePurchasingQty. It is read back into the model only when
     * the user confirms.
     */
    private SwitchCompat switchPurchaseOnline;
    private Button mOrdersearch_reset;
    private Button mOrdersearch_sure;
    /**
     * The four tag layouts only display the current label and exception choices. Their adapters
     * are set non-checkable in initData.
     */
    private TagFlowLayout mTflIncludeLabel;
    private TagFlowLayout mTflExcludeLabel;
    private TagFlowLayout mTflIncludeException;
    private TagFlowLayout mTflExcludeException;
    /**
     * Keyword box. Its meaning follows the spinner position: 0 is the style number (i_id), 1 is
     * the item code (skuid), 2 is the item name (skuName).
     */
    private EditText searchEdit;
    private EditText minEdit;
    private EditText maxEdit;
    private Spinner mSpinner;
    /**
     * Shows the '|' separated warehouse names from suggestSearchModel.wmsName.
     */
    private TextView wmsText;

    /**
     * Placeholder texts. Each one is visible only while its tag layout is hidden, meaning that
     * category has nothing chosen.
     */
    private TextView mTvIncludeLabel;
    private TextView mTvExcludeLabel;
    private TextView mTvIncludeException;
    private TextView mTvExcludeException;

    /**
     * Count badges. They are filled by setHasChooseNum, which also turns them blue when the count
     * is above zero.
     */
    private TextView mTvShopChooseNum;
    private TextView mTvWarehouseChooseNum;
    private TextView mTvSupplierChooseNum;
    private TextView mTvIncludeLabelNum;
    private TextView mTvExcludeLabelNum;
    private TextView mTvIncludeExceptionNum;
    private TextView mTvExcludeExceptionNum;

    /**
     * The single search state. Popups, date pickers and confirm all write into it, it is returned
     * in the result intent, and reSetAll replaces it with a fresh instance.
     */
    private PurchaseSuggestSearchModel suggestSearchModel;
    private TimeSelector mTimeSelector1;
    private TimeSelector mTimeSelector2;
    private int mSourceType = 0;
    /**
     * Sent as the page number and page size of the GetSuppliersV2 request.
     */
    private int pageIndex = 1;
    private int pageSize = 9999;
    private ArrayList<String> condition = new ArrayList<>();

    private List<MenuBean> mShopData;
    /**
     * The latest supplier response. It is replaced on each supplier tap.
     */
    private List<SupplierResponseBean> mSupplierData;
    /**
     * Suppliers chosen so far. It stays null until a selection is restored from supplier_ids or
     * returned by the popup. While null, getSupplierList restores selection from the model ids
     * instead.
     */
    private HashSet<SupplierResponseBean> mSelectedSupplierSet;
    private ArrayAdapter<String> searchAdapter;

    /**
     * Hint text handed to both time selectors.
     */
    private String msg = "请选择时间";
    /**
     * Readable summary of the active filters. It is rebuilt by assembleConditionData just before
     * it is put into the result intent.
     */
    private ArrayList<String> selectConditionList = new ArrayList<>();
    /**
     * Display names of the chosen shops and suppliers. They are appended unchanged to the
     * condition summary.
     */
    private List<String> selectShopNameList = new ArrayList<>();
    private List<String> selectSupplierNameList = new ArrayList<>();

    /**
     * Adapters that draw the chosen label and exception names as tags.
     */
    private CommonTagFlowAdapter mIncludeAdapter;
    private CommonTagFlowAdapter mExcludeAdapter;
    private CommonTagFlowAdapter mIncludeExceptionAdapter;
    private CommonTagFlowAdapter mExcludeExceptionAdapter;

    /**
     * Popups are created on first use and reused afterwards so their checked state survives.
     * reSetAll nulls them so they are rebuilt from the reset lists.
     */
    private LabelTagPopupView mIncludePopupView;
    private LabelTagPopupView mExcludePopupView;
    private LabelTagPopupView mIncludeExceptionPopupView;
    private LabelTagPopupView mExcludeExceptionPopupView;

    /**
     * Shop and warehouse picker popups, cached the same way.
     */
    private ListPopupView mShopPopView;
    private ListPopupView mWmsPopView;

    /**
     * 商品的标签数据集合
     */
    private final List<CommonTagFlowBean> mIncludeList = new ArrayList<>();
    /**
     * Each list backs one popup. An empty list means its server data has not been loaded yet,
     * which is what onClick tests before showing the popup.
     */
    private final List<CommonTagFlowBean> mExcludeList = new ArrayList<>();
    private final List<CommonTagFlowBean> mIncludeExceptionList = new ArrayList<>();
    private final List<CommonTagFlowBean> mExcludeExceptionList = new ArrayList<>();
    /**
     * Shop beans carry the shop name with the shop_id as the tag.
     */
    private final List<CommonTagFlowBean> mShopList = new ArrayList<>();
    /**
     * Warehouse beans carry the text with the value as the tag. The tag is the id stored in
     * wms_co_id.
     */
    private final List<CommonTagFlowBean> mWmsList = new ArrayList<>();

    /**
     * Whole rows that open the matching picker when tapped.
     */
    private RelativeLayout mRlSelectShop;
    private RelativeLayout mRlSelectWarehouse;
    private RelativeLayout mRlSelectSupplier;
    private RelativeLayout mRlSelectIncludeLabel;
    private RelativeLayout mRlSelectExcludeLabel;
    private RelativeLayout mRlSelectIncludeException;
    private RelativeLayout mRlSelectExcludeException;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_pur_recomment_search);
        // initComponse runs first because it finds the views and reads the model the other steps
        // use. bindSuggestModelData runs after initData, so the spinner and tag adapters it fills
        // have been built when extras are present.
        initComponse();
        initData();
        setOnClickListener();
        bindSuggestModelData();
    }

    /**
     * Builds the search-type spinner and the four read-only tag adapters, then draws the shop and
     * warehouse summaries. Without intent extras it returns before any of this, leaving the
     * spinner and adapters unset.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // The list order sets the spinner positions that onClick and bindSuggestModelData map to
        // i_id, skuid and skuName. Reordering it would swap which model field a keyword lands in.
        final List<String> dataList = new ArrayList<>();//用来装载 要进行选择的 数据 用String类型来表示；
        dataList.add("商品款号");
        dataList.add("商品编码");
        dataList.add("商品名称");
        searchAdapter = new ArrayAdapter<>(this, R.layout.spinner_customer_item, dataList);
        searchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(searchAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Keeps the keyword hint in step with the chosen search type, prefixing the type's
                // label with the "please enter" text.
                searchEdit.setHint("请输入" + dataList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mIncludeAdapter = new CommonTagFlowAdapter(this, mTflIncludeLabel);
        mExcludeAdapter = new CommonTagFlowAdapter(this, mTflExcludeLabel);
        mIncludeExceptionAdapter = new CommonTagFlowAdapter(this, mTflIncludeException);
        mExcludeExceptionAdapter = new CommonTagFlowAdapter(this, mTflExcludeException);

        // Tags here are display only. Selection is changed through the popups, whose callbacks
        // rebuild these adapters.
        mIncludeAdapter.setCanCheck(false);
        mExcludeAdapter.setCanCheck(false);
        mIncludeExceptionAdapter.setCanCheck(false);
        mExcludeExceptionAdapter.setCanCheck(false);

        mTflIncludeLabel.setAdapter(mIncludeAdapter);
        mTflExcludeLabel.setAdapter(mExcludeAdapter);
        mTflIncludeException.setAdapter(mIncludeExceptionAdapter);
        mTflExcludeException.setAdapter(mExcludeExceptionAdapter);

        initShopLabel();
        initWmsLabel();
    }

    private void initComponse() {
        // The model may be absent, in which case this leaves it null. bindSuggestModelData then
        // replaces it with an empty one.
        suggestSearchModel = (PurchaseSuggestSearchModel) getIntent().getSerializableExtra("suggestSearchModel");

        clearImg = (ImageView) this.findViewById(R.id.top_right_btn2);
        backBtn = this.findViewById(R.id.top_back_btn);
        titleTxt = (TextView) this.findViewById(R.id.top_title);
        searchEdit = (EditText) this.findViewById(R.id.search_edit);
        minEdit = (EditText) this.findViewById(R.id.pur_select_min_edit);
        maxEdit = (EditText) this.findViewById(R.id.pur_select_max_edit);
        mSpinner = (Spinner) this.findViewById(R.id.search_type_spinner);
        titleTxt.setText("采购建议条件设置");
        clearImg.setImageResource(R.drawable.wholesale_more);
        scanBtn = (ImageView) this.findViewById(R.id.ordersearch_scan);
        mOrdersearch_select_shopname = (TextView) this.findViewById(R.id.reportform_search_select_shopname);
        mOrdersearch_select_supplier_name = (TextView) this.findViewById(R.id.reportform_search_select_supplier_name);
        mOrdersearch_start_time = (TextView) this.findViewById(R.id.reportform_search_start_time);
        mOrdersearch_end_time = (TextView) this.findViewById(R.id.reportform_search_end_time);
        switchPurchaseOnline = (SwitchCompat) this.findViewById(R.id.isPurchaseOnline);
        mOrdersearch_reset = (Button) this.findViewById(R.id.reportform_search_reset);
        mOrdersearch_sure = (Button) this.findViewById(R.id.reportform_search_sure);
        mTflIncludeLabel = findViewById(R.id.tfl_include_label);
        mTflExcludeLabel = findViewById(R.id.tfl_exclude_label);
        mTflIncludeException = findViewById(R.id.tfl_include_exception);
        mTflExcludeException = findViewById(R.id.tfl_exclude_exception);
        mTvIncludeLabel = findViewById(R.id.tv_include_label);
        mTvExcludeLabel = findViewById(R.id.tv_exclude_label);
        mTvIncludeException = findViewById(R.id.tv_include_exception);
        mTvExcludeException = findViewById(R.id.tv_exclude_exception);
        mTvShopChooseNum = findViewById(R.id.tv_shop_choose_num);
        mTvWarehouseChooseNum = findViewById(R.id.tv_warehouse_choose_num);
        mTvSupplierChooseNum = findViewById(R.id.tv_supplier_choose_num);
        mTvIncludeLabelNum = findViewById(R.id.tv_include_label_num);
        mTvExcludeLabelNum = findViewById(R.id.tv_exclude_label_num);
        mTvIncludeExceptionNum = findViewById(R.id.tv_include_exception_num);
        mTvExcludeExceptionNum = findViewById(R.id.tv_exclude_exception_num);
        wmsText = (TextView) this.findViewById(R.id.tv_wms);

        mRlSelectShop = findViewById(R.id.rl_select_shop);
        mRlSelectWarehouse = findViewById(R.id.rl_select_warehouse);
        mRlSelectSupplier = findViewById(R.id.rl_select_supplier);
        mRlSelectIncludeLabel = findViewById(R.id.rl_select_include_label);
        mRlSelectExcludeLabel = findViewById(R.id.rl_select_exclude_label);
        mRlSelectIncludeException = findViewById(R.id.rl_select_include_exception);
        mRlSelectExcludeException = findViewById(R.id.rl_select_exclude_exception);

        // Both quantity boxes get the shared inventory-quantity input setup from ViewUtil.
        ViewUtil.addInventoryQtyEditConfig(minEdit);
        ViewUtil.addInventoryQtyEditConfig(maxEdit);
    }

    /**
     * 将搜索条件实体数据绑定到界面
     */
    private void bindSuggestModelData(){
        // A missing model becomes a blank one so the field reads below and every later callback
        // have an object to write into.
        if (suggestSearchModel == null) {
            suggestSearchModel = new PurchaseSuggestSearchModel();
        }

        int selectShopNum = 0;
        int selectSupplierNum = 0;
        int selectWarehouseNum = 0;
        // Restores the keyword by priority: skuName first, then skuid, then i_id. For example,
        // empty skuName with skuid "A1" selects position 1 and shows "A1". When all are empty,
        // position 0 is chosen with i_id as the text.
        if (!StringUtil.isEmpty(suggestSearchModel.skuName)) {
            mSpinner.setSelection(2);
            searchEdit.setText(suggestSearchModel.skuName);
        } else if (!StringUtil.isEmpty(suggestSearchModel.skuid)) {
            mSpinner.setSelection(1);
            searchEdit.setText(suggestSearchModel.skuid);
        } else {
            mSpinner.setSelection(0);
            searchEdit.setText(suggestSearchModel.i_id);
        }

        mOrdersearch_select_shopname.setText(suggestSearchModel.shopNames);
        mOrdersearch_select_supplier_name.setText(suggestSearchModel.supplierNames);

        mOrdersearch_start_time.setText(suggestSearchModel.begin_date);
        mOrdersearch_end_time.setText(suggestSearchModel.end_date);

        minEdit.setText(suggestSearchModel.minQty);
        maxEdit.setText(suggestSearchModel.maxQty);

        mOrdersearch_select_shopname.setHint("暂未选择店铺");
        mOrdersearch_select_supplier_name.setHint("暂未选择供应商");

        // The shop count is the number of '|' separated names. For "S1|S2" the split gives 2, and
        // both names are added to selectShopNameList for the summary.
        if (!StringUtil.isEmpty(suggestSearchModel.shopNames)) {
            String[] split = suggestSearchModel.shopNames.split("\\|");
            for (String s : split) {
                selectShopNameList.add(s);
            }
            selectShopNum = split.length;
        }
        setHasChooseNum(mTvShopChooseNum, selectShopNum);

        // Same parsing for supplier names, which feeds the supplier badge and
        // selectSupplierNameList.
        if (!StringUtil.isEmpty(suggestSearchModel.supplierNames)) {
            String[] split = suggestSearchModel.supplierNames.split("\\|");
            for (String s : split) {
                selectSupplierNameList.add(s);
            }
            selectSupplierNum = split.length;
        }
        setHasChooseNum(mTvSupplierChooseNum, selectSupplierNum);

        wmsText.setText(suggestSearchModel.wmsName);
        // The warehouse count comes from splitting wmsName on '|'. An empty name gives 0.
        if (!StringUtil.isEmpty(suggestSearchModel.wmsName)) {
            selectWarehouseNum = suggestSearchModel.wmsName.split("\\|").length;
        }
        setHasChooseNum(mTvWarehouseChooseNum, selectWarehouseNum);

        switchPurchaseOnline.setChecked(suggestSearchModel.isIgnorePurchasingQty);

        // Redraws the label and exception tag rows from the model's comma-separated strings.
        initLabelData();
        initIncludeExceptionData();
        initExcludeExceptionData();
    }

    /**
     * Routes every tappable view to onClick, which dispatches on the view id.
     */
    public void setOnClickListener() {
        backBtn.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        mOrdersearch_start_time.setOnClickListener(this);
        mOrdersearch_end_time.setOnClickListener(this);
        mOrdersearch_reset.setOnClickListener(this);
        mOrdersearch_sure.setOnClickListener(this);
        mRlSelectShop.setOnClickListener(this);
        mRlSelectWarehouse.setOnClickListener(this);
        mRlSelectSupplier.setOnClickListener(this);
        mRlSelectIncludeLabel.setOnClickListener(this);
        mRlSelectExcludeLabel.setOnClickListener(this);
        mRlSelectIncludeException.setOnClickListener(this);
        mRlSelectExcludeException.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back_btn) {
            this.finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (id == R.id.rl_select_shop) {
            // The shop list is requested only while it is still empty. After that, the cached
            // beans and their checked flags are reused.
            if(CommonUtil.isEmptyList(mShopList)) {
                getShopList();
            } else {
                showShopPop();
            }
        } else if (id == R.id.rl_select_supplier) {
            // Suppliers are requested on every tap. Earlier choices carry over through
            // mSelectedSupplierSet.
            getSupplierList();
        } else if (id == R.id.reportform_search_start_time) {
            // A new selector is built on each tap. A blank result is ignored, so dismissing it
            // keeps the previous date.
            mTimeSelector1 = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (!StringUtil.isEmpty(time)) {
                        mOrdersearch_start_time.setText(time);
                        suggestSearchModel.begin_date = time;
                    }
                }
            }, msg);
            mTimeSelector1.setMode(TimeSelector.MODE.YMDHM);
            mTimeSelector1.setIsLoop(true);
            mTimeSelector1.show(suggestSearchModel.begin_date);
        } else if (id == R.id.reportform_search_end_time) {
            mTimeSelector2 = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (!StringUtil.isEmpty(time)) {
                        mOrdersearch_end_time.setText(time);
                        suggestSearchModel.end_date = time;
                    }
                }
            }, msg);
            mTimeSelector2.setMode(TimeSelector.MODE.YMDHM);
            mTimeSelector2.setIsLoop(true);
            mTimeSelector2.show(suggestSearchModel.end_date);
        } else if (id == R.id.reportform_search_reset) {//重置操作
            // Asks for confirmation first. reSetAll runs from the dialog's handler.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    reSetAll();
                }
            });
        } else if (id == R.id.ordersearch_scan) { //扫一扫操作
            // Opens the scanner with request code 7. onActivityResult puts the scanned text into
            // the keyword box.
            RouterUtil.gotoZxing(mBaseActivity, 7);
        } else if (id == R.id.reportform_search_sure) {//搜索操作
            Intent intent = new Intent();
            // A blank minimum is taken as "0". The maximum is accepted when blank or not smaller
            // than the minimum. For example, min "5" with max "3" shows a toast and stays on the
            // page, while min blank with max "3" stores "0" and "3".
            String minQty = minEdit.getText().toString();
            if (StringUtil.isEmpty(minQty)) {
                minQty = "0";
            }

            suggestSearchModel.minQty = minQty;
            String maxQty = maxEdit.getText().toString();
            if (StringUtil.isEmpty(maxQty) || !DecimalUtil.smallerThan(maxQty, minQty)) {
                suggestSearchModel.maxQty = maxQty;
            } else {
                showToast("最大采购数不能小于最小采购数");
                return;
            }
            String searchValue = searchEdit.getText().toString();
            int i = mSpinner.getSelectedItemPosition();

            // All three keyword fields are cleared so that only the one matching the current
            // spinner position carries the text.
            suggestSearchModel.skuid = "";
            suggestSearchModel.i_id = "";
            suggestSearchModel.skuName = "";

            if (i == 0) {//商品款号
                suggestSearchModel.i_id = searchValue;
            } else if (i == 1) {//商品编码
                suggestSearchModel.skuid = searchValue;
            } else if (i == 2) {//商品名称
                suggestSearchModel.skuName = searchValue;
            }

            // The switch is read here rather than on toggle, so the model only reflects it after
            // confirm.
            suggestSearchModel.isIgnorePurchasingQty = switchPurchaseOnline.isChecked();
            // The summary is built after the model is final, because it reads the dates, labels,
            // exceptions and switch flag from the model.
            assembleConditionData();

            intent.putStringArrayListExtra("selectConditionList", selectConditionList);
            intent.putExtra("suggestSearchModel", suggestSearchModel);
            // Returns result code 100 with the condition list and the updated model.
            setResult(100, intent);
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (id == R.id.rl_select_warehouse) {
            if(CommonUtil.isEmptyList(mWmsList)) {
                getWmsList();
            } else{
                showWmsPop();
            }
        } else if (id == R.id.rl_select_include_label) {
            // One GetOrderLabels call fills both the include and exclude lists. The argument only
            // picks which popup opens afterwards.
            if (mIncludeList.size() == 0) {
                getOrderLabels(0);
            } else {
                showIncludePop();
            }
        } else if (id == R.id.rl_select_exclude_label) {
            if (mExcludeList.size() == 0) {
                getOrderLabels(1);
            } else {
                showExcludePop();
            }
        } else if (id == R.id.rl_select_include_exception) {
            // Exceptions follow the same pattern: one load fills both lists, and 0 or 1 picks the
            // popup.
            if (mIncludeExceptionList.size() == 0) {
                getOrderExceptions(0);
            } else {
                showIncludeExceptionPop();
            }
        } else if (id == R.id.rl_select_exclude_exception) {
            if (mExcludeExceptionList.size() == 0) {
                getOrderExceptions(1);
            } else {
                showExcludeExceptionPop();
            }
        }
    }

    /**
     * Rebuilds selectConditionList in a fixed order: warehouse names, date range, keyword,
     * quantity range, shop names, supplier names, included and excluded labels, included and
     * excluded exceptions, then the ignore-in-transit flag. Each entry is added only when its
     * value is non-empty.
     */
    private void assembleConditionData() {
        selectConditionList.clear();
        String dateCondition = "";
        String searchTypeCondition = "";
        String skuCountCondition = "";
        // Both dates give "begin - end". A single date gets an after or before suffix.
        if (!StringUtil.isEmpty(suggestSearchModel.begin_date) && !StringUtil.isEmpty(suggestSearchModel.end_date)) {
            dateCondition = suggestSearchModel.begin_date + " - " + suggestSearchModel.end_date;
        } else if (!StringUtil.isEmpty(suggestSearchModel.begin_date)) {
            dateCondition = suggestSearchModel.begin_date + "之后";
        } else if (!StringUtil.isEmpty(suggestSearchModel.end_date)) {
            dateCondition = suggestSearchModel.end_date + "之前";
        }
        if (!StringUtil.isEmpty(suggestSearchModel.wmsName)) {
            // Each '|' separated warehouse name becomes its own summary entry.
            String[] split = suggestSearchModel.wmsName.split("\\|");
            List<String> list = Arrays.asList(split);
            selectConditionList.addAll(list);
        }
        // The keyword comes from the edit box and spinner position, not from the model, and is
        // prefixed with the matching type label.
        String searchValue = searchEdit.getText().toString();
        if (!StringUtil.isEmpty(searchValue)) {
            int i = mSpinner.getSelectedItemPosition();
            if (i == 0) {
                searchTypeCondition = "商品款号：" + searchValue;
            } else if (i == 1) {
                searchTypeCondition = "商品编码：" + searchValue;
            } else if(i == 2){
                searchTypeCondition = "商品名称：" + searchValue;
            }
        }
        String minQty = minEdit.getText().toString();
        String maxQty = maxEdit.getText().toString();

        // Uses the raw box text, not the "0" default stored in the model. Min "2" with max "10"
        // gives the range "2-10", max "10" alone gives "0-10", and min "2" alone gives a
        // minimum-only entry.
        if (!StringUtil.isEmpty(maxQty) && !StringUtil.isEmpty(minQty)) {
           skuCountCondition = "采购数：" + minQty + "-" + maxQty;
        } else if (!StringUtil.isEmpty(maxQty)) {
            skuCountCondition = "采购数：" + 0 + "-" + maxQty;
        } else if (!StringUtil.isEmpty(minQty)) {
           skuCountCondition = "最小采购数：" + minQty;
        }

        if (!StringUtil.isEmpty(dateCondition)) {
            selectConditionList.add(dateCondition);
        }
        if (!StringUtil.isEmpty(searchTypeCondition)) {
            selectConditionList.add(searchTypeCondition);
        }
        if (!StringUtil.isEmpty(skuCountCondition)) {
            selectConditionList.add(skuCountCondition);
        }
        selectConditionList.addAll(selectShopNameList);
        selectConditionList.addAll(selectSupplierNameList);

        if (StringUtil.isNotEmpty(suggestSearchModel.labels)) {
            selectConditionList.add("包含标签：" + suggestSearchModel.labels);
        }

        if (StringUtil.isNotEmpty(suggestSearchModel.nolabels)) {
            selectConditionList.add("排除标签：" + suggestSearchModel.nolabels);
        }

        if (!StringUtil.isEmpty(suggestSearchModel.question_type)) {
            selectConditionList.add("包含异常：" + suggestSearchModel.question_type);
        }
        if (!StringUtil.isEmpty(suggestSearchModel.no_question_type)) {
            selectConditionList.add("排除异常：" + suggestSearchModel.no_question_type);
        }

        if (suggestSearchModel.isIgnorePurchasingQty) {
            selectConditionList.add("忽略采购在途数");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 7, the scanner, is handled. Its "text" extra replaces the keyword
        // whenever data is present.
        switch (requestCode) {
            case 7:
                if (null != data) {
                    String scanResult = data.getStringExtra("text");
                    searchEdit.setText(scanResult);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads shops with a single true parameter, then builds one bean per shop and opens the popup.
     */
    private void getShopList() {
        List<Object> params = new LinkedList<>();
        params.add(true);
        JustRequestUtil.post(this, "/mobile/service/shop/shop.aspx", "GetShopList", params, new RequestCallBack<List<AllOrderInfoSearchShopInfo>>() {
            @Override
            public void onSuccess(List<AllOrderInfoSearchShopInfo> shopInfoList, String message) {
                if(CommonUtil.isEmptyList(shopInfoList)) {
                    showToast("暂无店铺");
                }
                for (AllOrderInfoSearchShopInfo info : shopInfoList) {
                    // The tag is the shop id as a string. It is compared with the model's shop_ids
                    // to restore checked state, stopping at the first match.
                    CommonTagFlowBean bean = new CommonTagFlowBean(info.shop_name, String.valueOf(info.shop_id), false);
                    if (!CommonUtil.isEmptyList(suggestSearchModel.shop_ids)) {
                        for (String shop_id : suggestSearchModel.shop_ids) {
                            if (bean.tag.equals(shop_id)) {
                                bean.isChecked = true;
                                break;
                            }
                        }
                    }
                    mShopList.add(bean);
                }
                showShopPop();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // A failed request only shows the "no shops" toast and leaves mShopList empty, so
                // the next tap tries again.
                showToast("暂无店铺");
            }
        });
    }

    /**
     * Creates the shop popup once over mShopList and reuses it on later taps.
     */
    private void showShopPop() {
        if (mShopPopView == null) {
            mShopPopView = new ListPopupView(this, mShopList, "选择店铺", false);
            mShopPopView.setOnItemSelectedListener(new ListPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectList) {
                    // Replaces the whole shop selection. shop_ids, shopNames and
                    // selectShopNameList are rebuilt from selectList in the same order.
                    if (suggestSearchModel.shop_ids == null) {
                        suggestSearchModel.shop_ids = new ArrayList<>();
                    } else {
                        suggestSearchModel.shop_ids.clear();
                    }
                    suggestSearchModel.shopNames = "";
                    selectShopNameList.clear();
                    for (CommonTagFlowBean bean : selectList) {
                        suggestSearchModel.shop_ids.add(bean.tag);
                        suggestSearchModel.shopNames += bean.mName + "|";
                        selectShopNameList.add(bean.mName);
                    }
                    // Trims the trailing separator. Choosing A (id 1) and B (id 2) gives shop_ids
                    // ["1","2"] and shopNames "A|B". An empty choice leaves "".
                    if (suggestSearchModel.shopNames.endsWith("|")) {
                        suggestSearchModel.shopNames = suggestSearchModel.shopNames.substring(0, suggestSearchModel.shopNames.length() - 1);
                    }
                    initShopLabel();
                }
            });
        }
        mShopPopView.show();
    }

    private void getOrderLabels(final int type) {
        JustRequestUtil.post(this, "/mobile/service/base/common.aspx", "GetOrderLabels", new LinkedList<>(), new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String message) {
                // The result arrives as a JSON string and is parsed into TagBean entries. An empty
                // or missing list returns without opening any popup, so the lists stay empty and
                // the next tap reloads.
                String jResponse = (String) result;
                ArrayList<TagBean> tagBeans = (ArrayList<TagBean>) JSON.parseArray(jResponse, TagBean.class);
                if (CommonUtil.isEmptyList(tagBeans)) {
                    return;
                }
                // Current selections are split on commas and matched to tag names ignoring case.
                // For example, labels "vip" checks a tag named "VIP".
                String[] includeLabels = suggestSearchModel.labels.split(",");
                String[] excludeLabels = suggestSearchModel.nolabels.split(",");
                for (TagBean tagBean : tagBeans) {
                    // Include and exclude each get their own bean per tag, so checking a tag in
                    // one popup does not check it in the other.
                    CommonTagFlowBean bean = new CommonTagFlowBean(tagBean.name, false);
                    bean.imageUrl = tagBean.icon;
                    for (String labels : includeLabels) {
                        if (labels.equalsIgnoreCase(tagBean.name)) {
                            bean.isChecked = true;
                        }
                    }
                    mIncludeList.add(bean);

                    CommonTagFlowBean excludeLabel = new CommonTagFlowBean(tagBean.name, false);
                    excludeLabel.imageUrl = tagBean.icon;
                    for (String labels : excludeLabels) {
                        if (labels.equalsIgnoreCase(tagBean.name)) {
                            excludeLabel.isChecked = true;
                        }
                    }
                    mExcludeList.add(excludeLabel);
                }
                if (type == 0) {
                    showIncludePop();
                } else {
                    showExcludePop();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.showError(PurchaseRecommendSeachActivity.this, errMsg, 4);
            }
        });
    }

     private void showIncludePop() {
        if (mIncludePopupView == null) {
            mIncludePopupView = new LabelTagPopupView(this, mIncludeList, "选择包含标记|多标签");
            mIncludePopupView.setOnItemSelectedListener(new LabelTagPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectList, String value) {
                    // Rebuilds labels as a comma-joined list of the checked names. If nothing is
                    // checked, labels stays "" and initLabelData shows the placeholder.
                    suggestSearchModel.labels = "";
                    if (selectList.size() > 0) {
                        for (CommonTagFlowBean bean : selectList) {
                            if (bean.isChecked) {
                                suggestSearchModel.labels += bean.mName + ",";
                            }
                        }
                        // Drops the trailing comma. Checking A and B gives "A,B".
                        if (suggestSearchModel.labels.endsWith(",")) {
                            suggestSearchModel.labels = suggestSearchModel.labels.substring(0, suggestSearchModel.labels.length() - 1);
                        }
                    }
                    initLabelData();
                }
            });
        }
        mIncludePopupView.show();
    }

    private void showExcludePop() {
        if (mExcludePopupView == null) {
            mExcludePopupView = new LabelTagPopupView(this, mExcludeList, "选择排除标记|多标签");
            mExcludePopupView.setOnItemSelectedListener(new LabelTagPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectList, String value) {
                    // Same rebuild for excluded labels into nolabels, followed by the same tag
                    // redraw.
                    suggestSearchModel.nolabels = "";
                    if (selectList.size() > 0) {
                        for (CommonTagFlowBean bean : selectList) {
                            if (bean.isChecked) {
                                suggestSearchModel.nolabels += bean.mName + ",";
                            }
                        }
                        if (suggestSearchModel.nolabels.endsWith(",")) {
                            suggestSearchModel.nolabels = suggestSearchModel.nolabels.substring(0, suggestSearchModel.nolabels.length() - 1);
                        }
                    }
                    initLabelData();
                }
            });
        }
        mExcludePopupView.show();
    }

    private void getOrderExceptions(final int type) {

        // Loads the exception type names as plain strings, with no request parameters.
        JustRequestUtil.post(this, "/mobile/service/order/order.aspx", "LoadUserQuestionType", new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> result, String message) {
                if (CommonUtil.isEmptyList(result)) {
                    return;
                }
                // 初始化弹窗数据
                String[] question_type = suggestSearchModel.question_type.split(",");
                String[] no_question_type = suggestSearchModel.no_question_type.split(",");
                for (String tagBean : result) {
                    CommonTagFlowBean bean = new CommonTagFlowBean(tagBean, false);
                    for (String question : question_type) {
                        if (question.equalsIgnoreCase(tagBean)) {
                            bean.isChecked = true;
                        }
                    }
                    mIncludeExceptionList.add(bean);

                    CommonTagFlowBean Excludebean = new CommonTagFlowBean(tagBean, false);
                    for (String question : no_question_type) {
                        if (question.equalsIgnoreCase(tagBean)) {
                            Excludebean.isChecked = true;
                        }
                    }
                    mExcludeExceptionList.add(Excludebean);
                }
                if (type == 0) {
                    showIncludeExceptionPop();
                } else {
                    showExcludeExceptionPop();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Failures show the server message through DialogJst.showError and leave both
                // lists empty.
                DialogJst.showError(PurchaseRecommendSeachActivity.this, errMsg, 1);
            }
        });
    }

    private void showIncludeExceptionPop() {
        if (mIncludeExceptionPopupView == null) {
            mIncludeExceptionPopupView = new LabelTagPopupView(this, mIncludeExceptionList, "选择包含订单异常状态");
            mIncludeExceptionPopupView.setOnItemSelectedListener(new LabelTagPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectList, String value) {
                    // question_type becomes the comma-joined checked names. For example, checking
                    // X and Y gives "X,Y".
                    suggestSearchModel.question_type = "";
                    if (selectList.size() > 0) {
                        for (CommonTagFlowBean bean : selectList) {
                            if (bean.isChecked) {
                                suggestSearchModel.question_type += bean.mName + ",";
                            }
                        }
                        if (suggestSearchModel.question_type.endsWith(",")) {
                            suggestSearchModel.question_type = suggestSearchModel.question_type.substring(0, suggestSearchModel.question_type.length() - 1);
                        }
                    }
                    initIncludeExceptionData();
                }
            });
        }
        mIncludeExceptionPopupView.show();
    }

    private void showExcludeExceptionPop() {
        if (mExcludeExceptionPopupView == null) {
            mExcludeExceptionPopupView = new LabelTagPopupView(this, mExcludeExceptionList, "选择排除订单异常状态");
            mExcludeExceptionPopupView.setOnItemSelectedListener(new LabelTagPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectList, String value) {
                    // Same rebuild for excluded exceptions into no_question_type.
                    suggestSearchModel.no_question_type = "";
                    if (selectList.size() > 0) {
                        for (CommonTagFlowBean bean : selectList) {
                            if (bean.isChecked) {
                                suggestSearchModel.no_question_type += bean.mName + ",";
                            }
                        }
                        if (suggestSearchModel.no_question_type.endsWith(",")) {
                            suggestSearchModel.no_question_type = suggestSearchModel.no_question_type.substring(0, suggestSearchModel.no_question_type.length() - 1);
                        }
                    }
                    initExcludeExceptionData();
                }
            });
        }
        mExcludeExceptionPopupView.show();
    }

    private void getSupplierList() {
        // Request parameters in order: two empty strings, page index 1, page size 9999, and false.
        List<Object> params = new LinkedList<Object>();
        params.add("");
        params.add("");
        params.add(pageIndex);
        params.add(pageSize);
        params.add(false);
        JustRequestUtil.post(this, "/mobile/service/scm/supplier.aspx", "GetSuppliersV2", params, new RequestCallBack<ArrayList<SupplierResponseBean>>() {
            @Override
            public void onSuccess(ArrayList<SupplierResponseBean> response, String message) {

                mSupplierData = response;
                HashSet<SupplierResponseBean> selectedSet = null;
                for (SupplierResponseBean bean : mSupplierData) {
                    // Once a selection set exists, each fetched bean is marked by membership in
                    // that set. Membership relies on SupplierResponseBean's equals and hashCode.
                    if (mSelectedSupplierSet != null) {
                        bean.isSelected = mSelectedSupplierSet.contains(bean);
                    } else {
                        //首次加载时按已选的supplier_id恢复选中状态
                        if (!CommonUtil.isEmptyList(suggestSearchModel.supplier_ids) && suggestSearchModel.supplier_ids.contains(String.valueOf(bean.supplier_id))) {
                            bean.isSelected = true;
                            if (selectedSet == null) {
                               selectedSet = new HashSet<>();
                            }
                            selectedSet.add(bean);
                        }
                    }
                }
                // The set is created only if something matched. With no match it stays null, and
                // the next fetch tries the id restore again.
                if (mSelectedSupplierSet == null && selectedSet != null) {
                    mSelectedSupplierSet = new HashSet<>(selectedSet);
                }

                // The popup is given the fresh list and the current selection set. Chosen
                // suppliers return through handlePopupWindow.
                SupplierNameSelectItemPopupView popupView = new SupplierNameSelectItemPopupView(PurchaseRecommendSeachActivity.this, "选择供应商", mSupplierData);
                popupView.setSupplierIdArray(mSelectedSupplierSet);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.showError(PurchaseRecommendSeachActivity.this, errMsg, 4);
            }

        });
    }

    /**
     * 由弹窗回调过来
     *
     * @param selectedSet 选中的供应商
     */
    public void handlePopupWindow(HashSet<SupplierResponseBean> selectedSet) {
        //用于再次弹窗时需要继续选中复选框
        mSelectedSupplierSet = selectedSet;
        // Rebuilds supplier_ids, the name list and the '|' joined names from the returned set.
        // Iteration follows HashSet order, so for {X, Y} the text may read "X|Y" or "Y|X". If any
        // step throws, the name field shows the not-selected hint instead.
        try {
            suggestSearchModel.supplier_ids.clear();
            selectSupplierNameList.clear();
            StringBuilder builder = new StringBuilder();
            for (SupplierResponseBean supplierBean : selectedSet) {
                builder.append(supplierBean.name).append("|");
                selectSupplierNameList.add(supplierBean.name);
                suggestSearchModel.supplier_ids.add(String.valueOf(supplierBean.supplier_id));
            }
            // Drops the trailing '|'. An empty set yields "" and a count of 0.
            String selectSupplierList = builder.toString().endsWith("|") ? builder.substring(0, builder.length() - 1) : builder.toString();
            suggestSearchModel.supplierNames = selectSupplierList;
            mOrdersearch_select_supplier_name.setText(suggestSearchModel.supplierNames);
            setHasChooseNum(mTvSupplierChooseNum, selectedSet.size());
        } catch (Exception e) {
            mOrdersearch_select_supplier_name.setText("暂未选择供应商");
        }
    }

    private void reSetAll() {

        // Starts from a fresh model. bindSuggestModelData then redraws every field from its empty
        // values.
        condition.clear();

        suggestSearchModel = new PurchaseSuggestSearchModel();

        switchPurchaseOnline.setChecked(false);
        bindSuggestModelData();

        // Cleared after binding so the previous shop and supplier names drop out of the next
        // summary.
        selectShopNameList.clear();
        selectSupplierNameList.clear();
        // The init methods only replace adapter data when a string is non-empty, so the old tags
        // are cleared here explicitly.
        mIncludeAdapter.getData().clear();
        mIncludeAdapter.notifyDataChanged();

        mExcludeAdapter.getData().clear();
        mExcludeAdapter.notifyDataChanged();

        mIncludeExceptionAdapter.getData().clear();
        mIncludeExceptionAdapter.notifyDataChanged();

        mExcludeExceptionAdapter.getData().clear();
        mExcludeExceptionAdapter.notifyDataChanged();

        // The cached lists are kept to avoid reloading, but every checked flag is cleared so
        // rebuilt popups start with nothing selected.
        for (CommonTagFlowBean bean : mIncludeList) {
            bean.isChecked = false;
        }
        for (CommonTagFlowBean bean : mExcludeList) {
            bean.isChecked = false;
        }
        for (CommonTagFlowBean bean : mIncludeExceptionList) {
            bean.isChecked = false;
        }
        for (CommonTagFlowBean bean : mExcludeExceptionList) {
            bean.isChecked = false;
        }
        for (CommonTagFlowBean bean : mShopList) {
            bean.isChecked = false;
        }
        for (CommonTagFlowBean bean : mWmsList) {
            bean.isChecked = false;
        }

        // Dropping the popups forces them to be recreated over the unchecked lists on the next
        // tap.
        mIncludePopupView = null;
        mExcludePopupView = null;
        mIncludeExceptionPopupView = null;
        mExcludeExceptionPopupView = null;
        mShopPopView = null;
        mWmsPopView = null;

        initShopLabel();
        initWmsLabel();
        initLabelData();
        initIncludeExceptionData();
        initExcludeExceptionData();
    }

    /**
     * Shows the shop names and a count of their '|' separated parts. For example, "A|B|C" gives 3,
     * and an empty string clears the text and shows 0.
     */
    private void initShopLabel() {
        if (!StringUtil.isEmpty(suggestSearchModel.shopNames)) {
            mOrdersearch_select_shopname.setText(suggestSearchModel.shopNames);
            setHasChooseNum(mTvShopChooseNum, suggestSearchModel.shopNames.split("\\|").length);
        } else {
            mOrdersearch_select_shopname.setText("");
            setHasChooseNum(mTvShopChooseNum, 0);
        }
    }

    /**
     * Shows the warehouse names with a count from splitting on '|'. Empty gives 0.
     */
    private void initWmsLabel() {
        wmsText.setText(suggestSearchModel.wmsName);
        setHasChooseNum(mTvWarehouseChooseNum, StringUtil.isEmpty(suggestSearchModel.wmsName) ? 0 : suggestSearchModel.wmsName.split("\\|").length);
    }

    /**
     * For each of labels and nolabels, an empty string shows the placeholder, hides the tag row
     * and sets the count to 0. Otherwise it splits on commas and shows one checked tag per name.
     * For example, "A,B" gives two tags and a count of 2.
     */
    private void initLabelData() {
        if (StringUtil.isEmpty(suggestSearchModel.labels)) {
            mTvIncludeLabel.setVisibility(View.VISIBLE);
            mTflIncludeLabel.setVisibility(View.GONE);
            setHasChooseNum(mTvIncludeLabelNum, 0);
        } else {
            mTvIncludeLabel.setVisibility(View.GONE);
            mTflIncludeLabel.setVisibility(View.VISIBLE);
            String[] include = suggestSearchModel.labels.split(",");
            setHasChooseNum(mTvIncludeLabelNum, include.length);

            List<CommonTagFlowBean> tabList = new ArrayList<>();
            for (String mName : include) {
                CommonTagFlowBean mTabBean = new CommonTagFlowBean(mName, true);
                tabList.add(mTabBean);
            }
            if (mIncludeAdapter != null) {
                mIncludeAdapter.setDate(tabList);
            }
            if (mIncludeAdapter != null) {
                mIncludeAdapter.notifyDataChanged();
            }
        }
        if (StringUtil.isEmpty(suggestSearchModel.nolabels)) {
            mTvExcludeLabel.setVisibility(View.VISIBLE);
            mTflExcludeLabel.setVisibility(View.GONE);
            setHasChooseNum(mTvExcludeLabelNum, 0);
        } else {
            mTvExcludeLabel.setVisibility(View.GONE);
            mTflExcludeLabel.setVisibility(View.VISIBLE);
            String[] exclude = suggestSearchModel.nolabels.split(",");
            setHasChooseNum(mTvExcludeLabelNum, exclude.length);
            List<CommonTagFlowBean> tabList = new ArrayList<>();
            for (String mName : exclude) {
                CommonTagFlowBean mTabBean = new CommonTagFlowBean(mName, true);
                tabList.add(mTabBean);
            }
            if (mExcludeAdapter != null) {
                mExcludeAdapter.setDate(tabList);
            }
            if (mExcludeAdapter != null) {
                mExcludeAdapter.notifyDataChanged();
            }
        }
    }

    /**
     * Same display logic for included exceptions from question_type. It calls its adapter
     * directly, so it relies on initData having created it.
     */
    private void initIncludeExceptionData() {
        if (StringUtil.isEmpty(suggestSearchModel.question_type)) {
            mTvIncludeException.setVisibility(View.VISIBLE);
            mTflIncludeException.setVisibility(View.GONE);
            setHasChooseNum(mTvIncludeExceptionNum, 0);
        } else {
            mTvIncludeException.setVisibility(View.GONE);
            mTflIncludeException.setVisibility(View.VISIBLE);
            String[] include = suggestSearchModel.question_type.split(",");
            setHasChooseNum(mTvIncludeExceptionNum, include.length);

            List<CommonTagFlowBean> tabList = new ArrayList<>();
            for (String mName : include) {
                CommonTagFlowBean mTabBean = new CommonTagFlowBean(mName, true);
                tabList.add(mTabBean);
            }
            mIncludeExceptionAdapter.setDate(tabList);
            mIncludeExceptionAdapter.notifyDataChanged();
        }
    }

    /**
     * Same display logic for excluded exceptions from no_question_type.
     */
    private void initExcludeExceptionData() {
        if (StringUtil.isEmpty(suggestSearchModel.no_question_type)) {
            mTvExcludeException.setVisibility(View.VISIBLE);
            mTflExcludeException.setVisibility(View.GONE);
            setHasChooseNum(mTvExcludeExceptionNum, 0);
        } else {
            mTvExcludeException.setVisibility(View.GONE);
            mTflExcludeException.setVisibility(View.VISIBLE);
            String[] exclude = suggestSearchModel.no_question_type.split(",");
            setHasChooseNum(mTvExcludeExceptionNum, exclude.length);
            List<CommonTagFlowBean> tabList = new ArrayList<>();
            for (String mName : exclude) {
                CommonTagFlowBean mTabBean = new CommonTagFlowBean(mName, true);
                tabList.add(mTabBean);
            }
            mExcludeExceptionAdapter.setDate(tabList);
            mExcludeExceptionAdapter.notifyDataChanged();
        }
    }

    protected void getWmsList() {
        JustRequestUtil.post(this, "/mobile/service/scm/sales.aspx", "GetWmsList", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                // Expects the warehouses under a "data" array of value/text pairs. A response
                // without that key leaves the list empty and shows no popup.
                if (result.containsKey("data")) {
                    List<ValueTextBean> list = JSONObject.parseArray(result.getString("data"), ValueTextBean.class);
                    // wms_co_id holds comma-separated ids. Each one is compared with a warehouse
                    // value to restore its checked flag.
                    String[] ids = null;
                    if (!StringUtil.isEmpty(suggestSearchModel.wms_co_id)) {
                        ids = suggestSearchModel.wms_co_id.split(",");
                    }
                    for (ValueTextBean valueTextBean : list) {
                        CommonTagFlowBean mTabBean = new CommonTagFlowBean(valueTextBean.text, valueTextBean.value, false);
                        if (ids != null) {
                            for (String id : ids) {
                                if (TextUtils.equals(id, mTabBean.tag)) {
                                    mTabBean.isChecked = true;
                                    break;
                                }
                            }
                        }
                        mWmsList.add(mTabBean);
                    }

                    showWmsPop();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.showError(PurchaseRecommendSeachActivity.this, errMsg, 4);
            }
        });
    }

    /**
     * Creates the warehouse popup once over mWmsList and reuses it until reset.
     */
    private void showWmsPop() {
        if (mWmsPopView == null) {
            mWmsPopView = new ListPopupView(this, mWmsList, "选择仓库", false);
            mWmsPopView.setOnItemSelectedListener(new ListPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectList) {
                    // Rebuilds two parallel strings from the checked beans: ids joined by ',' and
                    // names joined by '|'. For example, W1 (id 10) and W2 (id 11) give "10,11" and
                    // "W1|W2".
                    suggestSearchModel.wms_co_id = "";
                    suggestSearchModel.wmsName = "";
                    if (!CommonUtil.isEmptyList(selectList)) {
                        for (CommonTagFlowBean bean :
                                selectList) {
                            if (bean.isChecked) {
                                suggestSearchModel.wms_co_id += bean.tag + ",";
                                suggestSearchModel.wmsName += bean.mName + "|";
                            }
                        }
                        // Trailing separators are trimmed. An empty selection leaves both strings
                        // "".
                        if (suggestSearchModel.wms_co_id.endsWith(",")) {
                            suggestSearchModel.wms_co_id = suggestSearchModel.wms_co_id.substring(0, suggestSearchModel.wms_co_id.length() - 1);
                        }
                        if (suggestSearchModel.wmsName.endsWith("|")) {
                            suggestSearchModel.wmsName = suggestSearchModel.wmsName.substring(0, suggestSearchModel.wmsName.length() - 1);
                        }
                    }
                    initWmsLabel();
                }
            });

        }
        mWmsPopView.show();
    }

    /**
     * Fills the badge from the has_choosed_num format string. It turns blue for any positive count
     * and light black for zero.
     */
    private void setHasChooseNum(TextView view, int number) {
        view.setText(getString(R.string.has_choosed_num, number));
        view.setTextColor(getResources().getColor(number > 0 ? R.color.blue_text : R.color.black_light));
    }
}
