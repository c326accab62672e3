/*
 * Screen for taking processing output out of stock: the operator enters a supplier, then a bin or
 * pack, then SKUs and quantities, building an outbound list grouped by bin that is submitted in
 * one call. Pressing enter in a field hands the text to the presenter, whose callbacks
 * (onSupplierCheck, onBinCheck, onSkuCheck, onSubmitCallback) store results and move focus to the
 * next field. mBinDataSource keeps each checked bin's stock items and is the source of quantity
 * limits and of the "SKU is in this bin" check, so a bin must be checked before its SKUs are
 * accepted. mOperateData keeps the picked lines per bin; refreshUI merges them for the list, and
 * submit flattens them. Batch-enabled SKUs load a default batch before quantity entry, while
 * per-piece mode or serialized SKUs add one unit per scan.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.adapter.ManufactureSkuAdapter;
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureEntity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureSkuItem;
import com.tortarel.JustErp.app.wms.erp.manufactureout.presenter.ManufactureOutPresenter;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.SupplierBaseInfo;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the presenter's view: the presenter reports results through the on*Check and
 * onSubmitCallback methods and reads getContext and getEachTag.
 */
public class ManufactureOutWhActivity extends ErpBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        ManufactureOutPresenter.IProcessOutView {

    private static final String TAG = ManufactureOutWhActivity.class.getSimpleName();

    private EditText mSupplierEdit;
    private View mSupplierChooseBtn;
    private EditText mBinEdit;
    private EditText mSkuEdit;
    private View mSkuChooseBtn;
    private EditText mQtyEdit;
    private TextView mSubPackQtyTV;
    private View mQtyLayout;
    private EditText mRemarkEdit;
    private ImageView mBtnSpeech;
    private ProductViewV2 mProductViewDst;
    private TextView mBinStoreTV;
    private TextView mOutListQtyTV;
    private RecyclerView mScanSkuRV;
    private View mResetBtn;
    private View mSubmitBtn;
    private TextView mErrorInfoText;
    private IatUtil mIatUtil;
    private View mLockBinBtn;
    private RelativeLayout mLayoutGysDst;
    private EditText mEtGys;
    /**
     * Line built from the last accepted SKU scan; addBatchInfo, setQty and afterQtyEnter all write
     * into it, so they depend on onSkuCheck having set it first.
     */
    private ManufactureSkuItem mCurrentSkuItem;
    private String supplierName = "";
    /**
     * Bin name saved when a SKU passes the bin check in onSkuCheck; setQty appends under it, while
     * afterQtyEnter appends under the presenter's getBinName.
     */
    private String mBinName = "";
    /**
     * Pack id from onBinCheck; sent as fromPackId to the batch list screen and used for the
     * default-batch request.
     */
    private String mBinId = "";
    /**
     * Pack type from onBinCheck; isAllowMultipleBatchByBinAndEnable compares it with "Pack"
     * (ignoring case).
     */
    private String mPackType = "";
    private int supplierId = 0;
    /**
     * Set by onSupplierCheck or by the supplier list result; sent with submit, and to the batch
     * list when the batch warehouse rule is 2.
     */
    private String mSupplierId;
    private String mSupplierName;
    private List<BatchIdListModel> mBatchInfoList = new ArrayList<>();
    private ManufactureOutPresenter mPresenter = null;
    private ArrayList<SkuInfo> mSkuList = new ArrayList<>();
    private ManufactureSkuAdapter mAdapter = null;
    /**
     * Bin name to the stock items reported by onBinCheck; checking the same bin again replaces its
     * list.
     */
    private HashMap<String, List<ManufactureSkuItem>> mBinDataSource = new HashMap<>();
    /**
     * Picked lines per bin. The LinkedHashMap keeps bins in insertion order, which fixes the order
     * refreshUI merges in and submit sends in.
     */
    private HashMap<String, List<ManufactureSkuItem>> mOperateData = new LinkedHashMap<>();

    /**
     * Units per scanned or entered quantity, taken from the SKU's SubPackQty only when
     * ProducedBatchSkuPack is on; 0 means no multiplying. Example: SubPackQty 6 and an entry of 2
     * gives 12.
     */
    private int mSubPackQty = 0;

    private LinearLayout mLlFreezeQty;
    private TextView mTvFreezeQty;
    /**
     * Stock of the selected batch in the bin. It is filled by the default-batch request or by the
     * batch list result, and it is the quantity cap while multi-batch-by-bin mode holds.
     */
    private BigDecimal mBatchPackQty = BigDecimal.ZERO;
    /**
     * Frozen stock of the current SKU in the current bin; afterQtyEnter checks it only when it is
     * above zero.
     */
    private BigDecimal mFreezeQty = BigDecimal.ZERO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processoutwh_layout);
        // The presenter is created before initView and initData so it exists before any listener
        // can call it; initView must run before initData, which uses the views it finds.
        mPresenter = new ManufactureOutPresenter(this);
        initView();
        initData();
    }

    private void initData() {
        // When the preference hides the lock-bin button, it is also forced unselected, so
        // afterQtyEnter always sends the operator back to the bin field.
        if (JustSP.get().isBinLockShow()) {
            mLockBinBtn.setVisibility(View.VISIBLE);
        } else {
            mLockBinBtn.setVisibility(View.GONE);
            mLockBinBtn.setSelected(false);
        }
        mAdapter = new ManufactureSkuAdapter(this);
        // Deleting asks for confirmation first; on confirm the SKU is removed from every bin's
        // lines, and then the list and total are rebuilt.
        mAdapter.setOnDeleteListener(new ManufactureSkuAdapter.onDeleteListener() {
            @Override
            public void onDelete(final String skuId) {
                DialogJst.sendConfrimMessage(ManufactureOutWhActivity.this, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        deleteSku(skuId);
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        mScanSkuRV.setLayoutManager(new LinearLayoutManager(this));
        mScanSkuRV.setNestedScrollingEnabled(false);
        mScanSkuRV.setAdapter(mAdapter);

        // A speech result replaces the remark text instead of appending to it.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                mRemarkEdit.setText(result);
                UMengEvent.xunfeiOcr("加工出仓");
            }

            @Override
            public void onError(String tip) {

            }
        });

        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                addBatchInfo();
                setQty();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("isGJ", false);
                // The supplier id is added as an extra only when this config rule equals 2.
                if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
                    intent.putExtra("supplierId", mSupplierId);
                }
                intent.putExtra("skuId", mSkuEdit.getText().toString());
                intent.putExtra("binType", "1");
                intent.putExtra("fromPackId", mBinId);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.setClass(ManufactureOutWhActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                // Only in multi-batch mode does the chosen batch's qty become the new cap and the
                // shown bin stock.
                if (isAllowMultipleBatchByBinAndEnable()) {
                    mBatchPackQty = DecimalUtil.toBigDecimal(data.getStringExtra("qty"));
                    mBinStoreTV.setText(data.getStringExtra("qty"));
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo)
                        .needRequestDefaultBatch(isAllowMultipleBatchByBinAndEnable(), mBinId,"");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The speech recognizer is released before the activity itself is torn down.
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        super.onDestroy();
    }

    private void deleteSku(String skuId) {
        if (mOperateData == null) {
            return;
        }
        // The presenter's per-SKU map entry is cleared first. The SKU's lines are then removed
        // from every bin, so a SKU picked in several bins disappears completely.
        mPresenter.deleteSkuSnMap(skuId);
        for (Map.Entry<String, List<ManufactureSkuItem>> entry : mOperateData.entrySet()) {
            deleteSkuFromSubList(skuId, entry.getValue());
        }
    }

    private void deleteSkuFromSubList(String skuId, List<ManufactureSkuItem> list) {
        // Iterator.remove lets every matching line go during the loop without a
        // ConcurrentModificationException.
        Iterator<ManufactureSkuItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            ManufactureSkuItem sub = iterator.next();
            if (TextUtils.equals(skuId, sub.skuId)) {
                iterator.remove();
            }
        }
    }

    private void initView() {
        setTitle("加工出仓");
        mSupplierEdit = (EditText) findViewById(R.id.supplier_edit);
        mSupplierChooseBtn = findViewById(R.id.supplier_select_btn);
        mBinEdit = (EditText) findViewById(R.id.bin_edit);
        mLockBinBtn = findViewById(R.id.lock_txt_in);
        mLockBinBtn.setSelected(false);
        mSkuEdit = (EditText) findViewById(R.id.goods_no_edit);
        mSkuChooseBtn = findViewById(R.id.incount_goods_select_btn);
        mQtyLayout = findViewById(R.id.qty_layout);
        mQtyEdit = (EditText) findViewById(R.id.qty_edit);
        mSubPackQtyTV = (TextView) findViewById(R.id.txt_SubPackQty);
        mRemarkEdit = (EditText) findViewById(R.id.backup_edit);
        mBtnSpeech = (ImageView) findViewById(R.id.btn_speech);
        mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);
        mBinStoreTV = (TextView) findViewById(R.id.bin_stock_text);
        mOutListQtyTV = (TextView) findViewById(R.id.out_list_num);
        mScanSkuRV = (RecyclerView) findViewById(R.id.scan_sku_rv);
        mErrorInfoText = (TextView) findViewById(R.id.error_info_text);
        mResetBtn = findViewById(R.id.reset_btn);
        mSubmitBtn = findViewById(R.id.submit_btn);

        mLayoutGysDst = (RelativeLayout) findViewById(R.id.layout_gys_dst);
        mEtGys = (EditText) findViewById(R.id.et_gys_dst);

        //冻结库存-begin
        mLlFreezeQty = (LinearLayout) findViewById(R.id.ll_freeze_qty);
        mTvFreezeQty = (TextView) findViewById(R.id.tv_freeze_qty);
        //冻结库存-end
        addEditChangTextListener(mSupplierEdit);
        addEditChangTextListener(mBinEdit);
        addEditChangTextListener(mSkuEdit);
        addEditChangTextListener(mQtyEdit);
        // When the quantity is confirmed, this handler runs: text that StringUtil.isQty rejects
        // clears the field and shows a toast; otherwise QtyUtil.checkQty decides, and only its
        // success path calls afterQtyEnter.
        setNumEditView(mQtyEdit, new Handler((new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final String input = mQtyEdit.getText().toString().trim();
                if (!StringUtil.isQty(input)) {
                    setFocusAndSetTextNoDelay(mQtyEdit, "");
                    showToast("请输入正确的数量！");
                    return true;
                }
                QtyUtil.checkQty(ManufactureOutWhActivity.this, input, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        afterQtyEnter(DecimalUtil.toBigDecimal(input));
                    }

                    @Override
                    public void onFail() {
                        setFocusAndSetTextNoDelay(mQtyEdit, "");
                    }
                });
                return true;
            }
        })));

        // zhuTxt toggles per-piece mode through switchByeach, and the quantity row is then shown
        // or hidden to match.
        zhuTxt.setOnClickListener(this);
        mSupplierChooseBtn.setOnClickListener(this);
        mSkuChooseBtn.setOnClickListener(this);
        mLockBinBtn.setOnClickListener(this);
        mBtnSpeech.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        // mQtyEdit is left out here; its input goes through the handler passed to setNumEditView.
        mSupplierEdit.setOnEditorActionListener(this);
        mBinEdit.setOnEditorActionListener(this);
        mSkuEdit.setOnEditorActionListener(this);
        mRemarkEdit.setOnEditorActionListener(this);

        // Entry starts at the supplier field; each successful check moves focus one field on.
        setFocusAndSetTextNoDelay(mSupplierEdit, "");

        handleQtyUI();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the enter key acts. The method returns true in every case, so the key event is
        // always consumed.
        if (isKeyEnter(actionId, event)) {
            String txt = v.getText().toString().trim();
            if (v == mSupplierEdit) {
                // An empty supplier is stopped here; bin text is sent to the presenter even when
                // empty.
                if (StringUtil.isEmpty(txt)) {
                    showToast("请输入供应商");
                    setFocusAndSetTextNoDelay(mSupplierEdit, "");
                    return true;
                }
                mPresenter.loadSupplierInfo(txt);
            } else if (v == mBinEdit) {
                mPresenter.checkBinOrPack(txt);
            } else if (v == mSkuEdit) {
                String skuId = Utility.formatSkuId(mSkuEdit);
                // Both the raw text and the id formatted by Utility.formatSkuId are passed, so the
                // presenter receives both forms.
                mPresenter.loadSkuInfo(txt, skuId);
            }
        }
        return true;
    }

    private void afterQtyEnter(BigDecimal pickQty) {
        // A pack multiplier turns packs into units. Example: entering 3 with mSubPackQty 4 gives
        // 12.
        if (mSubPackQty > 0) {
            pickQty = DecimalUtil.multiply(pickQty, mSubPackQty);
        }
        final BigDecimal qty = pickQty;
        // Applies only while isAllowMultipleBatchByBinAndEnable holds, and compares against the
        // mBatchPackQty loaded for it.
        if (isAllowMultipleBatchByBinAndEnable()) {
            if (DecimalUtil.greaterThan(qty, mBatchPackQty)) {
                setFocusAndSetTextNoDelay(mQtyEdit, "");
                showToast("加工出仓数量 " + qty + " 不能大于仓位商品数量 " + mBatchPackQty);
                return;
            }
        }

        //满足所有开启冻结库存仓位均校验（不满足校验条件直接录入不影响）
        if (WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(mFreezeQty)) {
            if (DecimalUtil.smallerThan(
                    DecimalUtil.subtract(getCurrentSkuQtyLimit(mCurrentSkuItem.binName, mCurrentSkuItem.skuId), getCurrentSkuQtySubmit(mCurrentSkuItem.binName, mCurrentSkuItem.skuId), qty),
                    mFreezeQty)) {
                DialogJst.showError(this, "出库数量必须小于等于仓位库存-冻结库存");
                return;
            }
        }
        // The entered quantity overwrites the line's qty; appendSku then adds any qty already
        // queued for the same item and caps the total.
        mCurrentSkuItem.qty = qty;
        appendSku(mPresenter.getBinName(), mCurrentSkuItem);
        refreshUI(mCurrentSkuItem.skuId);
        // With the bin locked and filled in, only the SKU field is reset, for the next scan in the
        // same bin; otherwise both fields clear and focus returns to the bin.
        if (mLockBinBtn.isSelected() && !TextUtils.isEmpty(mBinEdit.getText().toString())) {
            mQtyEdit.setText("");
            setFocusAndSetText(mSkuEdit, "", 200L);
        } else {
            mSkuEdit.setText("");
            mQtyEdit.setText("");
            setFocusAndSetText(mBinEdit, "", 200L);
        }

    }

    @Override
    public void onSupplierCheck(boolean result, String msg, SupplierBaseInfo supplier) {
        if (!result) {
            DialogJst.showError(this, msg, 3);
            setFocusAndSetTextNoDelay(mSupplierEdit, "");
            return;
        }
        // On success the message is still shown as a tip, and it is hidden when empty.
        showErrorTip(msg);
        mSupplierEdit.setText(supplier.SupplierName);
        mSupplierId = supplier.SupplierId;
        mSupplierName = supplier.SupplierName;
        setFocusAndSetTextNoDelay(mBinEdit, "");
    }

    @Override
    public void onBinCheck(boolean result, String msg, boolean fromScan, String binName, String packId, String stockQty, ManufactureEntity entity, String packType) {
        if (!result) {
            DialogJst.showError(this, msg, 3);
            setFocusAndSetTextNoDelay(mBinEdit, "");
            return;
        }
        showErrorTip(msg);
        setFocusAndSetTextNoDelay(mSkuEdit, "");
        // Pack id, pack type and stock are stored, and the bin's items replace any earlier list
        // for that name; SKUs scanned afterwards are checked against these items.
        mBinId = packId;
        mPackType = packType;
        mBinStoreTV.setText(stockQty);
        mBinDataSource.put(binName, entity.items);
    }

    @Override
    public void onWholeBinCheck(boolean result, String msg, String binName, ArrayList<ManufactureSkuItem> subList) {
        if (!result) {
            showToast(msg);
            return;
        }
        // Removing before putting moves the bin to the end of the insertion order and replaces its
        // lines with subList as a whole.
        mOperateData.remove(binName);
        mOperateData.put(binName, subList);
        refreshUI();

        mSkuEdit.setText("");
        setFocusAndSetTextNoDelay(mBinEdit, "");
    }

    @Override
    public void onSkuCheck(boolean result, String msg, int playSound, boolean match, String binName, SkuInfo skuInfo) {
        if (!result) {
            setFocusAndSetTextNoDelay(mSkuEdit, "");
            DialogJst.showError(this, msg, playSound);
            return;
        }
        // A successful check with no SKU info stops here and leaves focus where it is.
        if(skuInfo == null){
            return;
        }
        mSkuInfo = skuInfo;
        // When one code maps to several SKUs and the setting allows picking, the candidates are
        // kept as temp JSON and a picker is opened; its result (request 105) reloads the chosen
        // SKU.
        if (_WMSSetting.OneToMoreSkuPick &&
                mSkuInfo.skuCodeItems != null && !mSkuInfo.skuCodeItems.isEmpty()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            intent.setClass(ManufactureOutWhActivity.this, ErpSkuListActivity.class);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetTextNoDelay(mSkuEdit, "");
            return;
        }


        // The multiplier is reset for every SKU, so a previous SKU's pack size never carries over.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
            mSubPackQty = mSkuInfo.SubPackQty;
        } else {
            mSubPackQty = 0;
        }
        if (mSubPackQty > 0) {
            mSubPackQtyTV.setText("x " + mSubPackQty);
            mSubPackQtyTV.setVisibility(View.VISIBLE);
        } else {
            mSubPackQtyTV.setText("");
            mSubPackQtyTV.setVisibility(View.GONE);
        }

        //冻结库存-begin
        if (WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
            //显示仓位中的冻结库存
            mFreezeQty = getCurrentFreezeQty(binName, mSkuInfo.SkuId);
            mTvFreezeQty.setText(String.valueOf(mFreezeQty));

            if (DecimalUtil.greaterThanZero(mFreezeQty)) {
                mLlFreezeQty.setVisibility(View.VISIBLE);
            } else {
                mLlFreezeQty.setVisibility(View.GONE);
            }
        }
        //冻结库存-end

        mCurrentSkuItem = mPresenter.transferSkuInfo2Item(binName, mSkuInfo);
        boolean isSkuInBinName = isSkuInBinName(binName, mCurrentSkuItem);
        if (!isSkuInBinName) {
            DialogJst.showError(this, "仓位或箱未包含该商品", 2);
            setFocusAndSetTextNoDelay(mSkuEdit, "");
            return;
        }
        // The bin name is recorded only after the SKU passes the bin check.
        mBinName = binName;
        // In either batch mode the default batch for the pack is fetched first. Code 0 with data
        // fills the product view and the batch qty and then continues to quantity entry; code 0
        // without data only re-initializes the product view; any other code clears the SKU field.
        if (isAllowMultipleBatchByBinAndEnable() || isBatchByBinAndEnable()) {
            CommonRequest.getDefaultPackItemsBatchInfo(this, null, mBinId, mSkuInfo.SkuId,
                    new CommonRequest.OnDefaultPackItemsBatchListener() {
                        @Override
                        public void onBatchLoaded(int code, DefaultPackBatchBean data) {
                            if (code == 0) {
                                if (data != null) {
                                    mProductViewDst.initWithValue(data.batch_id, data.created, data.expiration_date, data.supplier_id, data.supplier_name);
                                    //通过仓位接口获取
                                    mBatchPackQty = data.qty;
                                    mBinStoreTV.setText(data.qty + "");
                                    addBatchInfo();
                                    setQty();
                                } else {
                                    mProductViewDst.init(true);
                                }
                            } else {
                                setFocusAndSetText(mSkuEdit,null);
                            }
                        }
                    });
        } else {
            setQty();
        }
    }

    private void addBatchInfo() {
        // Requires mCurrentSkuItem to be set, which onSkuCheck does before any batch loading.
        mCurrentSkuItem.batchId = mProductViewDst.getBatchId();
        mCurrentSkuItem.producedDate = mProductViewDst.getProducedDate();
        mCurrentSkuItem.expirationDate = mProductViewDst.getExpirationDate();
        mCurrentSkuItem.supplierId = mProductViewDst.getSupplierId();
    }

    private void setQty() {
        // Per-piece mode or a serialized SKU skips quantity entry: each scan adds one unit (times
        // mSubPackQty) and returns focus to the SKU field; appendSku still caps the total at the
        // limit.
        if (isByEach || mSkuInfo.isSkuSn()) {
            DebugLog.d(TAG,"开启逐渐了----");
            BigDecimal prepareOutboundQty = BigDecimal.ONE;
            if (mSubPackQty > 0) {
                prepareOutboundQty = DecimalUtil.multiply(prepareOutboundQty, mSubPackQty);
            }
            mCurrentSkuItem.qty = prepareOutboundQty;
            appendSku(mBinName, mCurrentSkuItem);
            refreshUI(mCurrentSkuItem.skuId);

            setFocusAndSetTextNoDelay(mSkuEdit, "");
        } else {
            DebugLog.d(TAG,"没开----输入数量");
            setFocusAndSetTextNoDelay(mQtyEdit, "");
        }
    }

    @Override
    public void onSubmitCallback(boolean success, String msg) {
        // A failure keeps all entered data so the operator can retry; a success clears everything.
        if (!success) {
            DialogJst.showError(this, msg, 3);
            return;
        }
        resetData();
        showToast(msg);
    }

    private boolean isSkuInBinName(String binName, ManufactureSkuItem skuItem) {
        List<ManufactureSkuItem> items = mBinDataSource.get(binName);
        // A bin that was never checked has no entry, so every SKU is rejected for it.
        if (items == null) {
            return false;
        }
        return items.contains(skuItem);
    }


    private void appendSku(String binName, ManufactureSkuItem item) {
        if (item == null) {
            return;
        }
        // There are three cases: a new bin, an item already in the bin, or a new item. Each one
        // caps at getCurrentSkuQtyLimit and shows a toast when it cuts the qty. Example: 5 queued
        // plus 4 more with a limit of 7 gives 9, which is stored as 7.
        List<ManufactureSkuItem> list = mOperateData.get(binName);
        if (list == null) {
            list = new ArrayList<>();
            BigDecimal qtyLimit = getCurrentSkuQtyLimit(binName, item.skuId);
            if (DecimalUtil.greaterThan(item.qty, qtyLimit)) {
                item.qty = qtyLimit;
                showToast("输入数量超过库存数量，已校正");
            }
            list.add(item);
            mOperateData.put(item.binName, list);
        } else {
            int index;
            // Lines are matched through ManufactureSkuItem.equals; the new object replaces the old
            // one at its position and carries the summed qty.
            if (list.contains(item)) {
                index = list.indexOf(item);
                BigDecimal total = DecimalUtil.add(item.qty, list.get(index).qty);
                BigDecimal qtyLimit = getCurrentSkuQtyLimit(binName, item.skuId);
                if (DecimalUtil.greaterThan(total, qtyLimit)) {
                    total = qtyLimit;
                    showToast("输入数量超过库存数量，已校正");
                }
                item.qty = total;
                list.set(index, item);
            } else {
                BigDecimal qtyLimit = getCurrentSkuQtyLimit(binName, item.skuId);
                if (DecimalUtil.greaterThan(item.qty, qtyLimit)) {
                    item.qty = qtyLimit;
                    showToast("输入数量超过库存数量，已校正");
                }
                // New items go to the front so the latest SKU appears first in the bin's list.
                list.add(0, item);
            }
            mOperateData.put(binName, list);
        }
    }

    /**
     * 获取商品的库存限制数量
     *
     * @param binName 仓位
     * @param skuId   商品
     * @return 库存数量
     */
    private BigDecimal getCurrentSkuQtyLimit(String binName, String skuId) {
        List<ManufactureSkuItem> list = mBinDataSource.get(binName);
        if (list == null) {
            // A bin that was never checked gives a limit of zero, so appendSku caps any entry for
            // it to zero.
            return BigDecimal.ZERO;
        }
        if (isAllowMultipleBatchByBinAndEnable()) {
            // In multi-batch mode the cap is the selected batch's stock, whatever skuId is passed.
            return mBatchPackQty;
        }
        // Otherwise the cap is the qty of the first stock item with the same skuId.
        for (ManufactureSkuItem sub : list) {
            if (TextUtils.equals(skuId, sub.skuId)) {
                return sub.qty;
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Refresh UI
     * the current operate sku can move to top if exists
     */
    private void refreshUI() {
        // An empty id means no line is moved to the top.
        refreshUI("");
    }

    /**
     * Refresh UI
     * including obtain the distinct items
     * and refresh the out list
     * and refresh the total qty
     *
     * @param lastOperate the current operate sku
     */
    private void refreshUI(String lastOperate) {
        if (mOperateData == null) {
            return;
        }
        // Lines from all bins are merged by ManufactureSkuItem.equals and their qtys summed, while
        // totalQty adds up every line. Example: 3 in bin A and 2 in bin B of the same item show as
        // one row of 5 and a total of 5.
        List<ManufactureSkuItem> totalList = new ArrayList<>();
        List<ManufactureSkuItem> distinctList = new ArrayList<>();
        for (Map.Entry<String, List<ManufactureSkuItem>> entry : mOperateData.entrySet()) {
            totalList.addAll(entry.getValue());
        }
        BigDecimal totalQty = BigDecimal.ZERO;
        for (ManufactureSkuItem item : totalList) {
            if (distinctList.contains(item)) {
                int index = distinctList.indexOf(item);
                ManufactureSkuItem sub = distinctList.get(index);
                sub.qty = DecimalUtil.add(sub.qty, item.qty);
                totalQty = DecimalUtil.add(totalQty, item.qty);
                distinctList.set(index, sub);
            } else {
                // A copy, so that merging a later bin's line into it leaves this bin's stored line as it is.
                distinctList.add(JSON.parseObject(JSON.toJSONString(item), ManufactureSkuItem.class));
                totalQty = DecimalUtil.add(totalQty, item.qty);
            }
        }
        if (!StringUtil.isEmpty(lastOperate)) {
            moveToTop(lastOperate, distinctList);
        }
        //明细有更新时
        mProductViewDst.init(false);
        mAdapter.refreshData(distinctList);
        mOutListQtyTV.setText(DecimalUtil.getShowBigDecimal(totalQty));
    }

    private void moveToTop(String lastOperate, List<ManufactureSkuItem> distinctList) {
        try {
            if (distinctList == null || distinctList.isEmpty()) {
                return;
            }
            // Only the first line with a matching skuId is moved. If none matches, index stays -1,
            // remove throws, and the catch leaves the list order as it was.
            int index = -1;
            for (int i = 0; i < distinctList.size(); i++) {
                if (TextUtils.equals(distinctList.get(i).skuId, lastOperate)) {
                    index = i;
                    break;
                }
            }
            ManufactureSkuItem item = distinctList.remove(index);
            distinctList.add(0, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The supplier list returns under request 301, which onActivityResult reads.
        if (v == mSupplierChooseBtn) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            RouterUtil.startActivityForResult(this, "/mobile/supplierList", bundle, 301);
        } else if (v == mSkuChooseBtn) {
            String binStr = mBinEdit.getText().toString().trim();
            // Choosing a SKU needs a bin first, because the chooser is opened for that bin.
            if (TextUtils.isEmpty(binStr)) {
                ToastUtil.getInstance().showToast("请先输入仓位");
                return;
            }
            Intent itt = new Intent(this, ErpSkuInfoActivity.class);
            itt.putExtra("bin", binStr);
            startActivityForResult(itt, 100);
        } else if (v == mLockBinBtn) {
            // Unlocking while a bin is filled in clears the SKU and quantity and sends focus back
            // to the bin for a fresh entry.
            mLockBinBtn.setSelected(!mLockBinBtn.isSelected());
            if (!mLockBinBtn.isSelected() && !TextUtils.isEmpty(mBinEdit.getText().toString())) {
                mSkuEdit.setText("");
                mQtyEdit.setText("");
                setFocus(mBinEdit, true);
            }
        } else if (v == zhuTxt) {
            switchByeach();
            handleQtyUI();
        } else if (v == mBtnSpeech) {
            // Recording starts only once the audio permission check passes.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == mResetBtn) {
            resetData();
        } else if (v == mSubmitBtn) {
            submit();
        }
    }

    private void submit() {
        if (mOperateData == null) {
            return;
        }
        // All bins' lines are sent as one flat list in bin insertion order, with the trimmed
        // remark and the current supplier id.
        List<ManufactureSkuItem> totalList = new ArrayList<>();
        for (Map.Entry<String, List<ManufactureSkuItem>> entry : mOperateData.entrySet()) {
            totalList.addAll(entry.getValue());
        }
        String remark = mRemarkEdit.getText().toString().trim();
        mPresenter.submit(mSupplierId, remark, totalList);

    }

    private void resetData() {
        // Form fields, freeze display, supplier, bin and both maps are cleared; the lock-bin
        // selection is kept.
        setFocusAndSetTextNoDelay(mSupplierEdit, "");
        mBinEdit.setText("");
        mSkuEdit.setText("");
        mQtyEdit.setText("");
        mRemarkEdit.setText("");

        //冻结库存-begin
        mTvFreezeQty.setText("0");
        mLlFreezeQty.setVisibility(View.GONE);
        mFreezeQty = BigDecimal.ZERO;
        //冻结库存-end

        mSupplierId = "";
        mSupplierName = "";
        mBinName = "";
        mPackType = "";
        mBinStoreTV.setText("-");
        mBinDataSource.clear();
        mOperateData.clear();
        refreshUI();
    }

    /**
     * 逐件模式下隐藏数量输入
     */
    private void handleQtyUI() {
        // Clearing the quantity on every mode switch keeps a half-typed value from being used in
        // the other mode.
        mQtyEdit.setText("");
        mQtyLayout.setVisibility(isByEach == true ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示提示
     */
    private void showErrorTip(String txt) {
        if (mErrorInfoText != null) {
            // Empty text hides the tip line instead of showing an empty one.
            if (StringUtil.isEmpty(txt)) {
                mErrorInfoText.setVisibility(View.GONE);
            } else {
                mErrorInfoText.setText(txt);
                mErrorInfoText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored.
        if (data == null) {
            return;
        }
        // The product view handles its own batch list result first; when it consumes the result,
        // nothing else runs.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == 301) {
            //供应商
            String name = data.getStringExtra("name");
            // The supplier list returns the id under "supplyId"; an empty id keeps the previous
            // supplier and shows a tip.
            String supplierId = data.getStringExtra("supplyId");
            if (!TextUtils.isEmpty(supplierId)) {
                mSupplierId = supplierId;
                mSupplierName = name;
                mSupplierEdit.setText(name);
                showErrorTip("");
                setFocusAndSetTextNoDelay(mBinEdit, "");
            } else {
                showErrorTip("无效的数据!");
                setFocusAndSetTextNoDelay(mBinEdit, "");
            }
        } else if (requestCode == 100) {
            //商品
            String skuId = data.getStringExtra("skuId");
            if (StringUtil.isEmpty(skuId)) {
                return;
            }
            setFocusAndSetTextNoDelay(mSkuEdit, skuId);
            if (mPresenter != null) {
                mPresenter.loadSkuInfo(skuId, skuId);
            }
        } else if (requestCode == 105) {
            //商品多个
            String skuId = data.getStringExtra("skuid");
            if (StringUtil.isEmpty(skuId)) {
                return;
            }
            setFocusAndSetTextNoDelay(mSkuEdit, skuId);
            if (mPresenter != null) {
                mPresenter.loadSkuInfo(skuId, skuId);
            }
        }
    }

    //region 冻结库存-begin
    private BigDecimal getCurrentFreezeQty(String binName, String skuId) {
        List<ManufactureSkuItem> list = mBinDataSource.get(binName);
        // Items are matched on skuId ignoring case; the first match's freezeQty is returned, and
        // zero is returned when the bin, SKU or item is missing.
        if (list == null || skuId == null) {
            return BigDecimal.ZERO;
        }
        for (ManufactureSkuItem sub : list) {
            if (sub == null || !skuId.equalsIgnoreCase(sub.skuId)) {
                continue;
            }
            return sub.freezeQty;
        }
        return BigDecimal.ZERO;
    }

    private BigDecimal getCurrentSkuQtySubmit(String binName, String skuId) {
        // Returns the qty already queued for this SKU in the bin's picked lines, matched ignoring
        // case, or zero when nothing is queued.
        List<ManufactureSkuItem> list = mOperateData.get(binName);
        if (list == null || skuId == null) {
            return BigDecimal.ZERO;
        }
        for (ManufactureSkuItem sub : list) {
            if (sub == null || !skuId.equalsIgnoreCase(sub.skuId)) {
                continue;
            }
            return sub.qty;
        }
        return BigDecimal.ZERO;
    }
    //endregion

    private boolean isAllowMultipleBatchByBinAndEnable() {
        // True only when the base multi-batch flag holds and the current SKU uses production
        // batches, and in addition either simplified pack handling is on for a "Pack" type or
        // batch-by-bin is enabled.
        return (isAllowMultipleBatchByBin() &&
                (mSkuInfo != null) && mSkuInfo.IsEnableProductionBatch &&
                (
                        (_WMSSetting.WmsSimplifyPack && StringUtil.equalsIgnoreCase(mPackType, "Pack")) ||
                                _WMSSetting.EnableProducedBatchByBin
                )
        );
    }

    /**
     * 此方法主要用于【根据仓位获取默认批次】
     */
    private boolean isBatchByBinAndEnable() {
        // Unlike the method above, this one needs only the produced-batch config, a batch-enabled
        // SKU and batch-by-bin; pack type plays no part.
        return WmsConfig.getInstance().getConfig().EnableProducedBatch && mSkuInfo != null &&
                mSkuInfo.IsEnableProductionBatch && _WMSSetting.EnableProducedBatchByBin;

    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public String getEachTag() {
        // A fixed tag string that this screen returns to callers of getEachTag.
        return "PROCESS_OUT_WH";
    }
}
