/*
 * Runs a delivery-booking screen on which the user picks a role (supplier or purchaser), names the
 * other party, optionally enters a purchase order, a warehouse and an arrival time, and then scans
 * packs and/or SKUs with quantities. Every entry goes into one ScheduleSubmitReqBean, mReqBean,
 * which reset() rebuilds and doSubmit() posts. Which fields show and where scans go depend on
 * mSettingBean, loaded from shared preferences in initSwitch() and reloaded when the settings
 * screen returns. Typed entries follow one path: Enter reaches onEditorAction, then a doXxxEnter
 * server check, then a purchase-detail check, then a handleXxxEnter that updates mReqBean. That
 * path ends in notifyListShow(), which rebuilds the list. Purchase details are held in
 * mPurchaseDetailList when a purchase order is entered by hand, or in the per-party, time-limited
 * mAllPurchaseDetailMap when the order is matched automatically.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.adapter.ScheduleDeliveryListAdapter;
import com.tortarel.JustErp.app.mobile.crm.model.IIdBean;
import com.tortarel.JustErp.app.mobile.crm.model.ScheduleDeliverySettingBean;
import com.tortarel.JustErp.app.mobile.crm.model.SchedulePackRespBean;
import com.tortarel.JustErp.app.mobile.crm.model.SchedulePurchaseDetailSkuBean;
import com.tortarel.JustErp.app.mobile.crm.model.WarehouseInfoOfPurchaser;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.SchedulePackReqBean;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ScheduleReqBean;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ScheduleSubmitReqBean;
import com.tortarel.JustErp.common.sp.SPUtil;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ListScrollView;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 预约送货
 */
public class ScheduleDeliveryActivity extends MainBaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, ScheduleDeliveryListAdapter.RemoveListener {
    /**
     * Request codes for the screens started with startActivityForResult; onActivityResult switches
     * on them, so each value must stay distinct.
     */
    private static final int CODE_REQUEST_PURCHASER_LIST = 1000;
    private static final int CODE_REQUEST_SUPPLIER_LIST = 1001;
    private static final int CODE_REQUEST_WAREHOUSE_INFO = 1002;
    private static final int CODE_REQUEST_PURCHASE_ORDER_LIST = 1003;
    private static final int CODE_REQUEST_PURCHASE_SKU_CHOICE = 1004;
    private static final int CODE_REQUEST_PURCHASE_SKU_CODE_CHOICE = 1005;
    private static final int CODE_REQUEST_SETTING = 1006;
    /**
     * 3 × 60 × 1000 = 180000 ms. checkPackPurchaserDetail removes cached purchase-detail entries
     * whose localTimeStamp is older than this.
     */
    private static final int CACHE_TIMEOUT_INTERVAL = 3 * 60 * 1000; // 三分钟

    private ImageView mIvBack;
    private ImageView mIvSetting;

    private TextView mTvImPurchaser;
    private TextView mTvImSupplier;

    private EditText mEtSupplierPurchaser;
    private TextView mTvSupplierPurchaser;
    private LinearLayout mLlSelectSupplierPurchaser;
    private TextView mTvSelectSupplierPurchaser;

    private RelativeLayout mRlPlanArriveDate;
    private TextView mTvPlanArriveDate;

    private RelativeLayout mRlPurchaserOrder;
    private EditText mEtPurchaserOrder;
    private LinearLayout mSelectPurchaserOrder;

    private RelativeLayout mRlWarehouseOwner;
    private TextView mTvWarehouseOwner;

    private RelativeLayout mRlPackId;
    private EditText mEtPackId;

    private RelativeLayout mRlSkuId;
    private EditText mEtSkuId;
    private View mSkuIdClsBtn;
    private TextView mTvSubQty;
    private LinearLayout mLlSelectSkuId;
    private ImageView mIvByEach;

    private RelativeLayout mRlQty;
    private EditText mEtQty;

    private RelativeLayout mRlRemark;
    private EditText mEtRemark;
    private ImageView mIvRemarkSpeech;

    private TextView mTvDetailType;
    private TextView mTvDetailQty;

    private LinearLayout mLlBySkuIid;
    private TextView mTvBySku;
    private TextView mTvByIId;

    private RecyclerView mRvData;

    private CpButton mBtReset;
    private CpButton mBtSubmit;

    private TimeSelector mTimeSelector;

    /**
     * Null until the first initSwitch(). notifyListShow, reached from reset(), reads it, so
     * initSwitch must run before any reset.
     */
    private ScheduleDeliverySettingBean mSettingBean;
    /**
     * Holds everything that will be submitted: role, party ids, warehouse, PO id, arrival time,
     * packItems and skuItems. reset() replaces it with a fresh instance.
     */
    private ScheduleSubmitReqBean mReqBean;
    // 保存页面扫描的商品
    private ScheduleSubmitReqBean.Sku mSku;

    /**
     * Also chooses the role code written in reset() (1 for supplier, 2 for purchaser) and which
     * side's company id initSupplierStatus fills with the user's own id.
     */
    private boolean isSupplier; // 供应商 true  采购商 false
    /**
     * When true, notifyListShow merges SKU rows into one row per iId; otherwise each SKU gets its
     * own row. reset() turns it off.
     */
    private boolean isByIId;
    /**
     * Mirrors the "SCHEDULE_DELIVERY_EACH" preference. When true, the quantity row is hidden and
     * each scan adds quantity 1 through doQtyEnter.
     */
    private boolean isByEach;
    /**
     * Set after the user picks one of several SKU codes, so the re-fired Enter in doSkuEnter does
     * not open the code picker again. It is cleared once a SKU passes that point.
     */
    private boolean isChooseSkuCode;

    /**
     * Shows the wrapper rows built by notifyListShow and reports row deletions back through
     * onRemove.
     */
    private ScheduleDeliveryListAdapter mAdapter;

    /**
     * Created in initListener and released in onDestroy.
     */
    private IatUtil mIatUtil;

    // 手动录入采购单时的采购明细列表
    private final List<SchedulePurchaseDetailSkuBean> mPurchaseDetailList = new ArrayList<>();
    // 自动匹配采购单时按采购商/供应商缓存的采购明细
    private final HashMap<String, List<SchedulePurchaseDetailSkuBean>> mAllPurchaseDetailMap = new HashMap<>();

    /**
     * initView must run first because initListener and initData dereference the view fields.
     * initData runs last because it uses the adapter and the setting bean.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_delivery);
        initView();
        initListener();
        initData();
    }

    /**
     * Releases the speech helper created in initListener. This assumes initListener ran in
     * onCreate, so mIatUtil is non-null here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIatUtil.ofDestroy();
    }

    /**
     * Binds every view field from the layout and makes the settings icon visible, since it opens
     * the settings screen through onClick.
     */
    private void initView() {
        mIvBack = findViewById(R.id.top_back_btn);

        mTvImPurchaser = findViewById(R.id.tv_im_purchaser);
        mTvImSupplier = findViewById(R.id.tv_im_supplier);

        mEtSupplierPurchaser = findViewById(R.id.et_supplier_purchaser);
        mTvSupplierPurchaser = findViewById(R.id.tv_supplier_purchaser);
        mLlSelectSupplierPurchaser = findViewById(R.id.ll_select_supplier_purchaser);
        mTvSelectSupplierPurchaser = findViewById(R.id.tv_select_supplier_purchaser);

        mRlPlanArriveDate = findViewById(R.id.rl_plan_arrive_date);
        mTvPlanArriveDate = findViewById(R.id.tv_plan_arrive_date);

        mRlPurchaserOrder = findViewById(R.id.rl_purchase_order);
        mEtPurchaserOrder = findViewById(R.id.et_purchase_order);
        mSelectPurchaserOrder = findViewById(R.id.ll_select_purchase_order);

        mRlWarehouseOwner = findViewById(R.id.rl_warehouse_owner);
        mTvWarehouseOwner = findViewById(R.id.tv_warehouse_owner);

        mRlPackId = findViewById(R.id.rl_pack_id);
        mEtPackId = findViewById(R.id.et_pack_id);

        mRlSkuId = findViewById(R.id.rl_sku_id);
        mEtSkuId = findViewById(R.id.et_sku_id);
        mSkuIdClsBtn = findViewById(R.id.sku_clean);
        mLlSelectSkuId = findViewById(R.id.ll_select_sku_id);
        mIvByEach = findViewById(R.id.iv_by_each);

        mRlQty = findViewById(R.id.rl_qty);
        mEtQty = findViewById(R.id.et_qty);

        mRlRemark = findViewById(R.id.rl_remark);
        mEtRemark = findViewById(R.id.et_remark);
        mIvRemarkSpeech = findViewById(R.id.btn_speech);

        mTvDetailType = findViewById(R.id.tv_detail_type);
        mTvDetailQty = findViewById(R.id.tv_detail_qty);

        mLlBySkuIid = findViewById(R.id.ll_by_sku_iid);
        mTvBySku = findViewById(R.id.tv_by_sku);
        mTvByIId = findViewById(R.id.tv_by_iid);

        mRvData = findViewById(R.id.rv_data);
        mBtReset = findViewById(R.id.btn_reset);
        mBtSubmit = findViewById(R.id.btn_confirm);

        mIvSetting = findViewById(R.id.top_right_setting);
        mIvSetting.setVisibility(View.VISIBLE);

        mTvSubQty = findViewById(R.id.tv_sub_pack_qty);

        // The scroll container gets the RecyclerView so the list can sit inside the scrolling
        // form.
        ListScrollView mContainer = findViewById(R.id.lsv_container);
        mContainer.setListView(mRvData);
    }

    /**
     * All taps route to onClick, and Enter on the four text fields routes to onEditorAction. The
     * quantity field is wired separately through setNumEditView.
     */
    private void initListener() {
        mIvBack.setOnClickListener(this);
        mTvImPurchaser.setOnClickListener(this);
        mTvImSupplier.setOnClickListener(this);
        mRlPlanArriveDate.setOnClickListener(this);
        mLlSelectSupplierPurchaser.setOnClickListener(this);
        mRlPlanArriveDate.setOnClickListener(this);
        mSelectPurchaserOrder.setOnClickListener(this);
        mRlWarehouseOwner.setOnClickListener(this);
        mLlSelectSkuId.setOnClickListener(this);
        mIvRemarkSpeech.setOnClickListener(this);

        mSkuIdClsBtn.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);
        mBtReset.setOnClickListener(this);
        mBtSubmit.setOnClickListener(this);
        mIvByEach.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);

        // Change listeners come from the base activity. The quantity field gets the numeric
        // variant.
        addEditChangTextListener(mEtSupplierPurchaser);
        addEditChangTextListener(mEtPurchaserOrder);
        addEditChangTextListener(mEtPackId);
        addEditChangTextListener(mEtSkuId);
        addEditChangNumTextListener(mEtQty);

        mEtSupplierPurchaser.setOnEditorActionListener(this);
        mEtPurchaserOrder.setOnEditorActionListener(this);
        mEtPackId.setOnEditorActionListener(this);
        mEtSkuId.setOnEditorActionListener(this);

        // Enter on the quantity field arrives here as a Handler message. A value of zero or less
        // is rejected and the field cleared. A positive value goes through QtyUtil.checkQty, and
        // only its onSuccess reaches doQtyEnter. Returning true marks the message as handled.
        setNumEditView(mEtQty, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final BigDecimal qty = DecimalUtil.toBigDecimal(mEtQty.getText().toString().trim());
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    DialogJst.showError(ScheduleDeliveryActivity.this, "请输入正确数量", 1);
                    setFocusAndSetTextNoDelay(mEtQty, null);
                } else {
                    QtyUtil.checkQty(ScheduleDeliveryActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            doQtyEnter(qty);
                        }

                        @Override
                        public void onFail() {
                            setFocusAndSetTextNoDelay(mEtQty, null);
                        }
                    });
                }
                return true;
            }
        }));
        // A speech result replaces the whole remark text rather than being appended. Recognition
        // errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                mEtRemark.setText(result);
                UMengEvent.xunfeiOcr("预约送货");
            }

            @Override
            public void onError(String tip) {
            }
        });
    }

    /**
     * Sets up the list before initSwitch and reset, because reset ends in notifyListShow, which
     * pushes rows into mAdapter.
     */
    private void initData() {
        setPageTitle("预约送货");
        mAdapter = new ScheduleDeliveryListAdapter(this);
        mAdapter.setRemoveListener(this);
        mRvData.setLayoutManager(new LinearLayoutManager(this));
        mRvData.setAdapter(mAdapter);

        initSwitch();
        // The by-each preference only applies outside pure pack mode. In pack-SKU mode it can hide
        // the quantity row that initSwitch has just shown.
        if (!mSettingBean.isByPack) initByEach();
        reset();
    }

    /**
     * Reads the settings JSON stored under "key_schedule_delivery_setting". Any parse failure, or
     * a missing value, falls back to a default-constructed bean. The method then shows or hides
     * the input rows for the chosen mode.
     */
    private void initSwitch() {
        ScheduleDeliverySettingBean settingBean;

        try {
            SPUtil spUtil = SPUtil.get(this);
            final String json = spUtil.getString("key_schedule_delivery_setting");
            settingBean = JSON.parseObject(json, ScheduleDeliverySettingBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
            settingBean = null;
        }
        if (settingBean == null) {
            settingBean = new ScheduleDeliverySettingBean();
        }

        // Switching between auto-matched PO, by-pack and by-pack-SKU modes changes the shape of
        // the collected data, so a change in any of the three discards it. On the first call
        // mSettingBean is still null and no reset happens here; initData resets afterwards.
        if (mSettingBean != null &&
                (settingBean.isAutoMatchPo != mSettingBean.isAutoMatchPo || settingBean.isByPack != mSettingBean.isByPack
                        || settingBean.isByPackSku != mSettingBean.isByPackSku)) reset();

        mSettingBean = settingBean;

        // Pack modes show the pack field and hide the SKU/iId tabs. Pack-SKU mode also keeps the
        // SKU and quantity rows, and its hints tell the user to press Enter on an empty field.
        if (mSettingBean.isByPack || mSettingBean.isByPackSku) {
            mRlPackId.setVisibility(View.VISIBLE);
            mLlBySkuIid.setVisibility(View.GONE);

            if (mSettingBean.isByPackSku) {
                mRlSkuId.setVisibility(View.VISIBLE);
                mRlQty.setVisibility(View.VISIBLE);
                mEtSkuId.setHint("回车继续下一箱");
                mEtPackId.setHint("新建箱则直接按回车");
            } else {
                mRlSkuId.setVisibility(View.GONE);
                mRlQty.setVisibility(View.GONE);
                mEtPackId.setHint(null);
            }
            mTvDetailType.setText("箱数");
        } else {
            mRlPackId.setVisibility(View.GONE);
            mRlSkuId.setVisibility(View.VISIBLE);
            mRlQty.setVisibility(View.VISIBLE);
            mLlBySkuIid.setVisibility(View.VISIBLE);
            mEtSkuId.setHint(null);
            mTvDetailType.setText("商品数");
        }

        // With automatic PO matching the manual PO row is hidden, and purchase details are fetched
        // per SKU in checkPackPurchaserDetail.
        mRlPurchaserOrder.setVisibility(mSettingBean.isAutoMatchPo ? View.GONE : View.VISIBLE);
        mRlRemark.setVisibility(mSettingBean.isRemark ? View.VISIBLE : View.GONE);
        mRlPlanArriveDate.setVisibility(mSettingBean.isArriveTime ? View.VISIBLE : View.GONE);
        mRlWarehouseOwner.setVisibility(mSettingBean.isWarehouseOwner ? View.VISIBLE : View.GONE);
    }

    /**
     * When isFC is set, the role is forced to purchaser and the supplier tab is hidden. The method
     * then sets labels and hints for the current role and writes the user's own company id
     * (CompanyUtil.getUcoid) into the matching side of mReqBean. reset() calls it after creating
     * the new bean, so the id lands on the bean being filled.
     */
    private void initSupplierStatus() {
        if (isFC) {
            //不显示我是供应商选项，只显示我是采购商
            isSupplier = false;
            mTvImSupplier.setVisibility(View.GONE);
            mTvImPurchaser.setBackgroundResource(R.drawable.bg_button_select);
        }

        if (isSupplier) {
            mTvImPurchaser.setSelected(false);
            mTvImSupplier.setSelected(true);

            mTvSupplierPurchaser.setText("采购商");
            mTvSelectSupplierPurchaser.setText("选择采购商");
            mEtSupplierPurchaser.setHint("录入采购商名");

            mReqBean.supplierCoId = CompanyUtil.getUcoid();
        } else {
            mTvImPurchaser.setSelected(true);
            mTvImSupplier.setSelected(false);

            mTvSupplierPurchaser.setText("供应商");
            mTvSelectSupplierPurchaser.setText("选择供应商");
            mEtSupplierPurchaser.setHint("录入供应商编码");

            mReqBean.purchaserCoId = CompanyUtil.getUcoid();
        }
    }

    /**
     * Highlights the SKU or iId tab to match isByIId.
     */
    private void initByStatus() {
        if (isByIId) {
            mTvByIId.setSelected(true);
            mTvBySku.setSelected(false);
        } else {
            mTvByIId.setSelected(false);
            mTvBySku.setSelected(true);
        }
    }

    /**
     * Reads the persisted by-each flag and swaps the toggle icon. It also shows or hides the
     * quantity row.
     */
    public void initByEach() {
        isByEach = JustSP.get().getBoolean("SCHEDULE_DELIVERY_EACH");
        if (isByEach) {
            mIvByEach.setImageResource(R.drawable.icon_scan_zhu);
            mRlQty.setVisibility(View.GONE);
        } else {
            mIvByEach.setImageResource(R.drawable.icon_scan_zhu_off);
            mRlQty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a new booking by replacing mReqBean and clearing inputs and manual-PO details. The
     * role code is derived before initSupplierStatus sets the own company id.
     * mAllPurchaseDetailMap is kept; it expires by age and is cleared after a successful submit.
     */
    private void reset() {
        mReqBean = new ScheduleSubmitReqBean();
        mReqBean.role = isSupplier ? 1 : 2;

        mPurchaseDetailList.clear();
        isByIId = false;
        mSku = null;

        mEtSupplierPurchaser.setText(null);
        mEtPurchaserOrder.setText(null);
        mEtPackId.setText(null);
        mEtSkuId.setText(null);
        mSkuIdClsBtn.setVisibility(View.GONE);
        mEtQty.setText(null);
        mEtRemark.setText(null);
        mTvPlanArriveDate.setText(null);
        mTvWarehouseOwner.setText(null);
        mTvSubQty.setText(null);
        mTvSubQty.setVisibility(View.GONE);

        initByStatus();
        initSupplierStatus();
        setFocus(mEtSupplierPurchaser);
        notifyListShow();
    }

    /**
     * Dispatches by view identity. Choosing a role sets isSupplier and then resets, so a role
     * switch always discards collected data.
     */
    @Override
    public void onClick(View v) {
        if (v == mIvBack) {
            onBackPressed();
        } else if (v == mSkuIdClsBtn) {
            setFocusAndSetTextNoDelay(mEtSkuId, "");
        } else if (v == mIvSetting) {
            RouterUtil.startActivityForResult(this, "/mobile/ScheduleDelivery/Setting", CODE_REQUEST_SETTING);
        } else if (v == mTvImPurchaser) {
            isSupplier = false;
            initSupplierStatus();
            reset();
        } else if (v == mTvImSupplier) {
            isSupplier = true;
            initSupplierStatus();
            reset();
        } else if (v == mLlSelectSupplierPurchaser) {
            // Both pickers only open while the party field has focus; a tap at any other time does
            // nothing.
            if (mEtSupplierPurchaser.isFocused()) {
                if (isSupplier) {
                    // 选采购商
                    RouterUtil.startActivityForResult(this, "/mobile/PurchaserList?from=scheduleDelivery", CODE_REQUEST_PURCHASER_LIST);
                } else {
                    // 选供应商
                    RouterUtil.startActivityForResult(this, "/mobile/supplierList?from=js", CODE_REQUEST_SUPPLIER_LIST);
                }
            }
        } else if (v == mRlPlanArriveDate) {
            showTimeSelector();
        } else if (v == mRlWarehouseOwner) {
            // The warehouse list needs the party ids, so it is blocked until a counterparty is
            // set. The ids and the currently selected warehouse go in the route's query string.
            if (isSupplierPurchaserDisabled()) return;
            RouterUtil.startActivityForResult(this, "/mobile/ScheduleDelivery/WarehouseList"
                            + "?PurchaserCoId=" + mReqBean.purchaserCoId
                            + "&SupplierCoId=" + mReqBean.supplierCoId
                            + "&SupplierId=" + mReqBean.supplierId
                            + "&SelectWmsCoId=" + mReqBean.warehouseCoId
                    , CODE_REQUEST_WAREHOUSE_INFO);
        } else if (v == mSelectPurchaserOrder) {
            // The PO picker opens only while the PO field has focus. The chosen id comes back
            // through CODE_REQUEST_PURCHASE_ORDER_LIST.
            if (mEtPurchaserOrder.isFocused()) {
                RouterUtil.startActivityForResult(this, "/mobile/ScheduleDelivery/PurchaserList"
                        + "?PurchaserCoId=" + mReqBean.purchaserCoId
                        + "&SupplierCoId=" + mReqBean.supplierCoId
                        + "&SupplierId=" + mReqBean.supplierId, CODE_REQUEST_PURCHASE_ORDER_LIST);
            }
        } else if (v == mLlSelectSkuId) {
            if (mEtSkuId.isFocused()) {
                // With a manual PO whose details are loaded, those details are serialized under
                // "key_temp_data_transter" for the PO-SKU choice screen. Otherwise the general SKU
                // list opens. Both return on the same request code.
                if (!mSettingBean.isAutoMatchPo && CommonUtil.isNotEmptyList(mPurchaseDetailList)) {
                    JustSP.get().putString("key_temp_data_transter", JSON.toJSONString(mPurchaseDetailList));
                    RouterUtil.startActivityForResult(this, "/wms/purchaseSkuChoice", CODE_REQUEST_PURCHASE_SKU_CHOICE);
                } else {
                    RouterUtil.startActivityForResult(this, "/mobile/skulist?from=scheduleDelivery", CODE_REQUEST_PURCHASE_SKU_CHOICE);
                }
            }
        } else if (v == mIvRemarkSpeech) {
            // Recording starts only when the audio permission check passes.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == mTvBySku) {
            isByIId = false;
            initByStatus();
            notifyListShow();
        } else if (v == mTvByIId) {
            isByIId = true;
            initByStatus();
            notifyListShow();
        } else if (v == mIvByEach) {
            // Flips the stored preference first, then re-reads it through initByEach, so the field
            // and the preference stay the same.
            JustSP.get().putBoolean("SCHEDULE_DELIVERY_EACH", !isByEach);
            initByEach();
        } else if (v == mBtReset) {
            // Reset asks for confirmation because it throws away every collected pack and SKU.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    reset();
                }

                @Override
                public void onCancel() {
                    // donothing
                }
            });
        } else if (v == mBtSubmit) {
            // Submission needs at least one SKU line or one pack line.
            if (CommonUtil.isEmptyList(mReqBean.skuItems) && CommonUtil.isEmptyList(mReqBean.packItems)) {
                DialogJst.showError(this, "暂无提交数据", 1);
            } else {
                doSubmit();
            }
        }
    }

    /**
     * Handles Enter from the four text fields with trimmed text, and always returns true so the
     * action is consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (isKeyEnter(actionId, event)) {
            final String s = v.getText().toString().trim();
            if (v == mEtPackId) {
                // Only pure by-pack mode rejects an empty pack id. In pack-SKU mode an empty value
                // still goes to doPackEnter, which is what the "press Enter for a new pack" hint
                // relies on.
                if (mSettingBean.isByPack && StringUtil.isEmpty(s)) {
                    DialogJst.showError(this, "输入不能为空", 1);
                    return true;
                }
                doPackEnter(s);
            } else if (v == mEtSkuId) {
                // In pack-SKU mode, Enter on an empty SKU field closes the current pack. It is
                // refused while the pack named in the pack field has no scanned items; otherwise
                // focus returns to the pack field for the next pack. Other modes treat an empty
                // SKU as an error.
                if (StringUtil.isEmpty(s)) {
                    if (mSettingBean.isByPackSku) {
                        for (ScheduleSubmitReqBean.PackSkuItem item : mReqBean.packItems) {
                            if (StringUtil.equalsIgnoreCase(item.packId, mEtPackId.getText().toString().trim())
                                    && CommonUtil.isEmptyList(item.item)) {
                                DialogJst.showError(this, "当前箱" + item.packId + "为空箱，请录入商品或删除该箱");
                                return true;
                            }
                        }
                        setFocusAndSetTextNoDelay(mEtPackId, null);
                    } else {
                        DialogJst.showError(this, "输入不能为空", 1);
                    }
                    return true;
                }
                doSkuEnter(s);
            } else if (v == mEtSupplierPurchaser) {
                if (StringUtil.isEmpty(s)) {
                    DialogJst.showError(this, "输入不能为空", 1);
                    return true;
                }
                doSupplierPurchaserCheck(s);
            } else if (v == mEtPurchaserOrder) {
                if (StringUtil.isEmpty(s)) {
                    DialogJst.showError(this, "输入不能为空", 1);
                    return true;
                }
                doPurchaseOrderEnter(s);
            }
        }
        return true;
    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling a picker leaves the state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CODE_REQUEST_PURCHASER_LIST:
                // 采购商返回
                if (data != null) {
                    // The purchaser list returns a company id and a name but no supplier id, so 0
                    // is passed.
                    doSupplierPurchaser(StringUtil.toInt(data.getStringExtra("co_id")), data.getStringExtra("name"), 0);
                }
                break;
            case CODE_REQUEST_SUPPLIER_LIST:
                // 供应商返回
                if (data != null) {
                    // The supplier list returns the supplier company id, the name and the supplier
                    // record id. StringUtil.toInt converts the string extras.
                    doSupplierPurchaser(StringUtil.toInt(data.getStringExtra("supplier_co_id")),
                            data.getStringExtra("name"),
                            StringUtil.toInt(data.getStringExtra("supplyId")));
                }
                break;
            case CODE_REQUEST_WAREHOUSE_INFO: // 仓库返回
                if (data != null) {
                    final WarehouseInfoOfPurchaser value = (WarehouseInfoOfPurchaser) data.getSerializableExtra("warehouseInfo");
                    if (value != null) {
                        // The first warehouse choice is just stored. Choosing a different
                        // warehouse (compared without case) also clears the PO, every pack and SKU
                        // line and the related inputs. Picking the same warehouse again changes
                        // nothing.
                        if (StringUtil.isEmpty(mReqBean.warehouseCoId)) {
                            mReqBean.warehouseCoId = value.wmsCoId;
                            mTvWarehouseOwner.setText(value.wmsCoName);
                        } else if (!StringUtil.equalsIgnoreCase(mReqBean.warehouseCoId, value.wmsCoId)) {
                            mReqBean.warehouseCoId = value.wmsCoId;
                            mTvWarehouseOwner.setText(value.wmsCoName);

                            mReqBean.poId = null;
                            mReqBean.packItems.clear();
                            mReqBean.skuItems.clear();

                            mEtPurchaserOrder.setText(null);
                            mEtSkuId.setText(null);
                            mEtQty.setText(null);
                            mEtPackId.setText(null);

                            // Focus moves to the next input for the mode: the manual PO field,
                            // otherwise the pack field in pack modes, otherwise the SKU field.
                            setFocus(!mSettingBean.isAutoMatchPo ? mEtPurchaserOrder :
                                    mSettingBean.isByPack || mSettingBean.isByPackSku ? mEtPackId : mEtSkuId);
                            notifyListShow();
                        }
                    }
                }
                break;
            case CODE_REQUEST_PURCHASE_ORDER_LIST: //采购单列表返回
                if (data != null) {
                    // The PO id comes back as an int (0 if missing). Calling onEditorAction with
                    // KEYCODE_ENTER as the action code and no KeyEvent sends it through
                    // onEditorAction, just like a typed entry.
                    mEtPurchaserOrder.setText(String.valueOf(data.getIntExtra("po_id", 0)));
                    mEtPurchaserOrder.onEditorAction(KeyEvent.KEYCODE_ENTER);
                }
                break;
            case CODE_REQUEST_PURCHASE_SKU_CHOICE: // 从选商品列表返回
                if (data != null) {
                    final String skuId = data.getStringExtra("skuid");
                    mEtSkuId.setText(skuId);
                    // The chosen SKU id goes through the same Enter path as a scanned one.
                    mEtSkuId.onEditorAction(KeyEvent.KEYCODE_ENTER);
                }
                break;
            case CODE_REQUEST_PURCHASE_SKU_CODE_CHOICE: // 从多商品代码选择返回
                if (data != null) {
                    final String skuId = data.getStringExtra("skuid");
                    // The flag makes doSkuEnter accept this SKU even though it has several codes.
                    isChooseSkuCode = true;
                    mEtSkuId.setText(skuId);
                    mEtSkuId.onEditorAction(KeyEvent.KEYCODE_ENTER);
                }
                break;
            // The settings screen saves to the same preference key, so it is parsed again here
            // with the same fallback to defaults.
            case CODE_REQUEST_SETTING:
                // 设置界面返回
                ScheduleDeliverySettingBean settingBean;

                try {
                    SPUtil spUtil = SPUtil.get(this);
                    final String json = spUtil.getString("key_schedule_delivery_setting");
                    settingBean = JSON.parseObject(json, ScheduleDeliverySettingBean.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                    settingBean = null;
                }
                if (settingBean == null) {
                    settingBean = new ScheduleDeliverySettingBean();
                }

                // The comparison must happen before initSwitch, because initSwitch overwrites
                // mSettingBean with the new settings.
                final boolean reset = mSettingBean.isByPackSku != settingBean.isByPackSku || mSettingBean.isByPack != settingBean.isByPack
                        || mSettingBean.isAutoMatchPo != settingBean.isAutoMatchPo;
                initSwitch();

                if (reset) reset();

                break;
        }
    }

    // 供应商采购商校验
    private void doSupplierPurchaserCheck(String text) {
        if (isSupplier) {
            // 查询采购商
            List<Object> req = new ArrayList<>();
            req.add(text);
            req.add("1");
            req.add("100");
            req.add(true);

            JustRequestUtil.post(this, "/mobile/service/o2o/supplier.aspx", "GetSupplierCompanys", req,
                    new RequestCallBack<ArrayList<JSONObject>>() {
                        @Override
                        public void onSuccess(ArrayList<JSONObject> data, String msg) {
                            if (CommonUtil.isEmptyList(data)) {
                                DialogJst.showError(mBaseActivity, "未查询到采购商，请确认是否输入正确", 3);
                                setFocusAndSetTextNoDelay(mEtSupplierPurchaser, null);
                                return;
                            }
                            final int coId = StringUtil.getIntValue(data.get(0), "companyid");
                            final String name = StringUtil.getString(data.get(0), "name");
                            doSupplierPurchaser(coId, name, 0);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            setFocusAndSetTextNoDelay(mEtSupplierPurchaser, null);
                            DialogJst.showError(mBaseActivity, msg, 3);
                        }
                    });
        } else {
            // 查询供应商
            List<Object> req = new ArrayList<>();
            req.add(text);

            JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "CheckSupplierCode", req, new RequestCallBack() {
                @Override
                public void onSuccess(Object data, String msg) {
                    int supplierCoId = 0;
                    String name = null;
                    int supplyId = 0;
                    try {
                        JSONObject object = JSONObject.parseObject(data.toString());
                        supplierCoId = StringUtil.getIntValue(object, "supplierCoId");
                        name = StringUtil.getString(object, "name");
                        supplyId = StringUtil.getIntValue(object, "id");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    doSupplierPurchaser(supplierCoId, name, supplyId);
                }

                @Override
                public void onFailure(int code, String msg) {
                    setFocusAndSetTextNoDelay(mEtSupplierPurchaser, null);
                    DialogJst.showError(mBaseActivity, msg, 3);
                }
            });
        }
    }

    /**
     * The supplier role needs a positive purchaser company id. The purchaser role accepts a
     * positive supplier company id or a positive supplier record id. Valid values go into
     * mReqBean, the field shows the name, and focus moves to the next input for the mode.
     */
    private void doSupplierPurchaser(int coId, String name, int supplierId) {
        if (isSupplier) {
            if (coId <= 0) {
                DialogJst.showError(this, "采购商数据异常", 1);
                return;
            }
            mReqBean.purchaserCoId = String.valueOf(coId);
        } else {
            if (coId <= 0 && supplierId <= 0) {
                DialogJst.showError(this, "供应商数据异常", 1);
                return;
            }
            mReqBean.supplierId = supplierId;
            mReqBean.supplierCoId = String.valueOf(coId);
        }

        mEtSupplierPurchaser.setText(name);

        setFocus(!mSettingBean.isAutoMatchPo ?
                mEtPurchaserOrder : mSettingBean.isByPack || mSettingBean.isByPackSku ? mEtPackId : mEtSkuId);
        setFocus(mEtSupplierPurchaser, false);
    }

    // 采购商或供应商不存在时不允许录入数据
    private boolean isSupplierPurchaserDisabled() {
        if (StringUtil.isEmpty(mReqBean.purchaserCoId) || (StringUtil.isEmpty(mReqBean.supplierCoId) && mReqBean.supplierId == 0)) {
            DialogJst.showError(this, isSupplier ? "请选择采购商" : "请选择供应商", 1);
            return true;
        }
        return false;
    }

    /**
     * The selector is created once and reused. It opens on the stored arrival time, or on the
     * current time formatted "yyyy-MM-dd HH:mm" when none is set. A pick updates both the label
     * and mReqBean.
     */
    private void showTimeSelector() {
        if (mTimeSelector == null) {
            mTimeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    mTvPlanArriveDate.setText(time);
                    mReqBean.planArriveTime = time;
                }
            }, "");
            mTimeSelector.setMode(TimeSelector.MODE.YMDHM);
            mTimeSelector.setIsLoop(false);
            mTimeSelector.setTitle("选预计到货时间");
        }

        mTimeSelector.show(StringUtil.isEmpty(mReqBean.planArriveTime) ? DateUtil.getNowTime("yyyy-MM-dd HH:mm") : mReqBean.planArriveTime);
    }

    // 采购单
    private void doPurchaseOrderEnter(String poId) {
        // 此处直接检查是否有效
        JustRequestUtil.postWebapiList(this, "/webapi/WmsApi/Purchase/GetPurchaseItemsOfPurchaser", new BaseReqBean(new
                ScheduleReqBean(mReqBean.purchaserCoId, mReqBean.supplierCoId, mReqBean.supplierId, poId)),
                new DataListListener<SchedulePurchaseDetailSkuBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseListResponse<SchedulePurchaseDetailSkuBean> response) {
                        if (response.isSuccess() && response.hasData()) {
                            if (CommonUtil.isEmptyList(response.data)) {
                                DialogJst.showError(ScheduleDeliveryActivity.this, "该采购单无采购明细", 3);
                                setFocusAndSetTextNoDelay(mEtPurchaserOrder, null);
                            } else {
                                mPurchaseDetailList.clear();
                                mPurchaseDetailList.addAll(response.data);
                                mReqBean.poId = poId;
                                // After a valid PO, SKU mode moves to the SKU field and the pack
                                // modes move to the pack field.
                                setFocus(!mSettingBean.isByPack && !mSettingBean.isByPackSku ? mEtSkuId : mEtPackId);
                            }
                        } else {
                            DialogJst.showError(ScheduleDeliveryActivity.this, StringUtil.isEmpty(response.msg) ? "数据异常" : response.msg, 3);
                            setFocusAndSetTextNoDelay(mEtPurchaserOrder, null);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseListResponse<SchedulePurchaseDetailSkuBean> response) {
                        DialogJst.showError(ScheduleDeliveryActivity.this,
                                StringUtil.isEmpty(response.msg) ? "数据异常" : response.msg, 3);
                        setFocusAndSetTextNoDelay(mEtPurchaserOrder, null);
                    }
                });
    }

    /**
     * The server checks the entered id or creates a pack. A pack that already holds goods and is
     * not yet listed must pass the purchase-detail check for all its items first. Empty packs, and
     * packs already in the list, go straight to handlePackEnter.
     */
    private void doPackEnter(String text) {
        // 校验是否是有效箱或者新建箱
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/Pack/CheckAndCreatePack", new BaseReqBean(new SchedulePackReqBean(text)),
                new DataListener<SchedulePackRespBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<SchedulePackRespBean> response) {
                        if (response.isSuccess() && response.hasData()) {
                            if (CommonUtil.isNotEmptyList(response.data.items) && !isPackInList(response.data.packId)) {
                                // 箱内已有商品，校验采购明细
                                checkPackPurchaserDetail(false, response.data.items, new CallBack() {
                                    @Override
                                    public void onCallBack(boolean isOk) {
                                        if (isOk) {
                                            handlePackEnter(response);
                                        } else {
                                            setFocusAndSetTextNoDelay(mEtPackId, null);
                                        }
                                    }
                                });
                            } else {
                                // 空箱或已录入的箱，无需校验
                                handlePackEnter(response);
                            }
                        } else {
                            DialogJst.showError(ScheduleDeliveryActivity.this,
                                    StringUtil.isEmpty(response.msg) ? "数据异常" : response.msg, 3);
                            setFocusAndSetTextNoDelay(mEtPackId, null);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<SchedulePackRespBean> response) {
                        DialogJst.showError(ScheduleDeliveryActivity.this,
                                StringUtil.isEmpty(response.msg) ? "数据异常" : response.msg, 3);
                        setFocusAndSetTextNoDelay(mEtPackId, null);
                    }
                });
    }

    /**
     * Matches pack ids without regard to case against packs already collected.
     */
    private boolean isPackInList(String packId) {
        for (ScheduleSubmitReqBean.PackSkuItem item : mReqBean.packItems) {
            if (StringUtil.equalsIgnoreCase(item.packId, packId)) return true;
        }
        return false;
    }

    /**
     * Pure by-pack mode refuses empty packs. Otherwise the field shows the server's pack id, which
     * after an empty entry is the id the server returned.
     */
    private void handlePackEnter(BaseResponse<SchedulePackRespBean> response) {
        // 当前为按箱送货，若是当前箱无数据，直接给出空箱提示。
        if (mSettingBean.isByPack && CommonUtil.isEmptyList(response.data.items)) {
            DialogJst.showError(ScheduleDeliveryActivity.this, "按箱送货不支持空箱");
            setFocusAndSetTextNoDelay(mEtPackId, null);
        } else {
            mEtPackId.setText(response.data.packId);

            // Finds an already listed pack with this id. A new pack copies the server's existing
            // items into originSkuList so getSkuQty counts them.
            ScheduleSubmitReqBean.PackSkuItem item = null;
            int index = -1;
            for (int i = 0; i < mReqBean.packItems.size(); i++) {
                ScheduleSubmitReqBean.PackSkuItem value = mReqBean.packItems.get(i);
                if (StringUtil.equalsIgnoreCase(value.packId, response.data.packId)) {
                    index = i;
                    item = value;
                }
            }

            if (item == null) {
                item = new ScheduleSubmitReqBean.PackSkuItem();
                item.packId = response.data.packId;
                if (CommonUtil.isNotEmptyList(response.data.items)) {
                    item.originSkuList.addAll(response.data.items);
                }
            }

            // The pack just entered always ends up at index 0, because handleQtyEnter and finSku
            // treat index 0 as the current pack. Example: with packs [A, B, C], entering C again
            // swaps positions 0 and 2, giving [C, B, A].
            if (index == -1) {
                mReqBean.packItems.add(0, item);
            } else {
                Collections.swap(mReqBean.packItems, 0, index);
            }
            notifyListShow();

            // Pure by-pack mode, or a pack that already has goods, is done in one scan, so the
            // pack field is cleared for the next pack. An empty pack in pack-SKU mode moves on to
            // the SKU field to be filled.
            if (mSettingBean.isByPack || CommonUtil.isNotEmptyList(response.data.items)) {
                playEnd();
                setFocusAndSetTextNoDelay(mEtPackId, null);
            } else {
                // 空箱跳 sku
                setFocus(mEtSkuId);
            }
        }
    }

    // 校验明细
    private void checkPackPurchaserDetail(boolean fromSkuSingle, List<ScheduleSubmitReqBean.Sku> items, CallBack callBack) {
        // 非手动录入采购单，按采购商/供应商获取采购明细
        if (mSettingBean.isAutoMatchPo) {
            final String key = mReqBean.purchaserCoId + "_" + mReqBean.supplierCoId + "_" + mReqBean.supplierId;
            List<SchedulePurchaseDetailSkuBean> temp = mAllPurchaseDetailMap.get(key);
            if (temp == null) {
                temp = new ArrayList<>();
                mAllPurchaseDetailMap.put(key, temp);
            }

            final List<SchedulePurchaseDetailSkuBean> finalList = temp;
            List<String> needReqSkus = new ArrayList<>();

            Iterator<SchedulePurchaseDetailSkuBean> iterator;
            SchedulePurchaseDetailSkuBean skuBean;

            boolean need;
            for (ScheduleSubmitReqBean.Sku sku : items) {
                need = true;

                // While searching for a SKU, entries older than CACHE_TIMEOUT_INTERVAL are
                // removed. The scan stops at the first fresh match, so entries after that match
                // are checked on a later pass.
                iterator = finalList.iterator();
                while (iterator.hasNext()) {
                    skuBean = iterator.next();
                    // 超三分钟则视为无效数据
                    if (System.currentTimeMillis() - skuBean.localTimeStamp > CACHE_TIMEOUT_INTERVAL) {
                        iterator.remove();
                    } else {
                        if (StringUtil.equalsIgnoreCase(sku.skuId, skuBean.sku_id)) {
                            need = false;
                            break;
                        }
                    }
                }
                if (need) needReqSkus.add(sku.skuId);
            }

            if (needReqSkus.size() == 0) { // 若现有商品都在缓存中，则不再去接口获取采购明细。
                doCheckInner(fromSkuSingle, finalList, items, false, callBack);
            } else {
                JustRequestUtil.postWebapiList(this, "/webapi/WmsApi/Purchase/GetPurchaseItemsOfPurchaser",
                        new BaseReqBean(new ScheduleReqBean(mReqBean.purchaserCoId, mReqBean.supplierCoId, mReqBean.supplierId, needReqSkus)),
                        new DataListListener<SchedulePurchaseDetailSkuBean>() {
                            @Override
                            public void onSuccess(int eventId, BaseListResponse<SchedulePurchaseDetailSkuBean> response) {
                                if (response.isSuccess() && response.hasData()) {
                                    // Returned lines are appended to the shared cached list, which
                                    // finalList refers to.
                                    finalList.addAll(response.data);
                                    // 有未查询到采购明细的商品时，记为无数据缓存
                                    if (response.data.size() < needReqSkus.size()) {
                                        boolean noData;
                                        for (String temp : needReqSkus) {
                                            noData = true;
                                            for (SchedulePurchaseDetailSkuBean today : response.data) {
                                                if (StringUtil.equalsIgnoreCase(temp, today.sku_id)) {
                                                    noData = false;
                                                    break;
                                                }
                                            }
                                            if (noData) {
                                                SchedulePurchaseDetailSkuBean newBean = new SchedulePurchaseDetailSkuBean();
                                                newBean.localNoData = true;
                                                newBean.sku_id = temp;
                                                finalList.add(newBean);
                                            }
                                        }
                                    }
                                    doCheckInner(fromSkuSingle, finalList, items, false, callBack);
                                } else {
                                    callBack.onCallBack(true);
                                }
                            }

                            @Override
                            public void onFailure(int eventId, BaseListResponse<SchedulePurchaseDetailSkuBean> response) {
                                callBack.onCallBack(true);
                            }
                        });
            }
        } else {
            doCheckInner(fromSkuSingle, mPurchaseDetailList, items, true, callBack);
        }
    }

    /**
     * For a single SKU, the result comes from checkSkuAndQtyNotInPo's callback, which may wait on
     * a confirm dialog. For several items, each is checked without a callback and any true return
     * fails the set. An alert-level excess returns false, so only a not_allow excess, a missing
     * SKU or a null list fails a pack.
     */
    private void doCheckInner(boolean fromSkuSingle, List<SchedulePurchaseDetailSkuBean> finalList,
                              List<ScheduleSubmitReqBean.Sku> items, boolean isPo, CallBack callBack) {
        boolean pass = true;
        if (fromSkuSingle) {
            ScheduleSubmitReqBean.Sku skuReq = items.get(0);
            checkSkuAndQtyNotInPo(isPo, finalList, skuReq.skuId, skuReq.qty, new OnOverCallback() {
                @Override
                public void onOverLimit(boolean isOverLimit) {
                    callBack.onCallBack(!isOverLimit);
                }
            });
        } else {
            for (ScheduleSubmitReqBean.Sku item : items) {
                if (checkSkuAndQtyNotInPo(isPo, finalList, item.skuId, item.qty, null)) pass = false;
            }
            callBack.onCallBack(pass);
        }
    }

    // 输入的是 skuId
    private void doSkuEnter(String text) {
        // 直接使用 skuId 校验
        CommonRequest.getSkuInfo(this, text, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo == null) {
                    setFocusAndSetTextNoDelay(mEtSkuId, null);
                    DialogJst.showError(ScheduleDeliveryActivity.this, "数据异常，请稍后再试", 3);
                } else if (ajaxInfo.IsSuccess) {
                    mSkuIdClsBtn.setVisibility(View.VISIBLE);
                    final SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;

                    // 表示有多个商品代码
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        RouterUtil.startActivityForResult(ScheduleDeliveryActivity.this,
                                "/wms/erpSkuList", bundle, CODE_REQUEST_PURCHASE_SKU_CODE_CHOICE);
                        setFocusAndSetTextNoDelay(mEtSkuId, "");
                        return;
                    }
                    isChooseSkuCode = false;

                    ScheduleSubmitReqBean.Sku sku = new ScheduleSubmitReqBean.Sku();
                    sku.skuId = skuInfo.SkuId;
                    sku.qty = BigDecimal.ZERO;
                    List<ScheduleSubmitReqBean.Sku> items = new ArrayList<>();
                    items.add(sku);
                    // 校验采购明细是否包含该商品
                    checkPackPurchaserDetail(true, items, new CallBack() {
                        @Override
                        public void onCallBack(boolean isOk) {
                            if (isOk) {
                                handleSkuEnter(skuInfo);
                            } else {
                                setFocusAndSetTextNoDelay(mEtSkuId, null);
                            }
                        }
                    });
                } else {
                    setFocusAndSetTextNoDelay(mEtSkuId, null);
                    DialogJst.showError(ScheduleDeliveryActivity.this, ajaxInfo.ErrorMsg, 3);
                }
            }
        });
    }

    /**
     * When the ProducedBatchSkuPack config is on and the SKU has a positive SubPackQty, a
     * multiplier label "X n" is shown; handleQtyEnter reads it back. mSku keeps the scanned SKU's
     * display fields until its quantity is entered.
     */
    private void handleSkuEnter(SkuInfo skuInfo) {
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
            mTvSubQty.setVisibility(View.VISIBLE);
            mTvSubQty.setText("X " + skuInfo.SubPackQty);
        } else {
            mTvSubQty.setVisibility(View.GONE);
            mTvSubQty.setText("");
        }

        mSku = new ScheduleSubmitReqBean.Sku();
        mSku.skuId = skuInfo.SkuId;
        mSku.pic = skuInfo.pic;
        mSku.name = skuInfo.getName();
        mSku.propertiesValue = skuInfo.PropertiesValue;
        mSku.iId = skuInfo.getIId();

        // By-each mode skips the quantity field and records one unit at once.
        if (!isByEach) {
            setFocus(mEtQty);
        } else {
            doQtyEnter(BigDecimal.ONE);
        }
    }

    /**
     * Needs mSku from handleSkuEnter. The purchase-detail check uses the quantity as entered; the
     * sub-pack multiplier is applied later in handleQtyEnter.
     */
    private void doQtyEnter(BigDecimal qty) {
        if (mSku == null) {
            setFocusAndSetTextNoDelay(mEtSkuId, null);
            DialogJst.showError(this, "商品数据异常", 1);
        } else {
            ScheduleSubmitReqBean.Sku sku = new ScheduleSubmitReqBean.Sku();
            sku.skuId = mSku.skuId;
            sku.qty = qty;

            List<ScheduleSubmitReqBean.Sku> items = new ArrayList<>();
            items.add(sku);
            // 校验采购明细是否包含该商品及数量
            checkPackPurchaserDetail(true, items, new CallBack() {
                @Override
                public void onCallBack(boolean isOk) {
                    if (isOk) {
                        handleQtyEnter(qty);
                    } else {
                        setFocusAndSetTextNoDelay(mEtQty, null);
                    }
                }
            });
        }
    }

    /**
     * The multiplier is parsed back from the label text. Example: label "X 12" with 3 entered
     * gives 3 × 12 = 36. finSku then either merges into an existing line by adding quantities or
     * adds mSku as a new line. Afterwards the inputs are cleared and focus returns to the SKU
     * field.
     */
    private void handleQtyEnter(BigDecimal qty) {
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mTvSubQty.getText().length() > 0) {
            qty = DecimalUtil.multiply(qty, mTvSubQty.getText().toString().replace("X ", ""));
        }
        mSku.qty = qty;
        final ScheduleSubmitReqBean.Sku sku = finSku(mSku.skuId);
        if (sku == null) {
            final ScheduleSubmitReqBean.Sku adds = mSku;
            if (mSettingBean.isByPackSku) {
                // This adds to the box at index 0, the one most recently entered in the pack
                // field. Without any box, entry returns to the pack field.
                if (CommonUtil.isEmptyList(mReqBean.packItems)) {
                    DialogJst.showError(this, "请先录入箱号", 1);
                    setFocusAndSetTextNoDelay(mEtPackId, null);
                    return;
                }
                mReqBean.packItems.get(0).item.add(adds);
            } else {
                // In SKU mode, a SKU not yet listed is appended to skuItems.
                mReqBean.skuItems.add(adds);
            }
        } else {
            // A repeated SKU adds to the existing line. Example: a line with 4 and a new entry of
            // 2 becomes 6.
            sku.qty = DecimalUtil.add(mSku.qty, sku.qty);
        }

        notifyListShow();

        mEtQty.setText(null);
        setFocusAndSetTextNoDelay(mEtSkuId, null);
        mTvSubQty.setText(null);
        mTvSubQty.setVisibility(View.GONE);
        playEnd();
    }

    /**
     * Type 1 marks pack-based bookings and type 2 SKU-based ones. useInventory is true only for a
     * supplier in manage mode. On success the purchase-detail cache is cleared and the form reset.
     * A failure keeps all data so the user can retry.
     */
    private void doSubmit() {
        mReqBean.type = mSettingBean.isByPack || mSettingBean.isByPackSku ? 1 : 2;
        mReqBean.useInventory = isSupplier && mSettingBean.isManageMode;
        mReqBean.remark = mEtRemark.getText().toString().trim();

        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/SPCooperation/SavePackInfo", mReqBean.transformSummitData(),
                new DataListener<JSONObject>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<JSONObject> response) {
                        if (response.isSuccess() && response.hasData()) {
                            mAllPurchaseDetailMap.clear();
                            reset();
                            playEnd();
                            DialogJst.showError(ScheduleDeliveryActivity.this, "预约成功", 1);
                        } else {
                            DialogJst.showError(ScheduleDeliveryActivity.this, CommonUtil.errorMsg(response.msg), 3);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<JSONObject> response) {
                        DialogJst.showError(ScheduleDeliveryActivity.this, CommonUtil.errorMsg(response.msg), 3);
                    }
                });
    }

    /**
     * Pack-SKU mode searches only the current pack at index 0, so the same SKU in another pack
     * stays a separate line. Other modes search skuItems. Matching ignores case.
     */
    private ScheduleSubmitReqBean.Sku finSku(String skuId) {
        List<ScheduleSubmitReqBean.Sku> items;
        if (mSettingBean.isByPackSku) {
            items = CommonUtil.isNotEmptyList(mReqBean.packItems) ? mReqBean.packItems.get(0).item : null;
        } else {
            items = mReqBean.skuItems;
        }

        if (CommonUtil.isEmptyList(items)) return null;
        for (ScheduleSubmitReqBean.Sku bean : items) {
            if (StringUtil.equalsIgnoreCase(skuId, bean.skuId)) {
                return bean;
            }
        }
        return null;
    }

    // 获取当前要提交数据中的SKU数量
    private BigDecimal getSkuQty(String skuId) {
        BigDecimal qtyOld = BigDecimal.ZERO;

        if (mSettingBean.isByPackSku || mSettingBean.isByPack) {
            for (ScheduleSubmitReqBean.PackSkuItem packSkuItem : mReqBean.packItems) {
                for (ScheduleSubmitReqBean.Sku sku : packSkuItem.item) {
                    if (StringUtil.equalsIgnoreCase(skuId, sku.skuId)) {
                        qtyOld = DecimalUtil.add(qtyOld, sku.qty);
                    }
                }
                for (ScheduleSubmitReqBean.Sku sku : packSkuItem.originSkuList) {
                    if (StringUtil.equalsIgnoreCase(skuId, sku.skuId)) {
                        qtyOld = DecimalUtil.add(qtyOld, sku.qty);
                    }
                }
            }
        } else {
            for (ScheduleSubmitReqBean.Sku sku : mReqBean.skuItems) {
                if (StringUtil.equalsIgnoreCase(skuId, sku.skuId)) {
                    qtyOld = DecimalUtil.add(qtyOld, sku.qty);
                }
            }
        }

        return qtyOld;
    }

    /**
     * 校验商品是否在采购明细中，以及商品预约数量是否超过可预约数量
     *
     * @return true 因为异常停止后续操作
     */
    private boolean checkSkuAndQtyNotInPo(boolean isPo, List<SchedulePurchaseDetailSkuBean> purchaseList, String skuId,
                                          BigDecimal qty, OnOverCallback callback) {
        if (purchaseList == null) {
            if (isPo) DialogJst.showError(this, "请先输入有效采购单号", 2);
            return true;
        }

        for (SchedulePurchaseDetailSkuBean bean : purchaseList) {
            if (StringUtil.equalsIgnoreCase(bean.sku_id, skuId) && !bean.localNoData) {
                //只有超入设置为alert或者not_allow时，才启用超入控制
                if ("not_allow".equalsIgnoreCase(bean.over_in_setting) || "alert".equalsIgnoreCase(bean.over_in_setting)) {
                    //当前预约数 = 原预约数 + 当前输入数
                    BigDecimal qtyOld = getSkuQty(skuId);
                    qtyOld = DecimalUtil.add(qtyOld, qty);

                    // 当前输入数大于0且预约数大于可预约数量
                    if (DecimalUtil.greaterThanZero(qty) && DecimalUtil.greaterThan(qtyOld, bean.able_bio_qty)) {
                        // 禁止超入，直接返回校验结果；否则询问是否继续添加
                        if ("not_allow".equalsIgnoreCase(bean.over_in_setting)) {
                            DialogJst.showError(this, "商品" + skuId + "预约数["
                                    + DecimalUtil.getShowBigDecimal(qtyOld) + "]" + (isPo ? "超过剩余可预约数" : "超过总采购数量") + "["
                                    + DecimalUtil.getShowBigDecimal(bean.able_bio_qty) + "]，禁止超入", 2);
                            if (callback != null) callback.onOverLimit(true);
                            return true;
                        } else {
                            SoundUtil.getInstance().playAir();
                            DialogJst.sendConfrimMessage(this, "商品" + skuId + "预约数["
                                            + DecimalUtil.getShowBigDecimal(qtyOld) + "]已大于商品剩余可预约数["
                                            + DecimalUtil.getShowBigDecimal(bean.able_bio_qty) + "],是否允许继续添加？",
                                    new DialogJst.OnActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            if (callback != null)
                                                callback.onOverLimit(false);
                                        }

                                        @Override
                                        public void onCancel() {
                                            if (callback != null)
                                                callback.onOverLimit(true);
                                        }
                                    });
                            // Returns false before the user answers. The answer reaches the caller
                            // only through callback: true on cancel, false on confirm.
                            return false;
                        }
                    } else {
                        if (callback != null) callback.onOverLimit(false);
                        return false;
                    }
                } else {
                    // 可以继续操作
                    if (callback != null) callback.onOverLimit(false);
                    return false;
                }
            }
        }

        // Reached when no usable entry matches, including when only a placeholder exists. The
        // message depends on whether a manual PO is in use.
        DialogJst.showError(this, (isPo ? "采购单不包含商品：" : "无需采购该商品：") + skuId, 2);
        return true;
    }

    /**
     * Builds the rows: view type 0 for packs, 1 for single SKUs and 2 for iId totals. The header
     * shows the pack count in pack modes and the summed quantity in SKU mode. Example: SKUs A (iId
     * P, 2), B (iId P, 3) and C (iId Q, 1) grouped by iId give rows P:5 and Q:1, with header 6.
     */
    private void notifyListShow() {
        List<DataWrapperItem> show = new ArrayList<>();
        BigDecimal qty;
        if (mSettingBean.isByPack || mSettingBean.isByPackSku) {
            for (ScheduleSubmitReqBean.PackSkuItem item : mReqBean.packItems) {
                show.add(new DataWrapperItem(0, item));
            }
            mTvDetailQty.setText(String.valueOf(mReqBean.packItems.size()));
        } else {
            qty = BigDecimal.ZERO;
            IIdBean iIdBean;
            for (ScheduleSubmitReqBean.Sku sku : mReqBean.skuItems) {
                qty = DecimalUtil.add(qty, sku.qty);
                if (isByIId) {
                    boolean exist = false;
                    for (DataWrapperItem item : show) {
                        iIdBean = (IIdBean) item.data;
                        if (StringUtil.equalsIgnoreCase(iIdBean.iid, sku.iId)) {
                            iIdBean.qty = DecimalUtil.add(iIdBean.qty, sku.qty);
                            exist = true;
                        }
                    }
                    if (!exist) {
                        iIdBean = new IIdBean();
                        iIdBean.iid = sku.iId;
                        iIdBean.qty = sku.qty;
                        show.add(new DataWrapperItem(2, iIdBean));
                    }
                } else {
                    show.add(new DataWrapperItem(1, sku));
                }
            }
            mTvDetailQty.setText(DecimalUtil.getShowBigDecimal(qty));
        }

        mAdapter.refreshData(show);
    }

    /**
     * Asks for confirmation before deleting. A SKU row is removed from skuItems. A pack row
     * removes the pack, and if it is the pack in the pack field, the inputs clear and focus
     * returns there. An iId row removes every SKU whose iId matches without regard to case.
     */
    @Override
    public void onRemove(int position, final DataWrapperItem bean) {
        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                if (bean.data instanceof ScheduleSubmitReqBean.Sku) {
                    mReqBean.skuItems.remove(bean.data);
                } else if (bean.data instanceof ScheduleSubmitReqBean.PackSkuItem) {
                    mReqBean.packItems.remove(bean.data);
                    if (StringUtil.equalsIgnoreCase(((ScheduleSubmitReqBean.PackSkuItem) bean.data).packId, mEtPackId.getText().toString().trim())) {
                        mEtSkuId.setText(null);
                        mEtQty.setText(null);
                        setFocusAndSetTextNoDelay(mEtPackId, null);
                    }
                } else if (bean.data instanceof IIdBean) {
                    if (CommonUtil.isEmptyList(mReqBean.skuItems)) {
                        return;
                    }
                    IIdBean iid = (IIdBean) bean.data;
                    Iterator<ScheduleSubmitReqBean.Sku> iterator = mReqBean.skuItems.iterator();
                    while (iterator.hasNext()) {
                        if (StringUtil.equalsIgnoreCase(iterator.next().iId, iid.iid)) {
                            iterator.remove();
                        }
                    }
                }
                notifyListShow();
            }

            @Override
            public void onCancel() {
                // donothing
            }
        });
    }

    /**
     * true means the entry passed its check and can proceed.
     */
    private interface CallBack {
        void onCallBack(boolean isOk);
    }

    /**
     * true means the entry must stop: blocked by not_allow or refused at the alert prompt.
     */
    private interface OnOverCallback {
        void onOverLimit(boolean isOverLimit);
    }
}
