/*
 * Implements a filter screen for purchase or inbound orders. It returns a PurchaseSearchModel to
 * the caller, or restores one passed in. onCreate builds the views from intent extras, wires the
 * click handlers, then copies any incoming model back into the inputs. Key type, search text, date
 * range, status tags, sort tags and supplier choices are held in views and fields while the screen
 * is open. doCommit then writes them all into searchModel and finishes with RESULT_OK. Supplier
 * lists come from server calls whose Handler callbacks fill the selection lists before opening a
 * popup.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.ShopsSelectWindow;
import com.tortarel.JustErp.app.mobile.page.order.TagFlowAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderSearchItemBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseSearchModel;
import com.tortarel.JustErp.app.mobile.page.supply.bean.SupplierResponseBean;
import com.tortarel.JustErp.app.mobile.page.supply.presenters.SubSearchSortPresent;
import com.tortarel.JustErp.app.mobile.page.supply.view.SupplierNameSelectItemPopupView;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Listens for its own clicks, key-type radio changes and supplier-window commits. Every one of
 * these callbacks edits the same searchModel and view state.
 */
public class PurchaseSearchActivity extends MobileBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ShopsSelectWindow.OnShopSelectCommitListener {

    private EditText searchEdit;
    private TextView keyTypeText, suppliersText, startDateText, endDateText;
    private SupplierSelectWindow supplierSelectWindow;
    private TimeSelector timeSelector;
    private boolean isStartDateClick;
    private TagFlowLayout statuTagFlowLayout;
    /**
     * Display labels for the purchase status tags. getTagBeanList and getStatus match and join on
     * these labels, not on statuParamArray.
     */
    private String[] statuTagArray = {"待审核", "已确认", "完成", "归档", "作废", "待发货", "待收货"};
    private String[] statuParamArray = {"WaitConfirm", "Confirmed", "Finished", "Archive",
            "Cancelled", "WaitDeliver", "WaitReceive"};
    /**
     * Tag labels used in place of statuTagArray when typeRoute is 1.
     */
    private String[] supplierTagArray = {"未确认", "已确认"};
    private TagFlowAdapter statuTagAdaper;
    /**
     * Backing beans for the status tag layout. mIsChecked on each bean is the only record of which
     * statuses are selected.
     */
    private List<OrderSearchItemBean> statuTagBeanList;
    private TagFlowLayout flPurchaseSort;

    private MPopWindow keyTypeSelectWindow;

    //开始 结束日期 缓存
    private String cacheDate = "";

    /**
     * Paging values sent to GetSuppliersV2. Nothing in this class changes them, so each request
     * asks for page 1 of 15.
     */
    private int pageSize = 15, pageIndex = 1;

    /**
     * Supplier list from GetAllEnableSuppliers. It is handed to the supplier window only when that
     * window is first created.
     */
    private ArrayList<AllOrderInfoSearchShopInfo> tagBeanList;

    private String supplierName = "";
    private PurchaseSearchModel searchModel;
    /**
     * Index of the radio child that matches the current key type. It counts hidden buttons too,
     * because GONE views stay children of the group.
     */
    private int keyTypeIndex = 0;

    private List<Integer> mShopId = new ArrayList<>();
    private SubSearchSortPresent purchaseSearchPresent;
    //选中的供应商名称
    private List<String> selectSupplierNameList = new ArrayList<>();
    private List<SupplierResponseBean> mSupplierData;
    /**
     * Suppliers picked so far, reused to mark isSelected on later fetches. It stays null until
     * handleData seeds it from searchModel.localSupplierIds or handlePopupWindow replaces it.
     */
    private HashSet<SupplierResponseBean> mSelectedSupplierSet;
    /**
     * Read once from the "typeRoute" extra. It chooses labels, tag sets, hidden radio buttons and
     * the default key type.
     */
    private int typeRoute = 0;  //0采购，1入库
    private ImageView scanImg, goodsSelectImg;
    private LinearLayout mLlSelectSku;
    private TextView selectGoodsText;

    /**
     * Key-type radio group. It is null until the key-type popup is first built, which doReset
     * checks for.
     */
    RadioGroup group;
    private View popuView = null;
    /**
     * Vertical offset of the key-type popup, computed on first show and reused afterwards.
     */
    int yOff = 0;

    boolean showSupplier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_search);
        initCompose();
        initListener();
        bindData();
    }

    private void initCompose() {
        // Both extras must be read before any view setup, since the default key type, tag set and
        // titles all depend on them.
        typeRoute = getIntent().getIntExtra("typeRoute", 0);
        searchModel = (PurchaseSearchModel) getIntent().getSerializableExtra("searchModel");
        // Without a passed model, the default key type is the inbound order number (radio 0) for
        // typeRoute 1 and the purchase order number (radio 1) otherwise.
        if (searchModel == null) {
            searchModel = new PurchaseSearchModel();
            if (typeRoute == 1) {
                keyTypeIndex = 0;
                searchModel.keyType = "入库单号";
            } else {
                keyTypeIndex = 1;
                searchModel.keyType = "采购单号";
            }
        }
        initTitleLayout("采购单筛选");
        searchEdit = findViewById(R.id.ed_search);
        keyTypeText = findViewById(R.id.tv_keytype);
        scanImg = findViewById(R.id.ordersearch_scan);
        scanImg.setVisibility(View.GONE);
        suppliersText = findViewById(R.id.tv_shop_selected);
        suppliersText.setText("暂未选择供应商");
        startDateText = (TextView) findViewById(R.id.tv_date_start);
        endDateText = (TextView) findViewById(R.id.tv_date_end);
        mLlSelectSku = findViewById(R.id.ll_select_sku);

        boolean needOrderByStatu = getIntent().getBooleanExtra("NEED_ORDERSTATUS", true);
        findViewById(R.id.ordersearch_by_orderstatus).setVisibility(needOrderByStatu ? View.VISIBLE : View.GONE);
        statuTagFlowLayout = findViewById(R.id.id_flowlayout1);

        TextView tvTitieDate = findViewById(R.id.tv_titie_date);
        ViewStub vsSort = (ViewStub) findViewById(R.id.vsSort);
        // The stub can be inflated only once, which happens here in onCreate.
        View sortView = vsSort.inflate();
        flPurchaseSort = sortView.findViewById(R.id.purchaseSort);
        if (typeRoute == 1) {
            TextView tvTitleStatu = findViewById(R.id.tv_title_statu);
            tvTitleStatu.setText("按供应商状态筛选");
            // statuTagBeanList must be built after searchModel is set, because getTagBeanList
            // pre-checks tags from searchModel.statuStr.
            statuTagBeanList = getTagBeanList(supplierTagArray);
            tvTitieDate.setText("按单据日期筛选");
        } else {
            statuTagBeanList = getTagBeanList(statuTagArray);
            tvTitieDate.setText("按下单日期筛选");
        }
        keyTypeText.setText(searchModel.keyType);
        // Shows the SKU picker row only when the restored key type is a product code or style
        // number.
        resetSelectSku(searchModel.keyType);
        statuTagAdaper = new TagFlowAdapter(this, statuTagFlowLayout, statuTagBeanList);
        statuTagFlowLayout.setAdapter(statuTagAdaper);

        cacheDate = DateUtil.getNowTime("yyyy-MM-dd");
        TextView tvTitleShop = findViewById(R.id.tv_title_shop);
        tvTitleShop.setText("选择供应商");
        showSupplier = getIntent().getBooleanExtra("showSupplier", true);
        if (!showSupplier) {
            findViewById(R.id.layout_shop).setVisibility(View.GONE);
        }

        PurchaseSearchActivity.this.purchaseSearchPresent = new SubSearchSortPresent();
        // Creates the presenter before bindData runs, which needs it. The sort adapter starts from
        // the saved sortWhere.
        flPurchaseSort.setAdapter(PurchaseSearchActivity.this.purchaseSearchPresent.sortAdapter(searchModel.sortWhere));
    }

    private void bindData() {
        if (searchModel != null) {
            // The presenter maps the model back to a radio index under "index" and the search text
            // under "info". A null "info" leaves the search box empty.
            Map resMap = purchaseSearchPresent.bindData(searchModel);
            keyTypeIndex = (int) resMap.get("index");
            searchEdit.setText(resMap.get("info") == null ? "" : resMap.get("info").toString());

            startDateText.setText(searchModel.po_date_start);
            endDateText.setText(searchModel.po_date_end);

            // An empty seller leaves the "no supplier selected" placeholder set in initCompose.
            if (!StringUtil.isEmpty(searchModel.seller)) {
                suppliersText.setText(searchModel.seller);
            }

        }
    }

    private void initListener() {
        findViewById(R.id.layout_keytype_select).setOnClickListener(this);
        findViewById(R.id.iv_shop_select).setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        findViewById(R.id.ordersearch_reset).setOnClickListener(this);
        findViewById(R.id.ordersearch_sure).setOnClickListener(this);

        // The scan button is hidden in initCompose, so this listener fires only if its visibility
        // changes.
        scanImg.setOnClickListener(this);
        mLlSelectSku.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_keytype_select) {
            showKeyTypeSelectWindow();
        } else if (view.getId() == R.id.ordersearch_scan) {
            //扫码
            RouterUtil.gotoZxing(this, 0);
        } else if (view.getId() == R.id.iv_shop_select) {
            getSupplierList();
        } else if (view.getId() == R.id.tv_date_start) {
            isStartDateClick = true;
            showTimeSelector();
        } else if (view.getId() == R.id.tv_date_end) {
            isStartDateClick = false;
            showTimeSelector();
        } else if (view.getId() == R.id.ordersearch_reset) {
            // Reset runs only from the Handler invoked by the confirmation dialog.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    doReset();
                }
            });
        } else if (view.getId() == R.id.ordersearch_sure) {
            doCommit();
        } else if (view.getId() == R.id.ll_select_sku) {
            // Request code 105 must match the check in onActivityResult.
            String url = "/mobile/skulist" + "?from" + "=purchaseSearch&hidePrice=true";
            RouterUtil.startActivityForResult(this, url, 105);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 105 && resultCode == RESULT_OK) {
            // The SKU list returns both values. The style-number key type takes "i_id" and every
            // other key type takes "skuid".
            String skuid = "商品款号".equals(keyTypeText.getText().toString()) ? data.getStringExtra("i_id") : data.getStringExtra("skuid");
            searchEdit.setText(skuid);
        }
    }

    private void doCommit() {
        String keyType = keyTypeText.getText().toString();
        searchModel.po_date_start = startDateText.getText().toString();
        searchModel.po_date_end = endDateText.getText().toString();

        // The placeholder text means no supplier, so it becomes an empty seller. Otherwise " | "
        // separators are turned into commas.
        String seller = suppliersText.getText().toString();
        if (!seller.equals("暂未选择供应商")) {
            searchModel.seller = seller.replace(" | ", ",");
        } else {
            searchModel.seller = "";
        }
        searchModel.statuStr = getStatus();
        // dealWhere gets the visible key type and search text, and is called before
        // searchModel.keyType is updated.
        purchaseSearchPresent.dealWhere(keyType, searchEdit.getText().toString(), searchModel);
        searchModel.keyType = keyType;
        searchModel.sortWhere = purchaseSearchPresent.sortWhere();

        Intent i = new Intent();
        i.putExtra("searchModel", searchModel);
        // When the supplier section is hidden, the model is also saved as JSON under
        // "purchaseSearchModle" in mSp.
        if (!showSupplier) {
            mSp.putString("purchaseSearchModle", JSONObject.toJSONString(searchModel));
        }
        setResult(RESULT_OK, i);
        finish();
    }

    private void doReset() {
        // Checking radio 0 fires onCheckedChanged, which overwrites keyTypeText with that button's
        // label. That is why the key type is set again just below, after this call. No callback
        // fires if radio 0 was already checked.
        if (group != null) { //为空时未打开过查询方式选择框
            RadioButton rbDefault = (RadioButton) group.getChildAt(0);
            rbDefault.setChecked(true);
        }
        searchModel = new PurchaseSearchModel();
        // The reset default depends on route and NEED_ORDERSTATUS. For example, typeRoute 0 with
        // NEED_ORDERSTATUS false gives index 2 and the product code key type.
        if (typeRoute == 1) {
            keyTypeIndex = 0;
            keyTypeText.setText("入库单号");
        } else if (getIntent().getBooleanExtra("NEED_ORDERSTATUS", true)) {
            keyTypeIndex = 1;
            keyTypeText.setText("采购单号");
        } else {
            keyTypeIndex = 2;
            keyTypeText.setText("商品编码");
        }
        resetSelectSku(keyTypeText.getText().toString());
        searchEdit.setText("");
        startDateText.setText("");
        endDateText.setText("");
        cacheDate = "";
        supplierName = "";
        // Clearing tagBeanList does not change a supplier window that was already built, because
        // it keeps the list it was given.
        tagBeanList = null;
        suppliersText.setText("暂未选择供应商");
        for (OrderSearchItemBean bean : statuTagBeanList) {
            bean.mIsChecked = false;
        }
        statuTagAdaper.notifyDataChanged();
        selectSupplierNameList.clear();
        // Passing -1 to singleSelected is how the sort tag selection is reset.
        if (flPurchaseSort.getAdapter() instanceof SubSearchSortPresent.SortAdapter) {
            ((SubSearchSortPresent.SortAdapter) flPurchaseSort.getAdapter()).singleSelected(-1);
        }
    }

    /**
     * 显示查询方式
     */
    private void showKeyTypeSelectWindow() {
        // The popup, group and yOff are built once. Later calls only show the cached window.
        if (keyTypeSelectWindow == null) {
            popuView = getLayoutInflater().inflate(R.layout.popu_purchase_style_search, null);
            keyTypeSelectWindow = new MPopWindow(popuView, this, true);
            // Places the popup just below the R.id.layout view. The status bar height is added
            // because the bottom value is measured from the window content rather than the screen.
            yOff = findViewById(R.id.layout).getBottom() + DisplayUtil.getStatusBarHeight(this);
            group = popuView.findViewById(R.id.group);
            group.setOnCheckedChangeListener(this);
            // Hides the buttons that do not apply to the current route. NEED_ORDERSTATUS false
            // also hides btn_0.
            if (typeRoute == 1) {
                popuView.findViewById(R.id.btn_purchasePeople).setVisibility(View.GONE);
                popuView.findViewById(R.id.btn_remark).setVisibility(View.GONE);
            } else {
                popuView.findViewById(R.id.btn_enter_order).setVisibility(View.GONE);
                popuView.findViewById(R.id.btn_supplier_id).setVisibility(View.GONE);
                popuView.findViewById(R.id.btn_supplier_sku_id).setVisibility(View.GONE);
                if (!getIntent().getBooleanExtra("NEED_ORDERSTATUS", true)) {
                    popuView.findViewById(R.id.btn_0).setVisibility(View.GONE);
                }
            }
            ((RadioButton) group.getChildAt(keyTypeIndex)).setChecked(true);
        }
        keyTypeSelectWindow.showPop(keyTypeText, Gravity.TOP | Gravity.LEFT, 0, yOff, 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // id is the checked button's view id. Its label becomes the key type and decides whether
        // the SKU picker row shows.
        RadioButton rb_select = popuView.findViewById(id);
        String checkedTxt = rb_select.getText().toString();
        keyTypeText.setText(checkedTxt);
        keyTypeSelectWindow.dismiss();
        resetSelectSku(checkedTxt);
    }


    /**
     * 供应商选择框
     */
    private void showSupplierSelectWindow() {
        // A new view is inflated on every call but used only when the window is first created.
        View v = getLayoutInflater().inflate(R.layout.view_popupwindow_ordersearch_selectshop, null);
        if (supplierSelectWindow == null) {
            supplierSelectWindow = new SupplierSelectWindow(v, this);
            supplierSelectWindow.setShopBeanList(tagBeanList);
            supplierSelectWindow.setOnShopSelectCommitListener(this);
        }
        supplierSelectWindow.showPop(suppliersText, Gravity.CENTER, 0, 0, 0);
    }

    @Override
    public void onShopSelecteCommit(String selectedShop, List<Integer> ShopIdList) {

        // An empty selection from the window restores the placeholder text.
        if (!StringUtil.isEmpty(selectedShop)) {
            suppliersText.setText(selectedShop);
        } else {
            suppliersText.setText("暂未选择供应商");
        }
    }


    /**
     * 时间选择框
     */
    private void showTimeSelector() {
        if (timeSelector == null) {
            // One picker is shared by both date fields. isStartDateClick, set by the caller before
            // each show, decides which field receives the result.
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick) {
                        startDateText.setText(time);
                    } else {
                        endDateText.setText(time);
                    }
                }
            }, "");
        }
        timeSelector.setIsLoop(false);
        if (isStartDateClick) {
            timeSelector.setTitle("选择订单开始时间");
            // Opens at the field's current value if it has one. Otherwise it opens at the last
            // cacheDate, for example today's date on a fresh screen.
            if (!startDateText.getText().toString().equals("")) {
                cacheDate = startDateText.getText().toString();
            }
        } else {
            timeSelector.setTitle("选择订单结束时间");
            if (!endDateText.getText().toString().equals("")) {
                cacheDate = endDateText.getText().toString();
            }
        }
        timeSelector.show(cacheDate);
    }

    /**
     * 获取所有启用的供应商
     */
    private void getShopList() {
        // Posts GetAllEnableSuppliers with no parameters. The result is handled on the Handler
        // that WMSHttpUtil messages.
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetAllEnableSuppliers", new LinkedList(), this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                JSONArray shopArray = (JSONArray) info.Obj;

                                tagBeanList = new ArrayList<>();
                                if (shopArray != null) {
                                    for (int i = 0; i < shopArray.size(); i++) {
                                        JSONObject obj = shopArray.getJSONObject(i);
                                        AllOrderInfoSearchShopInfo bean = new AllOrderInfoSearchShopInfo();
                                        bean.shop_name = obj.getString("name");
                                        bean.shop_id = obj.getInteger("supplier_id");
                                        // Pre-selects a supplier only when its name exactly equals
                                        // the whole saved seller string. A comma-joined seller of
                                        // several suppliers matches none.
                                        if (!StringUtil.isEmpty(searchModel.seller) && searchModel.seller.equals(bean.shop_name)) {
                                            bean.isSelected = true;
                                        } else {
                                            bean.isSelected = false;
                                        }
                                        tagBeanList.add(bean);
                                    }
                                    // The window opens only when the server returned a non-null
                                    // array. A failed call shows ErrorMsg instead.
                                    showSupplierSelectWindow();
                                }
                            } else {
                                DialogJst.showError(PurchaseSearchActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(PurchaseSearchActivity.this, e, 4);
                        }
                    }
                }

        );
    }

    /**
     * Builds tag beans from the label array. A label is pre-checked when searchModel.statuStr
     * contains it as a substring.
     */
    private List<OrderSearchItemBean> getTagBeanList(String[] array) {
        List<OrderSearchItemBean> beanList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            OrderSearchItemBean bean = new OrderSearchItemBean();
            bean.mName = array[i];
            if (!StringUtil.isEmpty(searchModel.statuStr) && searchModel.statuStr.contains(bean.mName)) {
                bean.mIsChecked = true;
            } else {
                bean.mIsChecked = false;
            }
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * Joins the checked tag labels with commas and drops the trailing one. For example, checking
     * the first and third purchase labels yields "label1,label3", and checking none yields "". For
     * typeRoute 1, checking every supplier-state tag returns null instead of a list.
     */
    public String getStatus() {
        String str = "";
        int cnt = 0;
        for (int i = 0; i < statuTagBeanList.size(); i++) {
            final OrderSearchItemBean statuBean = statuTagBeanList.get(i);
            if (statuBean.mIsChecked) {
                cnt++;
                str += (statuBean.mName + ",");
            }
        }

        if (typeRoute == 1 && cnt == statuTagBeanList.size()) {
            return null;
        }
        return str.endsWith(",") ? str.substring(0, str.length() - 1) : str;
    }

    /**
     * 选择供应商item信息
     */
    private void getSupplierList() {
        // The parameters are two empty strings, page index, page size and false, in that order.
        // The server reads them by position.
        List<Object> param = new LinkedList<>();
        param.add("");
        param.add("");
        param.add(pageIndex);
        param.add(pageSize);
        param.add(false);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx",
                "GetSuppliersV2", param, this, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                JSONArray shopArray = (JSONArray) info.Obj;

                                if (shopArray != null) {
                                    // The popup is constructed with the fetched list and the
                                    // current selection set. This code keeps no reference to the
                                    // popup.
                                    mSupplierData = handleData(shopArray);
                                    new SupplierNameSelectItemPopupView(PurchaseSearchActivity.this, "选择供应商", mSupplierData)
                                            .setSupplierIdArray(mSelectedSupplierSet);
                                }
                            } else {
                                DialogJst.showError(PurchaseSearchActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(PurchaseSearchActivity.this, e, 4);
                        }

                        // Returning false tells the Handler the callback did not fully handle the
                        // message.
                        return false;
                    }
                }));
    }

    /**
     * Converts server rows into SupplierResponseBean objects. isSelected comes from
     * mSelectedSupplierSet once it exists. On the first fetch it comes instead from the ids saved
     * in searchModel.localSupplierIds. Membership in the set relies on the bean's equals and
     * hashCode.
     */
    private List<SupplierResponseBean> handleData(JSONArray supplierArray) {
        List<SupplierResponseBean> supplierList = new LinkedList<>();
        HashSet<SupplierResponseBean> choiceSet = null;
        for (int i = 0; i < supplierArray.size(); i++) {
            JSONObject supplierBean = supplierArray.getJSONObject(i);
            SupplierResponseBean bean = new SupplierResponseBean();
            bean.supplier_id = supplierBean.getIntValue("supplier_id");
            bean.name = supplierBean.getString("name");
            if (mSelectedSupplierSet != null) {
                bean.isSelected = mSelectedSupplierSet.contains(bean);
            } else if (!CommonUtil.isEmptyList(searchModel.localSupplierIds) && searchModel.localSupplierIds.contains(String.valueOf(bean.supplier_id))) {
                bean.isSelected = true;
                if (choiceSet == null) {
                    choiceSet = new HashSet<>();
                }
                choiceSet.add(bean);
            }
            supplierList.add(bean);
        }
        // The set is seeded only on the first fetch, so later fetches follow the popup's set
        // rather than the saved ids.
        if (mSelectedSupplierSet == null && choiceSet != null) {
            mSelectedSupplierSet = new HashSet<>(choiceSet);
        }
        return supplierList;
    }

    //回调供应商名称
    public void handlePopupWindow(HashSet<SupplierResponseBean> supplierHashSet) {
        try {
            mSelectedSupplierSet = supplierHashSet;
            selectSupplierNameList.clear();
            // localSupplierIds is cleared and refilled so it always matches the given set. This
            // list is what handleData reads to pre-select suppliers.
            searchModel.localSupplierIds.clear();
            StringBuilder supplierName = new StringBuilder();
            for (SupplierResponseBean bean : supplierHashSet) {
                supplierName.append(bean.name).append("|");
                selectSupplierNameList.add(bean.name);
                searchModel.localSupplierIds.add(String.valueOf(bean.supplier_id));
            }
            // Drops the trailing separator, so suppliers A and B give "A|B". An empty set gives
            // "", which doCommit sends as that text rather than the placeholder.
            if (supplierName.toString().endsWith("|")) {
                this.supplierName = supplierName.toString().substring(0, supplierName.length() - 1);
            } else {
                this.supplierName = supplierName.toString();
            }
            suppliersText.setText(this.supplierName);
        } catch (Exception e) {
            suppliersText.setText("暂未选择供应商");
        }
    }

    /**
     * Only the product code and style number key types can be filled from the SKU list, so only
     * they show the picker row.
     */
    private void resetSelectSku(String checkedTxt) {
        if ("商品编码".equals(checkedTxt) || "商品款号".equals(checkedTxt)) {
            mLlSelectSku.setVisibility(View.VISIBLE);
        } else {
            mLlSelectSku.setVisibility(View.GONE);
        }
    }


}
