/*
 * Drives a barcode-scanning screen that takes goods out of stock by item, gathering scans in
 * mSkuScanList and posting them in one submit. A scan goes from mEditActionListener through
 * loadSkuInfo, its serial-code checks, analysisSkuInfo and checkIoSkuIfNeed to
 * analysisSkuInfoInner. From there it moves to a stock lookup (setSku or setSkuUnPackActivated),
 * and goQty or the quantity field then hands a number to setQty, which appends to the list.
 * mSkuInfo holds the last loaded item and mActiveSkuInfo is set only once its stock is known.
 * setQty checks quantities against mMax and mBatchPackQty. Submission goes through confirm, or
 * confirmByBin when serial codes carry a bin.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.otherinout.adapter.ErpOtherOutSkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IoIdStatusInfoBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.request.IoSkuCheckReq;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.SkuScanList;
import com.tortarel.JustErp.app.wms.model.SubmitOutBinItms;
import com.tortarel.JustErp.app.wms.model.UnlockModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.recycleutils.HeaderAndFooterWrapper;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按商品出库
 */
public class ErpOtherOutSkuActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * Sentinel meaning "maximum not known": reLoadScanInfo and setSku start mMax from it, and
     * setBinQtyTxt shows a text marker instead of a number while mMax still equals it.
     */
    private static final BigDecimal QTY_CONSTANT_99999 = DecimalUtil.toBigDecimal(99999);
    /**
     * Every accepted scan lands here through setQty; getListData builds the visible rows from it
     * and confirm/confirmByBin build the submit payload from it. reLoadScanInfo replaces it with a
     * fresh instance rather than clearing it.
     */
    private SkuScanList mSkuScanList = new SkuScanList();
    /**
     * Set only after the stock lookup for mSkuInfo succeeds (or directly for serial codes read
     * from a bin); setQty refuses to work while it is null and nulls it after each append, so each
     * lookup allows exactly one quantity to be added.
     */
    private SkuInfo mActiveSkuInfo = null;
    /**
     * Upper-cased serial codes already scanned in this session, used by mEditActionListener to
     * reject repeats. Entries are added in analysisSkuInfoInner, dropped when an item row is
     * deleted, and cleared only by reLoadScanInfo(true), so a successful submit (which resets with
     * false) still blocks re-scanning the same codes.
     */
    private final Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Upper bound for the total quantity of the active item: setQty rejects any add that would
     * push the already-scanned quantity past it.
     */
    private BigDecimal mMax = QTY_CONSTANT_99999;//最大数量
    /**
     * Warehouse type of the chosen warehouse, passed to the default-batch lookups and to the batch
     * list screen.
     */
    private String mToBinType = "";
    /**
     * Filled from the user picker result (request 102); confirm refuses to submit while it is
     * empty and the user field is switched on.
     */
    private String outUserId = "";//出入库人员id
    /**
     * Zero after resetProduct; setQty compares against it only for batch-enabled items when
     * batches come from the default pack, so a zero here blocks every quantity for such an item
     * until a batch quantity has been loaded.
     */
    private BigDecimal mBatchPackQty = BigDecimal.ZERO;//当前批次的总数量，即最大数量


    /**
     * Views are looked up in initComponse; most of them live in the list header view rather than
     * in the activity layout.
     */
    private TextView titleTxt, totalInfoTxt, warehouseTxt, warehouseValue, outTypeTxt, outUserTxt, outTypeValue, outUserValue, unLockQtyTxt,
            binQtyTxt, subPackQtyText, mTvBySku, mTvByIId;
    private Button submitBtn, resetBtn;
    private ImageView btn_speech, mWhArrow;
    private View outTypeBtn, outUserBtn, selectBtn, qtyLayout, mSkuScanBtn;
    private EditText skuEdit, numEdit, backup_edit, mEtIoId;
    /**
     * Out-type choices from loadOutTypeConfig, stays null until that request succeeds, in which
     * case the picker receives an empty string.
     */
    private JSONArray config;
    /**
     * Timestamp taken when a plain submit starts; reset to 0 after the duration is reported so one
     * submit is counted once.
     */
    private long mOtherOutStart = 0;
    /**
     * Operator list from loadUsersConfig; null until that request returns.
     */
    private JSONArray users;
    /**
     * Chosen out-type text; doSubmitBtn blocks submission while it is empty and the type is
     * mandatory.
     */
    private String outType;
    private String outUser;
    private IatUtil mIatUtil;
    private LockWhView mLockWhView;
    List<WhInfoWarehouse> mWhList;
    private RelativeLayout mRlIoId, mRlRemark;
    private LinearLayout mLlSelectSku, mLlShowQty;
    private RecyclerView mRvContent;
    /**
     * Numeric warehouse id sent with the plain submit and to the item picker; re-read from
     * warehouseValue in reLoadScanInfo and set directly by getWarehouse and loadIoIdInfo.
     */
    private int mWhId;
    private ErpOtherOutSkuListAdapter mAdapter;
    private ProductViewV2 mProductViewDst;
    private boolean mIsEnableProductionBatch;
    /**
     * When true the list shows one row per IId with summed quantities instead of one row per
     * scanned entry.
     */
    private boolean isByIId;
    private View mHeaderView;
    private ImageView mIvSetting;
    /**
     * Screen switches read from preferences in initSwitchShow; they decide which inputs are
     * visible and which submit fields are sent.
     */
    private boolean isInputLock, isInputType, isInputUser, isInputIoId, isShowRemark, isChooseSkuCode,
            isZhuDefaultNum, isScanSkuSn;
    /**
     * Quantity that goQty applies per scan in by-each mode when the default-number switch is on;
     * read from preferences with 1 as default.
     */
    private int mEachUnit = 1;
    /**
     * Shared by skuEdit and mEtIoId, branching on the view id so one listener serves both inputs.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
            // Every key or action is consumed by returning true, so the system never handles Enter
            // on these fields itself.
            if (isKeyEnter(keycode, event)) {
                // The raw trimmed text is kept beside the formatted item id because loadSkuInfo
                // receives both.
                String barcode = skuEdit.getText().toString().trim();
                String sku = Utility.formatSkuId(skuEdit);
                if (v.getId() == skuEdit.getId()) {// sku
                    // The duplicate check compares upper-case text because serial codes are stored
                    // upper-cased in mSkuSNList, so a repeat in different case is still caught.
                    if (StringUtil.isNotEmpty(sku)) {//输入的商品
                        subPackQtyText.setText("");
                        subPackQtyText.setVisibility(View.GONE);
                        //判断是否已经扫描了
                        if (mSkuSNList.contains(sku.toUpperCase())) {
                            showToast("该唯一码[" + sku + "]已扫描!");
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            loadSkuInfo(barcode, sku);
                        }
                    } else {
                        showToast("请扫描商品");
                        setFocusAndSetText(skuEdit, "");
                    }
                } else if (v.getId() == mEtIoId.getId()) {
                    String ioId = mEtIoId.getText().toString().trim();
                    if (StringUtil.isEmpty(ioId)) {
                        DialogJst.showError(ErpOtherOutSkuActivity.this, "出库单号不能为空", 1);
                        return true;
                    }
                    // The order number is validated on the server; only a waiting order is
                    // accepted and it then fixes the warehouse.
                    loadIoIdInfo(ioId);
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setUpIat and initComponse look up views, and initComponse
        // must finish before initValue, which writes to those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_other_out_sku);
        setUpIat();
        initComponse();
        initValue();
    }

    /**
     * Shows or hides the quantity row for the current by-each state. Example: by-each on,
     * default-number switch on, unit 5 gives a visible field holding "5"; with the switch off the
     * row is hidden because goQty supplies 1 itself; outside by-each the field is emptied for
     * manual entry.
     */
    private void updateZhuView() {
        if (isByEach) {
            if (isZhuDefaultNum) {
                numEdit.setText(String.valueOf(mEachUnit));
                qtyLayout.setVisibility(View.VISIBLE);
            } else {
                qtyLayout.setVisibility(View.GONE);
            }
        } else {
            numEdit.setText("");
            qtyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initSwitchShow runs before reLoadScanInfo because the reset picks its focus target from
     * isInputIoId. At that first reset mAdapter is still null, so its list refresh is skipped; the
     * adapter and wrapper are created afterwards.
     */
    private void initValue() {
        titleTxt.setText("按商品出库");
        warehouseTxt.setText("当前：主仓");
        initSwitchShow();
        reLoadScanInfo(true);
        loadOutTypeConfig();
        loadUsersConfig();
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("from", "按商品出库");
                mIntent.setClass(ErpOtherOutSkuActivity.this, ErpOtherInSettingActivity.class);
                // The settings screen returns through request 121, which onActivityResult handles
                // in the branch where no result data comes back.
                startActivityForResult(mIntent, 121);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        mAdapter = new ErpOtherOutSkuListAdapter(this);
        // One header slot is reserved because the wrapper below inserts mHeaderView, which carries
        // the whole scan form, as the first list row.
        mAdapter.setHeaderCount(1);
        HeaderAndFooterWrapper wrapper = new HeaderAndFooterWrapper(mAdapter);
        wrapper.addHeaderView(mHeaderView);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mRvContent.setAdapter(wrapper);
        mAdapter.setRemoveListener(new ErpOtherOutSkuListAdapter.RemoveListener() {
            @Override
            public void onRemove(int position, DataWrapperItem item) {
                // Deleting a row always goes through a confirmation dialog; only onConfirm changes
                // the list.
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        removeListData(item);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // Applies the selected style to the two view-mode tabs before any switch by the user.
        initByStatus();
        // Replaces the placeholder warehouse "1" with the first enabled warehouse once the request
        // returns.
        getWarehouse();
    }

    /**
     * Reads the switches and shows or hides the matching inputs. A mandatory out type forces the
     * type switch on and the order-number switch off, and produced batches also force the order
     * number off, before the values are read back. isScanSkuSn needs its own switch plus pack,
     * serial-code and serial-extra settings, with produced batches off.
     */
    private void initSwitchShow() {
        if (_WMSSetting.OtherInoutTypeMust) {
            JustSP.get().putBoolean("other_out_sku_type", true);
            mSp.putBoolean("other_out_sku_io_id", false);
        }
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            mSp.putBoolean("other_out_sku_io_id", false);
        }
        isInputLock = mSp.getBoolean("other_out_sku_lock_wh", false);
        isInputType = mSp.getBoolean("other_out_sku_type", false);
        isInputUser = mSp.getBoolean("other_out_sku_user", false);
        isInputIoId = mSp.getBoolean("other_out_sku_io_id", false);
        isShowRemark = mSp.getBoolean("other_out_sku_remark", false);

        isScanSkuSn = mSp.getBoolean("other_out_sku_sku_sn", false) && _WMSSetting.PackActivated &&
                _WMSSetting.SkuSnActivated && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
                && WmsConfig.getInstance().getConfig().isLoadSkuSnExtra() && !WmsConfig.getInstance().getConfig().EnableProducedBatch;
        isZhuDefaultNum = JustSP.get().getBoolean("other_out_sku_zhu_num_switch");
        mEachUnit = JustSP.get().getInt("other_out_sku_zhu_num", 1);

        outTypeBtn.setVisibility(isInputType ? View.VISIBLE : View.GONE);
        outUserBtn.setVisibility(isInputUser ? View.VISIBLE : View.GONE);
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        mRlRemark.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
        mRlIoId.setVisibility(isInputIoId ? View.VISIBLE : View.GONE);

        // In order-number mode the warehouse comes from the order, so the picker is disabled and
        // its arrow hidden.
        selectBtn.setClickable(!isInputIoId);
        mWhArrow.setVisibility(isInputIoId ? View.INVISIBLE : View.VISIBLE);

        // A hidden remark field is emptied so a stale remark is not sent with the next submit.
        if (!isShowRemark) {
            backup_edit.setText("");
        }

        updateZhuView();
    }

    private void initComponse() {
        mHeaderView = getLayoutInflater().inflate(R.layout.item_header_erp_other_out_sku, null);
        // Inflated without a parent, the header would get the list's wrap-content default and a narrow column.
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        titleTxt = findViewById(R.id.top_title);
        submitBtn = findViewById(R.id.otherout_submit_btn);
        resetBtn = findViewById(R.id.reset_btn);
        mRvContent = findViewById(R.id.rv_other_out_sku);
        mIvSetting = findViewById(R.id.top_right_setting);

        // These base-class fields are bound to the header's item-info block so the shared
        // showSkuInfo can fill them.
        lvSku = mHeaderView.findViewById(R.id.layout_sku_info);
        skuInfoText = mHeaderView.findViewById(R.id.sku_info);
        skuOtherInfoText = mHeaderView.findViewById(R.id.sku_other_info);
        skuIdText = mHeaderView.findViewById(R.id.sku_id);
        skuImg = mHeaderView.findViewById(R.id.sku_img);
        mIvExpend = mHeaderView.findViewById(R.id.iv_expend);
        zhuTxt = mHeaderView.findViewById(R.id.zhujian_txt);// 主件切换按钮
        initErpViewData();// 附件数据

        mSkuScanBtn = mHeaderView.findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        // The camera scan button is offered only when pack management is off.
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        btn_speech = mHeaderView.findViewById(R.id.btn_speech);
        binQtyTxt = mHeaderView.findViewById(R.id.bin_qty_edit);//最大库存
        mLockWhView = mHeaderView.findViewById(R.id.LockWhView);
        backup_edit = mHeaderView.findViewById(R.id.backup_edit);
        outUserTxt = mHeaderView.findViewById(R.id.out_user_txt);
        outTypeTxt = mHeaderView.findViewById(R.id.out_type_txt);
        outUserValue = mHeaderView.findViewById(R.id.out_user_value);
        outTypeValue = mHeaderView.findViewById(R.id.out_type_value);
        skuEdit = mHeaderView.findViewById(R.id.otherout_sku_no_edit);
        numEdit = mHeaderView.findViewById(R.id.otherout_sku_num_edit);
        subPackQtyText = mHeaderView.findViewById(R.id.txt_SubPackQty);
        outTypeBtn = mHeaderView.findViewById(R.id.out_type_select_btn);
        outUserBtn = mHeaderView.findViewById(R.id.out_user_select_btn);
        selectBtn = mHeaderView.findViewById(R.id.otherout_sku_select_btn);
        qtyLayout = mHeaderView.findViewById(R.id.otherout_sku_num_layout);
        warehouseTxt = mHeaderView.findViewById(R.id.otherout_warehouse_txt);
        warehouseValue = mHeaderView.findViewById(R.id.otherout_warehouse_value);
        totalInfoTxt = mHeaderView.findViewById(R.id.otherout_sku_info_txt);
        unLockQtyTxt = mHeaderView.findViewById(R.id.otherout_sku_share_txt);
        mProductViewDst = mHeaderView.findViewById(R.id.product_view_dst);
        mTvBySku = mHeaderView.findViewById(R.id.tv_by_sku);
        mTvByIId = mHeaderView.findViewById(R.id.tv_by_iid);
        mRlIoId = mHeaderView.findViewById(R.id.rl_io_id);
        mEtIoId = mHeaderView.findViewById(R.id.et_io_id);
        mWhArrow = mHeaderView.findViewById(R.id.floor_right_more);
        mLlSelectSku = mHeaderView.findViewById(R.id.ll_select_sku);
        mRlRemark = mHeaderView.findViewById(R.id.rl_remark);
        mLlShowQty = mHeaderView.findViewById(R.id.ll_show_qty);


        resetBtn.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        outTypeBtn.setOnClickListener(this);
        outUserBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        mLlSelectSku.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);

        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(numEdit);
        addEditChangTextListener(mEtIoId);
        skuEdit.setOnEditorActionListener(mEditActionListener);
        mEtIoId.setOnEditorActionListener(mEditActionListener);
        zhuTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles by-each in the base class, then updateZhuView adjusts the quantity row
                // to the new state.
                switchByeach();
                updateZhuView();
            }
        });
        // Runs when a quantity is confirmed in numEdit: zero or negative values are rejected at
        // once, others go through QtyUtil's check and then checkQty, which may scale by the
        // sub-pack factor.
        setNumEditView(numEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final BigDecimal qty = DecimalUtil.toBigDecimal(numEdit.getText().toString().trim());
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    showToast(R.string.err_number);
                    setFocusAndSetTextNoDelay(numEdit, "");
                } else {
                    QtyUtil.checkQty(ErpOtherOutSkuActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            checkQty(qty);
                        }

                        @Override
                        public void onFail() {
                            showToast(R.string.err_number);
                            setFocusAndSetTextNoDelay(numEdit, "");
                        }
                    });

                }
                return true;
            }
        }));

        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                // Once a batch is chosen or loaded the quantity step continues exactly as after a
                // stock lookup.
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                // isGJ is the inverse of the default-pack batch mode, and the warehouse type is
                // passed only in that mode for a batch-enabled item.
                intent.putExtra("isGJ", !isProducedBatchByDefaultPack());
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", warehouseValue.getText().toString());

                if (isProducedBatchByDefaultPack()) {
                    if (mSkuInfo != null) {
                        if (mSkuInfo.IsEnableProductionBatch) {
                            intent.putExtra("wareHouseType", mToBinType);
                        }
                    }
                }

                intent.setClass(ErpOtherOutSkuActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                // The batch list returns its quantity as a string, which becomes the batch limit
                // setQty checks against.
                mBatchPackQty = DecimalUtil.toBigDecimal(data.getStringExtra("qty"));
                setBinQtyMaxTxt(mBatchPackQty);
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // Asks the product view to load a default batch only in default-pack batch mode,
                // scoped to the current warehouse type.
                return ProductViewDataBean.build(mSkuInfo).needRequestDefaultBatch(isProducedBatchByDefaultPack(), "", mToBinType);
            }

            @Override
            public void onDefaultPackItemsBatchInfoLoaded(BatchIdListModel model) {
                super.onDefaultPackItemsBatchInfoLoaded(model);
                // Same effect as the list result: the loaded batch quantity becomes the limit and
                // the right half of binQtyTxt.
                mBatchPackQty = model.qty;
                setBinQtyMaxTxt(mBatchPackQty);
            }
        });

        //默认主仓选中
        warehouseValue.setText("1");
    }

    /**
     * Speech recognition writes its text straight into the remark field; errors are ignored.
     */
    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
                UMengEvent.xunfeiOcr("按商品出库");
            }

            @Override
            public void onError(String tip) {
            }
        });
    }

    /**
     * 重置信息
     */
    private void reLoadScanInfo(boolean isReset) {
        // Returns the screen to its empty state: new scan list, warehouse id re-read, inputs and
        // counters cleared, mMax back to the sentinel and batch data reset. isReset true also
        // forgets scanned serial codes; submits and the order-number switch pass false so those
        // codes stay blocked.
        mSkuScanList = new SkuScanList();//扫描数量临时集合
        mWhId = StringUtil.toInt(warehouseValue.getText().toString());
        mActiveSkuInfo = null;
        skuEdit.setText("");
        resetQtyEdit();
        mEtIoId.setText("");
        cleanSkuInfo();
        totalInfoTxt.setText("");//本次出库
        backup_edit.setText("");
        mMax = QTY_CONSTANT_99999;
        binQtyTxt.setText("0/0");//批次数量
        // Order-number mode starts at the order field because scans need the order first;
        // otherwise scanning starts at the item field.
        if (isInputIoId) {
            setFocus(mEtIoId);
        } else {
            setFocus(skuEdit);
        }
        subPackQtyText.setText("");
        unLockQtyTxt.setText("0");//可用数量
        subPackQtyText.setVisibility(View.GONE);
        mProductViewDst.init(false);

        mIsEnableProductionBatch = false;
        if (isReset) {
            mSkuSNList.clear();//已扫描的唯一码列表
        }
        resetProduct();

        // Position 0 of the virtual-warehouse spinner is treated by confirm as "nothing chosen",
        // so the reset forces a new choice.
        if (mLockWhView.mSpinnerWhName != null) {
            mLockWhView.mSpinnerWhName.setSelection(0);
        }
        if (mAdapter != null) {
            mAdapter.refreshData(getListData());
        }
    }

    /**
     * 调用方法获取库存
     */
    private void setSku() {
        // Looks up stock of mSkuInfo in the default pack for the current warehouse. On success the
        // server ids replace the local ones, SubPackQty only when positive, and mMax becomes
        // fromPackQty or stays the sentinel. After the unlock count and progress text, the item
        // becomes active; batch-enabled items in default-pack mode wait for an async batch lookup,
        // others go to goQty.
        try {
            String mWhStr = warehouseValue.getText().toString();
            List<Object> data = new ArrayList<Object>();
            data.add(mSkuInfo.SkuId);
            data.add(mWhStr);
            CommonRequest.getCommonRequest("/app/wms/OtherInOut/OtherOutCount.aspx", "LoadSkuInfoInDefaultPack", data, this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        Bundle bundle = msg.getData();
                        boolean isSuccess = bundle.getBoolean("IsSuccess");
                        if (isSuccess) {
                            String returnValue = bundle.getString("returnValue");
                            JSONObject object = JSONObject.parseObject(returnValue);
                            mSkuInfo.SkuId = object.getString("sku_id");
                            mSkuInfo.NumSkuId = object.getString("num_sku_id");
                            mSkuInfo.PropertiesValue = object.getString("properties_value");
                            if (StringUtil.getIntValue(object, "sub_pack_qty", 0) > 0) {
                                mSkuInfo.SubPackQty = StringUtil.getIntValue(object, "sub_pack_qty", 0);
                            }

                            // Serial and non-serial items may not share one list: once the list is
                            // non-empty, an item whose serial flag differs from the list's is
                            // refused, e.g. a plain item scanned after a serial code.
                            if (mSkuScanList.getSkuList().size() > 0 && mSkuScanList.isSkuSn() != mSkuInfo.isSkuSn()) {
                                showToast("唯一码和非唯一码不能混合扫，请确认!");
                                skuEdit.setText("");
                                setFocus(skuEdit);
                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);
                                return true;
                            }

                            // Quantity of this item already in the list, shown as the left half of
                            // the progress text.
                            BigDecimal scanQty = mSkuScanList.getQty(mSkuInfo.SkuId);
                            mMax = QTY_CONSTANT_99999;
                            if (object.containsKey("fromPackQty")) {
                                mMax = StringUtil.getBigDecimal(object, "fromPackQty");
                            }

                            getUnlockQty(mSkuInfo.SkuId);
                            setBinQtyTxt(scanQty);
                            mActiveSkuInfo = mSkuInfo;

                            // For a batch-enabled item the default batch is fetched
                            // asynchronously; returning true here skips the resetProduct and goQty
                            // below, which would otherwise wipe the batch quantity just loaded.
                            if (isProducedBatchByDefaultPack()) {
                                if (mSkuInfo != null) {
                                    if (mSkuInfo.IsEnableProductionBatch) {//启用批次
                                        CommonRequest.getDefaultPackItemsBatchInfo(ErpOtherOutSkuActivity.this, mToBinType, "", skuEdit.getText().toString().trim(), new CommonRequest.OnDefaultPackItemsBatchListener() {
                                            @Override
                                            public void onBatchLoaded(int code, DefaultPackBatchBean info) {
                                                // Code 0 with data seeds the product view and
                                                // continues to the quantity; code 0 without data
                                                // opens the batch picker instead; any other code
                                                // clears the scan.
                                                if (code == 0) {
                                                    if (info != null) {
                                                        mBatchPackQty = info.qty;
                                                        mProductViewDst.initWithValue(info.batch_id, info.created, info.expiration_date, info.supplier_id, info.supplier_name);
                                                        goQty();
                                                    } else {
                                                        mProductViewDst.init(true);
                                                    }
                                                } else {
                                                    setFocusAndSetText(skuEdit, null);
                                                }
                                            }
                                        });
                                        return true;
                                    }
                                }
                            }
                            // resetProduct sets mBatchPackQty to zero, which only matters to
                            // setQty for batch-enabled items in default-pack mode.
                            resetProduct();
                            goQty();
                        } else {
                            skuEdit.setText("");
                            setFocus(skuEdit);
                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);
                            DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 3);
                    }
                    return true;
                }
            }));
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    /**
     * When produced-batch packs are on and a factor label is shown, the typed quantity counts
     * packs: 3 with label "X 12" becomes 36 before setQty.
     */
    private void checkQty(BigDecimal qty) {
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            String nStr = subPackQtyText.getText().toString().replace("X ", "");
            setQty(DecimalUtil.multiply(qty, nStr));
        } else {
            setQty(qty);
        }
    }


    /**
     * Chooses the quantity without typing where possible. Example: by-each with default number on,
     * unit 5 and SubPackQty 0 gives 5; the same item with SubPackQty 6 under produced-batch packs
     * gives 6; a non-by-each item whose lookup returned scanQty 2 gives 2; otherwise numEdit gets
     * focus.
     */
    private void goQty() {
        if (mSkuInfo.isSkuSn() || isByEach) {
            // Serial-coded items always start at 1. By-each items use the configured unit only
            // when the default-number switch is on. A positive SubPackQty under
            // ProducedBatchSkuPack replaces the by-each value.
            int e = !mSkuInfo.isSkuSn() && isZhuDefaultNum ? mEachUnit : 1;
            BigDecimal dstQty = DecimalUtil.toBigDecimal(e);
            if (!mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                dstQty = DecimalUtil.toBigDecimal(Integer.valueOf(mSkuInfo.SubPackQty));
            }
            setQty(dstQty);
        } else if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {
            setQty(mSkuInfo.scanQty);
        } else {
            setFocus(numEdit);
            numEdit.setText("");
        }
    }

    /**
     * Pack没启用
     */
    private void setSkuUnPackActivated() {
        // Stock lookup used when pack management is off. The server qty becomes mMax directly, and
        // an item with zero or negative stock is refused. The quantity is then chosen as in goQty,
        // except the manual branch may open the batch picker first and shows the sub-pack factor
        // label.
        String warehouse = warehouseValue.getText().toString();
        List<Object> data = new ArrayList<Object>();
        data.add(warehouse);
        data.add(mSkuInfo.SkuId);
        WMSHttpUtil.postObject("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "GetInventory", data, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo != null) {
                        if (ajaxInfo.IsSuccess) {
                            JSONObject object = (JSONObject) ajaxInfo.Obj;
                            mSkuInfo.SkuId = object.getString("sku_id");
                            // This path never carries a num_sku_id, so any value from the barcode
                            // lookup is cleared.
                            mSkuInfo.NumSkuId = null;
                            mSkuInfo.PropertiesValue = object.getString("properties_value");
                            if (mSkuScanList.getSkuList().size() > 0 && mSkuScanList.isSkuSn() != mSkuInfo.isSkuSn()) {
                                showToast("唯一码和非唯一码不能混合扫，请确认!");
                                skuEdit.setText("");
                                setFocus(skuEdit);
                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);
                                return;
                            }
                            BigDecimal scanQty = mSkuScanList.getQty(mSkuInfo.SkuId);
                            // Unlike setSku there is no sentinel fallback here: the reported stock
                            // is the hard limit checked in setQty.
                            mMax = StringUtil.getBigDecimal(object, "qty");
                            if (DecimalUtil.smallerOrEqualThan(mMax, 0)) {
                                DialogJst.showError(mBaseActivity, "该商品" + mSkuInfo.SkuId + "库存为" +
                                        String.valueOf(mMax) + "，不支持操作！", 1);

                                setFocusAndSetTextNoDelay(skuEdit, "");
                                return;
                            }

                            getUnlockQty(mSkuInfo.SkuId);
                            setBinQtyTxt(scanQty);
                            mActiveSkuInfo = mSkuInfo;
                            if (mSkuInfo.isSkuSn() || isByEach) {
                                BigDecimal e;
                                if (mSkuInfo.isSkuSn()) {
                                    e = DecimalUtil.toBigDecimal(1);
                                } else {
                                    e = DecimalUtil.toBigDecimal(isZhuDefaultNum ? mEachUnit : 1);
                                }
                                BigDecimal dst = e;
                                if (!mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                                    dst = DecimalUtil.toBigDecimal(Integer.valueOf(mSkuInfo.SubPackQty));
                                }
                                setQty(dst);
                            } else if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {//获取库存和出库数量成功
                                setQty(mSkuInfo.scanQty);
                            } else {
                                // With produced batches on and not force-closed, a batch-enabled
                                // item must pick a batch first; the picker's callback later
                                // resumes through goQty.
                                if (_WMSSetting.PackActivated == false && _WMSSetting.EnableProducedBatch) {//启用了批次,必须要先查批次
                                    //未取到批次的情况下不允许选择数量
                                    if (!_WMSSetting.IsForcedClosureBatch && mIsEnableProductionBatch) {
                                        mProductViewDst.init(true);
                                        return;
                                    }
                                }
                                setFocus(numEdit);
                                numEdit.setText("");
                                // The "X n" label makes checkQty multiply the typed count by n,
                                // and the field is reset to the bare item id.
                                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                                    skuEdit.setText(mSkuInfo.SkuId);
                                    subPackQtyText.setVisibility(View.VISIBLE);
                                    subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
                                } else {
                                    subPackQtyText.setVisibility(View.GONE);
                                    subPackQtyText.setText("");
                                }
                            }
                        } else {
                            skuEdit.setText("");
                            setFocus(skuEdit);
                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    /**
     * Applies a quantity to the active item after checks in this order: an item is active, 0 < qty
     * ≤ MaxInputCount, serial codes use 1, batch limit, then scanned-plus-new ≤ mMax. Example:
     * mMax 10 with 8 scanned and 3 entered gives 11, refused; the item stays in the field because
     * 10 still exceeds 8. On success the entry is appended and the form cleared for the next scan.
     */
    private void setQty(BigDecimal dstQty) {
        if (mActiveSkuInfo == null) {
            showToast("尚未获取商品!");
            skuEdit.setText("");
            setFocus(skuEdit);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);

            return;
        }
        if (DecimalUtil.smallerAndEqualZero(dstQty) || DecimalUtil.greaterThan(dstQty, DecimalUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            resetQtyEdit();
            setFocus(numEdit);
            return;
        }

        if (mActiveSkuInfo.isSkuSn() && !DecimalUtil.equalTo(dstQty, 1)) {
            showToast("唯一码数量必须是1");
            numEdit.setText("1");
            setFocus(numEdit);
            return;
        }

        // Only batch-enabled items in default-pack batch mode are limited by the batch quantity;
        // for others a larger number passes this step.
        if (DecimalUtil.greaterThan(dstQty, mBatchPackQty)) {
            if (isProducedBatchByDefaultPack() && mSkuInfo != null) {
                if (mSkuInfo.IsEnableProductionBatch) {//启用批次
                    resetQtyEdit();
                    showToast("出库数量必须小于商品批次暂存位数量");
                    return;
                }
            }
        }

        BigDecimal scanQty = mSkuScanList.getQty(mActiveSkuInfo.SkuId);
        if (DecimalUtil.greaterThan(DecimalUtil.add(scanQty, dstQty), mMax)) {
            showToast("仓库中指定商品（" + mActiveSkuInfo.SkuId + "）数量不够!");
            resetQtyEdit();

            // If the scanned total alone already reaches the maximum, no quantity can pass, so the
            // SKU field is cleared and a new scan is forced.
            if (!DecimalUtil.greaterThan(mMax, scanQty)) {
                setFocusAndSetTextNoDelay(skuEdit, "");
            }
            return;
        }
        // The quantity is stored on the active item before appending because mSkuScanList keeps
        // this object.
        mActiveSkuInfo.Qty = dstQty;

        // Batch details are copied from the product view at the moment of appending, so each entry
        // keeps the batch that was selected for it.
        if (isProductBatch() && mActiveSkuInfo.IsEnableProductionBatch) {
            //if current skuinfo is batch, then record batch info
            mActiveSkuInfo.BatchId = mProductViewDst.getBatchId();
            mActiveSkuInfo.producedDate = mProductViewDst.getProducedDate();
            mActiveSkuInfo.expirationDate = mProductViewDst.getExpirationDate();
            mActiveSkuInfo.SupplierId = mProductViewDst.getSupplierId();
            mActiveSkuInfo.SupplierName = mProductViewDst.getSupplierName();
        }
        mSkuScanList.appendSkuInfo(mActiveSkuInfo, false, isScanSkuSn);


        // The list refresh is posted to run after the current input handling finishes rather than
        // inside it.
        skuEdit.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.refreshData(getListData());
            }
        });

        // Shows the quantity just added against the maximum, not the running total.
        setBinQtyTxt(dstQty);
        // Clearing it means the next quantity needs a fresh scan and lookup.
        mActiveSkuInfo = null;
        skuEdit.setText("");
        mProductViewDst.init(false);
        setFocus(skuEdit);
        totalInfoTxt.setText("（" + DecimalUtil.getShowBigDecimal(mSkuScanList.getSumQty()) + "）");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        // In by-each mode the number stays in the field so the next scan reuses it.
        if (!isByEach) {
            numEdit.setText(null);
        }
        playEnd();
        // After each append the row count is checked against the configured limit, which can offer
        // an immediate submit.
        checkLimitNumDialog();
    }

    /**
     * Handles a confirmed row deletion. Type 0 rows hold one scanned SkuInfo, which is removed and
     * whose serial codes are released for re-scanning; type 1 rows hold an IId group, and every
     * list entry whose IId matches it ignoring case is dropped.
     */
    private void removeListData(DataWrapperItem item) {
        if (item.data == null) {
            return;
        }
        if (item.type == 0) {
            SkuInfo skuInfo = (SkuInfo) item.data;
            mSkuScanList.removeSkuInfo(skuInfo);
            for (String s : skuInfo.skuSnsList) {
                mSkuSNList.remove(s.toUpperCase());
            }
        } else {
            IIdBean iIdInfo = (IIdBean) item.data;
            List<SkuInfo> lists = mSkuScanList.getSkuList();
            Iterator<SkuInfo> it = lists.iterator();
            while (it.hasNext()) {
                SkuInfo skuInfo = it.next();
                if (StringUtil.equalsIgnoreCase(iIdInfo.iid, skuInfo.getIId())) {
                    it.remove();
                }
            }
        }
        // The progress text goes back to zero against the current maximum and the running total is
        // recomputed from what is left.
        setBinQtyTxt(BigDecimal.ZERO);
        totalInfoTxt.setText("（" + DecimalUtil.getShowBigDecimal(mSkuScanList.getSumQty()) + "）");
        mAdapter.refreshData(getListData());
    }

    /**
     * 获取要显示的数据
     */
    private List<DataWrapperItem> getListData() {
        // Builds the rows for the current view mode. In IId mode entries are merged by IId
        // ignoring case: A (IId X, 2), B (IId X, 3), C (IId Y, 1) give X:5 and Y:1. New beans are
        // built on every call, so repeated refreshes do not add up twice.
        List<DataWrapperItem> lists = new ArrayList<>();
        for (SkuInfo info : mSkuScanList.getSkuList()) {
            if (isByIId) {
                boolean isExist = false;
                for (DataWrapperItem dataWrapperItem : lists) {
                    IIdBean bean = (IIdBean) dataWrapperItem.data;
                    if (StringUtil.equalsIgnoreCase(bean.iid, info.getIId())) {
                        bean.qty = DecimalUtil.add(bean.qty, info.Qty);
                        isExist = true;
                    }
                }
                if (!isExist) {
                    IIdBean bean = new IIdBean();
                    bean.iid = info.getIId();
                    bean.qty = info.Qty;
                    lists.add(new DataWrapperItem(1, bean));
                }
            } else {
                lists.add(new DataWrapperItem(0, info));
            }
        }
        return lists;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; each picker uses its own request code, which
        // onActivityResult maps back.
        if (v == selectBtn) {
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", 100);
        } else if (v == mSkuScanBtn) {
            // Camera results come back as request 7 and are fed into the normal scan path.
            RouterUtil.gotoZxing(mBaseActivity, 7);
        } else if (v == outTypeBtn) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            String title = "选择出库类型";
            bundle.putString("title", title);
            // An empty string is sent when the type list has not loaded yet.
            bundle.putString("menuJson", config != null ? config.toJSONString() : "");
            intent.setClass(this, ErpResultListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 101);
        } else if (v == outUserBtn) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            String title = "选择出入库人员";
            bundle.putString("title", title);
            bundle.putString("menuJson", users != null ? users.toJSONString() : "");
            intent.setClass(this, ErpResultListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 102);
        } else if (v == submitBtn) {
            doSubmitBtn(true);
        } else if (v == resetBtn) {
            // Reset is confirmed first and then forgets serial codes too, unlike the reset after a
            // submit.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    reLoadScanInfo(true);
                }
            });
        } else if (v == btn_speech) {
            // Recording starts only when the audio permission check passes.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == mLlSelectSku) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("wh_id", String.valueOf(mWhId));
            // In order-number mode the picker is limited to the current order.
            if (isInputIoId) {
                bundle.putString("io_id", mIoId);
            }
            intent.putExtras(bundle);
            intent.setClass(this, ErpSkuListActivity.class);
            startActivityForResult(intent, 105);
        } else if (v == mTvBySku) {
            // Tapping the mode that is already active does nothing; switching rebuilds the rows
            // from the same scan list.
            if (isByIId == false) return;
            isByIId = false;
            initByStatus();
            mAdapter.refreshData(getListData());
        } else if (v == mTvByIId) {
            if (isByIId) return;
            isByIId = true;
            initByStatus();
            mAdapter.refreshData(getListData());
        }
    }

    /**
     * Keeps exactly one of the two mode tabs selected, matching isByIId.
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
     * Submit gate: a mandatory out type must be set and at least one item scanned. isShowCheck
     * false, used by the row-limit dialog, skips the second "confirm" prompt because that dialog
     * has already asked.
     */
    private void doSubmitBtn(boolean isShowCheck) {
        if (_WMSSetting.OtherInoutTypeMust) {
            if (TextUtils.isEmpty(outType)) {
                ToastUtil.getInstance().showToast("出库类型必须维护");
                return;
            }
        }
        if (mSkuScanList.getSkuList().size() == 0) {
            showToast("尚未添加商品!");
            skuEdit.setText("");
            setFocus(skuEdit);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }
        if (isShowCheck) {
            DialogJst.sendConfrimMessage(mBaseActivity, "确认出库？", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    confirm();
                }
            });
        } else {
            confirm();
        }
    }

    /**
     * 按仓位确认
     */
    private void confirmByBin() {
        // Posts scans grouped by bin, keyed by SkuSnPackId: each bin holds its items and repeats
        // add up. The spinner position is read up front but used only when the virtual-warehouse
        // field is on and has entries. A response starting with "e:" in any case counts as
        // failure; otherwise the screen resets without forgetting serial codes.
        int position = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        SubmitOutBinItms submitData = new SubmitOutBinItms();
        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            submitData.lockWhId = mLockWhView.mLockWhIdList.get(position);
        }
        submitData.setRemark(backup_edit.getText().toString());
        if (isInputType) {
            String value = outTypeValue.getText().toString();
            submitData.setOut_type(value);
        }
        if (isInputUser) {
            String value = outUserValue.getText().toString();
            submitData.setOut_user(value);
        }
        List<String> snsPacks = new ArrayList<>();
        Map<String, SkuInfo> snsDatas = new HashMap<>();
        List<SkuInfo> skulist = mSkuScanList.getSkuList();
        for (SkuInfo skuInfo : skulist) {
            String skuSnPackId = skuInfo.SkuSnPackId;
            String skuId = skuInfo.SkuId;
            // Example: two entries for item S in pack P1 make one P1 bin whose S quantity is their
            // sum, and a third entry for item T in P1 adds a T line to that same bin.
            if (submitData.containsBin(skuSnPackId)) {
                //更新数量
                if (submitData.containsSku(skuSnPackId, skuId)) {
                    SubmitOutBinItms.ItemsBean.SkuItemsBean sku = submitData.getSkuByBin(skuSnPackId, skuId);
                    sku.setQty(DecimalUtil.add(sku.getQty(), skuInfo.Qty));
                    // Serial codes are attached only when the whole list is a serial-code list,
                    // which the mixing check keeps consistent.
                    if (mSkuScanList.isSkuSn()) {
                        List<String> skuSnsList = skuInfo.skuSnsList;
                        for (String string : skuSnsList) {
                            sku.appendSkuSn(string);
                        }
                    }
                } else {
                    SubmitOutBinItms.ItemsBean bin = submitData.getBinItem(skuSnPackId);
                    SubmitOutBinItms.ItemsBean.SkuItemsBean skuItemsBean = new SubmitOutBinItms.ItemsBean.SkuItemsBean();
                    skuItemsBean.setSku_id(skuId);
                    skuItemsBean.setQty(skuInfo.Qty);
                    if (mSkuScanList.isSkuSn()) {
                        List<String> skuSnsList = skuInfo.skuSnsList;
                        for (String string : skuSnsList) {
                            skuItemsBean.appendSkuSn(string);
                        }
                    }
                    bin.appendSku(skuItemsBean);
                }
            } else {
                //新增仓位
                SubmitOutBinItms.ItemsBean itemsBean = new SubmitOutBinItms.ItemsBean();
                itemsBean.setBin(skuSnPackId);
                SubmitOutBinItms.ItemsBean.SkuItemsBean skuItemsBean = new SubmitOutBinItms.ItemsBean.SkuItemsBean();
                skuItemsBean.setSku_id(skuId);
                skuItemsBean.setQty(skuInfo.Qty);
                if (mSkuScanList.isSkuSn()) {
                    List<String> skuSnsList = skuInfo.skuSnsList;
                    for (String string : skuSnsList) {
                        skuItemsBean.appendSkuSn(string);
                    }
                }
                itemsBean.appendSku(skuItemsBean);
                submitData.appendBinItem(itemsBean);
            }
        }
        // The object is serialized and parsed back with fastjson so the web API helper receives a
        // JSONObject.
        JustRequestUtil.postWebapi(this, 10009, "/webapi/WmsApi/OtherOut/BatchOtherOut", JSONObject.parseObject(JSON.toJSONString(submitData)), new DataListener<Object>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<Object> response) {
                // Even code 0 can carry an error text in data, which is checked before treating
                // the submit as done.
                if (response.code == 0) {
                    String value = response.data.toString();
                    if (value.toLowerCase().indexOf("e:") == 0) { // 表示要出错的。
                        DialogJst.showError(mBaseActivity, value, 3);
                    } else {
                        reLoadScanInfo(false);
                        playEnd(null, "出库成功！");
                    }
                } else {
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<Object> response) {
                DialogJst.showError(mBaseActivity, response.msg, 3);
            }
        });
    }

    private void confirm() {
        // Validates the virtual warehouse and operator, then sends either the bin-grouped submit
        // or the plain one. The plain payload sums quantities per item id, maps each serial code
        // to its item, adds the optional fields whose switches are on, and travels as one JSON
        // string in a single-element list.
        int position = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        // Position 0 is the spinner's unselected entry, so a submit with the virtual-warehouse
        // field on must have a real choice.
        if (position == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }

        if (isInputUser) {
            if (StringUtil.isEmpty(outUserId)) {
                showToast("请选择出入库人员");
                return;
            }
        }


        boolean hasBin = false;
        List<SkuInfo> mList = mSkuScanList.getSkuList();
        for (SkuInfo info : mList) {
            if (StringUtil.isNotEmpty(info.SkuSnBin)) {
                hasBin = true;
                break;
            }
        }
        // Bin grouping is used only when serial scanning is on and at least one entry carries a
        // bin; otherwise the plain submit below handles even serial lists.
        if (isScanSkuSn && hasBin) {
            confirmByBin();
            return;
        }

        // Start of the timed part; the duration is reported only after a successful plain submit.
        mOtherOutStart = System.currentTimeMillis();
        //出库
        Map<String, String> skuSnMap = new HashMap<String, String>();
        Map<String, BigDecimal> qty_list = new HashMap<String, BigDecimal>();
        for (SkuInfo skuInfo : mSkuScanList.getSkuList()) {
            if (mSkuScanList.isSkuSn()) {
                for (String skuSn : skuInfo.skuSnsList) {
                    skuSnMap.put(skuSn, skuInfo.SkuId);
                }
            }
            // Entries of one item collapse into one amount: item A scanned as 2 and then 3 is sent
            // as A: 5.
            qty_list.put(skuInfo.SkuId, DecimalUtil.add(qty_list.get(skuInfo.SkuId), skuInfo.Qty));
        }
        JSONObject sub_obj = new JSONObject();
        // pack_ids is sent explicitly as null rather than left out.
        sub_obj.put("pack_ids", null);
        sub_obj.put("wh_id", mWhId);
        // item_arg and skusn_arg are JSON strings nested inside the outer JSON string, not nested
        // objects.
        sub_obj.put("item_arg", JSONObject.toJSONString(qty_list));
        sub_obj.put("skusn_arg", JSONObject.toJSONString(skuSnMap));
        sub_obj.put("remark", backup_edit.getText().toString());
        if (isInputType) {
            String value = outTypeValue.getText().toString();
            sub_obj.put("out_type", value);
        }
        if (isInputUser) {
            String value = outUserValue.getText().toString();
            sub_obj.put("out_user", value);
            sub_obj.put("out_user_id", outUserId);
        }
        // Batch details from each entry are included only when some produced-batch mode is active.
        if (isProductBatch()) {
            sub_obj.put("itemBatchInfo", JSONObject.toJSONString(mSkuScanList.getBatchJson()));
        }
        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            sub_obj.put("lockWhId", mLockWhView.mLockWhIdList.get(position));
        }
        if (isInputIoId) {
            // The order number is read from the field at submit time, not from mIoId.
            sub_obj.put("io_id", mEtIoId.getText().toString().trim());
        }
        List<Object> data = new ArrayList<Object>();
        data.add(sub_obj.toJSONString());
        JustRequestUtil.post(this, "/app/wms/OtherInOut/OtherOutCount.aspx", "NewOtherOutJSON", data, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String successMsg) {
                String value = response.toString();
                if (value.toLowerCase().indexOf("e:") == 0) { // 表示要出错的。
                    DialogJst.showError(mBaseActivity, value, 3);
                } else {
                    // A success reset keeps mSkuSNList, so serial codes just submitted cannot be
                    // scanned again in this session.
                    reLoadScanInfo(false);
                    DialogJst.showError(mBaseActivity, "出库成功！", 0);

                    if (mOtherOutStart > 0) {
                        // The elapsed time is made non-negative with abs before it is reported as
                        // an analytics event.
                        UMengEvent.otherOutSku(Math.abs(System.currentTimeMillis() - mOtherOutStart));
                        mOtherOutStart = 0;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(mBaseActivity, errorMsg, 3);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view gets the first chance at every result; if it consumes a batch result
        // nothing else runs.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (data != null) {
            switch (requestCode) {
                // Request 105 comes from both the manual item picker and the multi-code chooser;
                // isChooseSkuCode set here stops analysisSkuInfo from opening the chooser again
                // for the chosen code.
                case 105:
                    String skuCode = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuCode)) {
                        isChooseSkuCode = true;
                        skuEdit.setText(skuCode);
                        loadSkuInfo(skuCode, skuCode);
                    }
                    break;
                case 7:
                    String result = data.getStringExtra("text");
                    skuEdit.setText(result);
                    // Fires the editor action on skuEdit so the scanned text is handled by
                    // mEditActionListener like typed input.
                    skuEdit.onEditorAction(66);
                    break;
                case 100://仓库
                    WhInfo whInfo = (WhInfo) data.getSerializableExtra("wh_info");
                    if (whInfo == null) {
                        return;
                    }
                    // The warehouse type is taken even when the id is unchanged; the page resets
                    // only when the numeric id really differs.
                    mToBinType = whInfo.wh_type;
                    String whId = whInfo.wh_id;
                    String oldWhId = warehouseValue.getText().toString();
                    if (StringUtil.toInt(whId) != StringUtil.toInt(oldWhId)) {
                        int temp = StringUtil.toInt(whId);
                        String whName = whInfo.name;
                        warehouseTxt.setText("当前：" + whName);
                        warehouseValue.setText(String.valueOf(temp));
                        reLoadScanInfo(true);//重置页面
                    }
                    break;
                case 101:
                    JSONObject object = JSONObject.parseObject(data.getStringExtra("value"));
                    // The selected entry's text is both the display value and the out_type sent on
                    // submit.
                    outType = object.getString("text");
                    outTypeTxt.setText("当前：" + outType);
                    outTypeValue.setText(outType);
                    break;
                case 102:
                    object = JSONObject.parseObject(data.getStringExtra("value"));
                    outUser = object.getString("text");
                    // The operator id checked by confirm comes from this result's "id" field.
                    outUserId = StringUtil.getString(object, "id");
                    outUserTxt.setText("当前：" + outUser);
                    outUserValue.setText(outUser);
                    break;
            }
        } else if (requestCode == 121) {
            // The settings screen returns no data; its saved order-number switch is recomputed
            // with the same produced-batch override as initSwitchShow. Only a change of that
            // switch resets the page, because focus and the order step depend on it; other switch
            // changes just refresh the visible inputs.
            boolean lastInputIoId = mSp.getBoolean("other_out_sku_io_id", false);
            if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                lastInputIoId = false;
            }
            if (isInputIoId != lastInputIoId) {
                initSwitchShow();
                reLoadScanInfo(false);
            } else {
                initSwitchShow();
            }
        }
    }

    /**
     * 获取可用数量
     */
    private void getUnlockQty(String skuId) {
        // Shows the unlocked quantity of the first returned record; failures and parse errors
        // leave the previous number on screen.
        List<Object> data = new ArrayList<Object>();
        data.add(skuId);
        JustRequestUtil.post(getApplicationContext(), "/app/wms/Combine.aspx", "GetUnLockQty", data, new RequestCallBack() {

            @Override
            public void onSuccess(Object response, String successMsg) {
                try {
                    JSONArray obj = JSONArray.parseArray(response.toString());
                    if (obj != null && obj.size() > 0) {
                        UnlockModel model = JSON.parseObject(obj.get(0).toString(), UnlockModel.class);
                        if (model != null) {
                            unLockQtyTxt.setText(String.valueOf(model.getUnlock_qty()));//可用
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 获取出库类型
     */
    private void loadOutTypeConfig() {
        // Each out type gets an "index" and an empty "value" before it is handed to the result
        // list screen as menuJson.
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig", new ArrayList<Object>(), new RequestCallBack() {

            @Override
            public void onSuccess(Object response, String successMsg) {
                config = JSONArray.parseArray(response.toString());
                for (int i = 0; i < config.size(); i++) {
                    config.getJSONObject(i).put("index", i);
                    config.getJSONObject(i).put("value", "");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 获取出入库人列表
     */
    private void loadUsersConfig() {
        // Each operator gets an "index" for the result list screen; "id" and "text" are read back
        // in onActivityResult.
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames", new ArrayList<Object>(), new RequestCallBack() {

            @Override
            public void onSuccess(Object response, String successMsg) {
                users = JSONArray.parseArray(response.toString());
                for (int i = 0; i < users.size(); i++) {
                    users.getJSONObject(i).put("index", i);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mIatUtil != null) {
            // Releases the speech helper before the activity is torn down.
            mIatUtil.ofDestroy();
        }
        super.onDestroy();
    }

    @Override
    public String getEachTag() {
        // Fixed tag string this screen returns to the base activity.
        return "OUT_COUNT_EACH";
    }

    /**
     * 设置批次数量的总数量
     * 默认商品的批次数量从查库存的接口返回，
     * 选择的商品的批次数量，取的是选择后返回
     */
    private void setBinQtyMaxTxt(BigDecimal maxQty) {
        // Keeps the scanned half of the progress text and replaces the limit: "3/x" with a batch
        // quantity of 20 becomes "3/20".
        String[] dstTxt = binQtyTxt.getText().toString().split("/");
        if (dstTxt.length > 0) {
            binQtyTxt.setText(dstTxt[0] + "/" + DecimalUtil.getShowBigDecimal(maxQty));
        }
    }

    private void setBinQtyTxt(BigDecimal scanQty) {
        // Example: scanQty 2 with mMax 50 shows "2/50"; while mMax is still the sentinel the right
        // half is a text marker instead of 99999.
        String text = DecimalUtil.getShowBigDecimal(scanQty) + "/";
        if (DecimalUtil.equalTo(mMax, QTY_CONSTANT_99999)) {
            text += "未知";
        } else {
            text += mMax;
        }
        binQtyTxt.setText(text);
    }

    /**
     * Set only after loadIoIdInfo accepts an order; passed to the item picker in order-number
     * mode.
     */
    private String mIoId = "";//出库单号
    private JSONArray mIoSkuList = new JSONArray();

    /**
     * 根据出库单号获取出库单信息，以及仓库信息
     */
    private void loadIoIdInfo(String ioId) {
        // Loads the order by number and accepts it only when the first record exists and its
        // status is WaitConfirm ignoring case. The order's warehouse then replaces the current
        // one, including mWhId and mToBinType, and focus moves to the item field; any failure
        // clears the order field.
        List<Object> data = new ArrayList<>();

        JSONObject object = new JSONObject();
        object.put("io_id", ioId);//出库单号

        data.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/wms/otherOut/OtherOut.aspx", "LoadOtherOutList", data, new RequestCallBack<List<IoIdStatusInfoBean>>() {

            @Override
            public void onSuccess(List<IoIdStatusInfoBean> lists, String successMsg) {
                if (CommonUtil.isEmptyList(lists) || lists.get(0) == null) {
                    DialogJst.showError(mBaseActivity, getResources().getString(R.string.error_msg), 3);
                    mEtIoId.setText("");
                    return;
                }
                if (!StringUtil.equalsIgnoreCase("WaitConfirm", lists.get(0).status)) {
                    DialogJst.showError(mBaseActivity, "非待审核出库单", 3);
                    mEtIoId.setText("");
                    return;
                }
                WhInfoWarehouse bean = lists.get(0).whInfo;
                mIoId = ioId;
                if (bean != null) {
                    mToBinType = bean.WhType;
                    warehouseTxt.setText("当前：" + bean.Name);
                    warehouseValue.setText(bean.WhId);
                    mWhId = StringUtil.toInt(bean.WhId);
                }
                setFocus(skuEdit);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(mBaseActivity, errorMsg, 3);
                mEtIoId.setText("");
            }
        });
    }

    /**
     * 按sku获取库存
     */
    private void loadSkuInfo(String barcode, final String sku) {
        // Resolves a scanned code to mSkuInfo. Unless the forced serial-code rules apply, it goes
        // straight to analysisSkuInfo. Under those rules, serial-scan mode checks warehouse, bin
        // and status locally, and the other mode asks the server for the code's bin first. Every
        // rejection clears the item field.
        CommonRequest.getSkuInfo(this, Scan.Out, barcode, sku, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (mSkuInfo == null) {
                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                        return;
                    }
                    // Items that must be scanned by serial code are refused when a plain code is
                    // scanned.
                    if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                        DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() &&
                            WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        // In serial-scan mode the code must belong to the chosen warehouse, sit in
                        // a pack, and have status Pack, Seed, Pick, Pick1 or Pick2; any other
                        // status is rejected below.
                        if (isScanSkuSn) {
                            String whId = warehouseValue.getText().toString();
                            if (StringUtil.isNotEmpty(mSkuInfo.SkuSnWhId) && !StringUtil.equals(mSkuInfo.SkuSnWhId, whId)) {
                                DialogJst.showError(mBaseActivity, "按唯一码实际库存出库时，仅支持扫描所选操作仓库[" + getWhName(whId) + "]的唯一码，唯一码仓库[" + getWhName(mSkuInfo.SkuSnWhId) + "]。", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            if (StringUtil.isEmpty(mSkuInfo.SkuSnPackId)) {
                                DialogJst.showError(mBaseActivity, "[" + sku + "]无仓位信息，不支持按唯一码实际库存出库", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            if (!StringUtil.equals(mSkuInfo.SkuSnStatus, "Pack") && !StringUtil.equals(mSkuInfo.SkuSnStatus, "Seed") &&
                                    !StringUtil.equals(mSkuInfo.SkuSnStatus, "Pick") && !StringUtil.equals(mSkuInfo.SkuSnStatus, "Pick1") &&
                                    !StringUtil.equals(mSkuInfo.SkuSnStatus, "Pick2")) {
                                DialogJst.showError(mBaseActivity, "按唯一码实际库存出库时，仅支持扫描在库的唯一码，唯一码状态[" + mSkuInfo.SkuSnStatus + "]", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            analysisSkuInfo();
                        } else {
                            loadSkuSnBins(mSkuInfo.srcScanTxt);
                        }
                        // Serial-scan mode hides the quantity row because each code counts as one.
                        mLlShowQty.setVisibility(isScanSkuSn ? View.GONE : View.VISIBLE);
                    } else {
                        analysisSkuInfo();
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    /**
     * True when the loaded item carries a bin for its serial code; false when nothing is loaded.
     */
    private boolean isSnFromBin() {
        if (mSkuInfo == null) {
            return false;
        }
        return !StringUtil.isEmpty(mSkuInfo.SkuSnBin);
    }

    /**
     * Checks the serial code's bin on the server. An empty reply ends the scan silently and an
     * empty map continues. Under the forced serial settings, a code found in a bin is refused.
     */
    private void loadSkuSnBins(final String skuSn) {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuSn);
        CommonRequest.loadSkuSnBins(this, skuList, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }
                    JSONObject binObjects = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (binObjects == null || binObjects.isEmpty()) {
                        analysisSkuInfo();
                        return;
                    }
                    // The bin is read under the scanned code as key.
                    String binStr = StringUtil.getString(binObjects, skuSn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() &&
                            WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 &&
                            !StringUtil.isEmpty(binStr)) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(binStr) ? " 不在仓位上，不允许操作" : (" 属于仓位" + binStr + "，不允许操作")), 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    analysisSkuInfo();
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    private void analysisSkuInfo() {
        // A code that maps to several items opens the chooser unless the user just picked one; the
        // choices travel through temporary storage and come back as request 105.
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent = new Intent();
            intent.setClass(this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");
        } else {
            checkIoSkuIfNeed();
        }
    }

    /**
     * Final step before the stock lookup: shows the pack factor label, puts the resolved id in the
     * field, records a serial code as scanned and fills the info block. With pack management on, a
     * serial code read from a bin skips the lookup; otherwise setSku runs, and without pack
     * management setSkuUnPackActivated.
     */
    private void analysisSkuInfoInner() {
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
            subPackQtyText.setVisibility(View.VISIBLE);
            subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
        } else {
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }
        skuEdit.setText(mSkuInfo.SkuId);
        isChooseSkuCode = false;
        mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
        if (mSkuInfo.isSkuSn()) {
            // The code is recorded here, before the quantity is applied, so the same code is
            // rejected even while its lookup is still running.
            mSkuSNList.add(mSkuInfo.srcScanTxt.toUpperCase());//判断是否已经扫描了
        }
        showSkuInfo(mSkuInfo);

        if (_WMSSetting.PackActivated) {
            if (isScanSkuSn && isSnFromBin()) {
                mActiveSkuInfo = mSkuInfo;
                goQty();
            } else {
                setSku();
            }
        } else {
            setSkuUnPackActivated();
        }
    }

    private void checkIoSkuIfNeed() {
        // Only in order-number mode must the item be confirmed to belong to the order; a false
        // answer or any failure clears the scan.
        if (!isInputIoId) {
            analysisSkuInfoInner();
            return;
        }
        JustRequestUtil.postWebapi(this, "webapi/WmsApi/OtherOut/CheckInoutSkuId",
                new BaseReqBean(new IoSkuCheckReq(mSkuInfo.SkuId, mEtIoId.getText().toString().trim())), new DataListener<Boolean>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<Boolean> baseResponse) {
                        if (baseResponse.isSuccess() && baseResponse.hasData()) {
                            if (baseResponse.data) {
                                analysisSkuInfoInner();
                            } else {
                                DialogJst.showError(mBaseActivity, "商品[" + mSkuInfo.SkuId + "]不属于该出库单", 3);
                                setFocusAndSetText(skuEdit, "");
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, baseResponse.msg, 3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<Boolean> baseResponse) {
                        DialogJst.showError(mBaseActivity, baseResponse.msg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                });
    }

    /**
     * Clears the batch view and sets the batch limit to zero, which setQty applies only to
     * batch-enabled items in default-pack mode.
     */
    private void resetProduct() {
        mProductViewDst.init(false);
        mBatchPackQty = BigDecimal.ZERO;//重置信息，将批次暂存数量置空
    }

    private boolean isProductBatch() {
        // True when produced batches are on without pack management and not force-closed, or when
        // batches come from the default pack.
        return (_WMSSetting.PackActivated == false && _WMSSetting.EnableProducedBatch && (!_WMSSetting.IsForcedClosureBatch)) || isProducedBatchByDefaultPack();
    }

    private void resetQtyEdit() {
        // The preset by-each number is kept; every other case empties the field.
        if (!isByEach || !isZhuDefaultNum) {
            numEdit.setText("");
        }
    }

    /**
     * 订单行校验，超过1000行，则弹出提示框
     */
    private void checkLimitNumDialog() {
        //num>=1000，提示订单行过大
        if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount && mSkuScanList.getSkuList().size() >= 1000) {
            // Offers an immediate submit; that path calls doSubmitBtn(false) and so skips the
            // second confirm prompt.
            DialogJst.sendConfrimMessage(this, getString(R.string.data_list_limit_num_and_bill), "提交", false, new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    doSubmitBtn(false);
                }
            });
        }
    }

    /**
     * Looks up a name in the loaded warehouse list; returns an empty string when the list is not
     * loaded or the id is not found.
     */
    private String getWhName(String str) {
        String whName = "";
        if (mWhList != null && !mWhList.isEmpty()) {
            for (WhInfoWarehouse whInfo : mWhList) {
                if (StringUtil.equals(whInfo.WhId, str)) {
                    whName = whInfo.Name;
                    break;
                }
            }
        }
        return whName;
    }

    /**
     * Loads enabled warehouses and makes the first one current; an empty result leaves the
     * placeholder warehouse and shows an error.
     */
    private void getWarehouse() {
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<List<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(List<WhInfoWarehouse> list, String msg) {
                if (CommonUtil.isEmptyList(list)) {
                    DialogJst.showError(mBaseActivity, "请先设置仓库后再进行操作!", 2);
                } else {
                    mWhList = list;
                    mToBinType = list.get(0).WhType;
                    warehouseTxt.setText("当前：" + list.get(0).Name);
                    warehouseValue.setText(list.get(0).WhId);
                    mWhId = StringUtil.toInt(list.get(0).WhId);//默认
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }
}
