/*
 * Runs a scanning screen that returns purchased goods from warehouse bins, one item at a time or a
 * whole bin at once. The editor listener routes supplier, bin and SKU entries. setBin fixes
 * mBinBean. Each SKU scan is queued, resolved by loadSkuInfo and getSkuInfo, checked in
 * analysisSkuInfo, sized in goQty and recorded by setQty into a SkuScanBean found in
 * mSupplierBinSkuMap by supplier id and then by bin key, while listData mirrors those items as
 * rows. Entering the bin code in the SKU field pulls the whole bin through getBinSkuInfo, which
 * can post it at once through submitByBin; submit posts every bucket grouped by supplier. The
 * steps hand work to each other through shared fields (mSkuInfo, mSkuScanBean, mCacheQty,
 * totalQty), and in fast mode doScanSkuHandle ends each scan and starts the next one in the queue.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity;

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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PascalNameFilter;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpCommonRemoveSkuListAdapter;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.incount.model.BinBean;
import com.tortarel.JustErp.app.wms.erp.purchaseback.model.PurchaseBackSkuInfo;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.dialog.PurchaseBackTypeDialog;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.BinMsgModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.PuchaseBackStagingResponseModel;
import com.tortarel.JustErp.app.wms.model.PurchaseBackStagingModel;
import com.tortarel.JustErp.app.wms.model.SkuScanBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.model.wms.Sku;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jaltador.small.Small;

/**
 * 采购退货（按仓位）
 */
public class ErpPurchaseBackPositionActivity extends ErpBaseActivity implements View.OnClickListener {
    /**
     * Request code for ErpSkuInfoActivity, which the goods-select button opens with the bin name;
     * its result carries a "skuId" that goes back into the SKU lookup.
     */
    private static final int REQUEST_QUERY_CODE = 100;
    /**
     * 供应商扫描码  缓存数据
     */
    private final Map<Integer, Map<String, SkuScanBean>> mSupplierBinSkuMap = new HashMap<>();
    /**
     * Rows shown in the list, newest first. Each row is also held by a SkuScanBean, and the row's
     * localTempData (supplier id) and scanBin (bin key) find that bean again when the row is
     * deleted.
     */
    private List<SkuInfo> listData = new ArrayList<>();
    private ProductViewV2 mProductViewDst;
    private LockWhView mLockWhView;
    private RecyclerView mRvContent;
    private ErpCommonRemoveSkuListAdapter mAdapter;
    private HeaderAndFooterWrapper mAdapterWrapper;
    private View mHeaderView;
    private TextView binstockTxt;
    private TextView backqtyTxt;
    private TextView msgTxt;
    private EditText binEdit;
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText supplierEdit;
    private LinearLayout mIncountGoodsSelectBtn;
    private Button subBtn, resetBtn;
    private TextView titleTxt;
    private View qtyLayout;
    private RelativeLayout purchaseBtn;
    private ImageView lockInTxt;
    private TextView purchaseSettingTxt;
    private TextView gys_info_text;
    private EditText backup_edit;
    private ImageView btn_speech;
    private View selectSupplierBtn;
    private View mRemarkContainer;
    private TextView mTvWaitCheck;
    /**
     * Bean for the supplier and bin of the current scan, chosen by updateScanBean; goQty and
     * setQty read its activeSkuInfo, so it must be chosen before a quantity is applied.
     */
    private SkuScanBean mSkuScanBean;
    /**
     * Filled in analysisSkuInfo by adding up the quantity entries the staging lookup returns for
     * the scanned SKU; checkQty and setQty test requested quantities against it.
     */
    private BigDecimal mCacheQty = BigDecimal.ZERO;// 仓位内商品缓存数量
    /**
     * Upper-cased scan texts of serial-numbered items already recorded; a repeat is refused as a
     * duplicate serial scan. Only reSet empties it.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    private String mSupplierName;
    /**
     * Bin from the last successful CheckBinNew call; its bin_id drives whole-bin returns and
     * submissions, and its items give getBinId its pack id.
     */
    public BinBean mBinBean = new BinBean();
    private View mSkuScanBtn;
    private RelativeLayout mRlBackType;
    private PurchaseBackTypeDialog mBackTypeDialog;
    private TextView mTvBackTypeText;
    /**
     * Holds "ordinary" or "repair", set only through resetBackType and sent as purchaseOutType
     * when the back-type row is enabled.
     */
    private String mBackType = "ordinary";
    /**
     * Pending SKU scans. Normal mode keeps only the newest scan; fast mode lets scans pile up and
     * works them off in order, the head staying in place until doScanSkuHandle polls it.
     */
    private final Queue<String> mScanQueue = new LinkedList<>();
    /**
     * True while the queue head is being looked up; doNextSkuEnter starts nothing while it is set.
     */
    private final AtomicBoolean isSkuLoading = new AtomicBoolean(false);
    private LinearLayout mLlFreezeQty;
    private TextView mTvFreezeQty;
    private View ll_gys;
    private TextView subPackQtyText;
    private IatUtil mIatUtil;
    /**
     * Threshold for whole-bin returns: getBinSkuInfo lists bins with fewer items than this and
     * submits bins with this many or more directly. Test accounts lower it to 2.
     */
    private int limitQty = 1000;
    private boolean isInputLock;
    /**
     * When true the bin stays after each recorded scan and focus goes back to the SKU field; when
     * false setQty clears the bin so the next scan starts with a new bin.
     */
    private boolean isLockIn = true;
    /**
     * Set when the SKU was picked in the code chooser (request 105), so analysisSkuInfo(String)
     * does not open the chooser again for that code.
     */
    private boolean isChooseSkuCode = false;
    private boolean isSupplier = false;
    private boolean isSupplierNotClear = false;
    private boolean isShowRemark = false;
    private boolean isSupportSupplierCode = false;
    private boolean isCheckSupSku = false;
    private boolean isShowBackType = false;
    /**
     * Fast mode is on only with the fast-staging preference set and produced batches off; it
     * forces per-item scanning and bin lock.
     */
    private boolean isFastBack;
    /* 列表中的商品是否可以编辑数量 */
    private boolean isCanEditNum = false;
    /* 逐件扫描时是否使用默认数量 */
    private boolean isZhuDefaultNum = false;
    /**
     * Quantity text used per item when isZhuDefaultNum is on; goQty parses it with 1 as the
     * fallback.
     */
    private String mZhuDefaultNum = "1";
    private boolean isCheckSupSkuSn = false;
    private int mSupplierId;

    /**
     * Start time and scan text of the last fast-mode loadSkuInfo request; doNextSkuEnter compares
     * them to drop a lookup that has hung for over two minutes.
     */
    private long mFastInRequestTime;
    private String mFastInSkuText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_purchase_back_position);
        initSwitchValue();
        initComponse();
        initValue();
    }

    private void initValue() {
        // In test mode limitQty becomes 2, so a whole-bin return of two or more stocked items goes
        // straight to submitByBin without being listed.
        if (JustSP.get().getIsTest()) {
            limitQty = 2;
        }
        titleTxt.setText("采购退货（按仓位）");
        mAdapter = new ErpCommonRemoveSkuListAdapter(this);
        // The wrapper puts mHeaderView at position 0, so the adapter is told about one header to
        // offset its own row positions.
        mAdapter.setHeaderCount(1);
        mAdapter.setCanEditNum(isCanEditNum);
        mAdapter.setShowBin(true);
        mAdapterWrapper = new HeaderAndFooterWrapper(mAdapter);
        mAdapterWrapper.addHeaderView(mHeaderView);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mRvContent.setAdapter(mAdapterWrapper);
        mAdapter.setSkuRemoveListener(new ErpCommonRemoveSkuListAdapter.DateUpdateListener() {// 删除监听回调
            @Override
            public void onSkuRemove(final int posiotn, final SkuInfo bean) {
                // Nothing changes until the user confirms; cancelling leaves the list, the total
                // and the bean as they were.
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        // The row's quantity comes off the running total before the row is removed
                        // from listData.
                        totalQty = DecimalUtil.subtract(totalQty, listData.get(posiotn).Qty);
                        backqtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(totalQty) + ")");
                        if (listData.size() > posiotn) {
                            listData.remove(posiotn);
                        }
                        // localTempData holds the supplier id and scanBin the bin key, the same
                        // keys updateScanBean used to file the item, so the matching bean drops it
                        // too and a later submit does not send it.
                        Map<String, SkuScanBean> map = mSupplierBinSkuMap.get(bean.localTempData);
                        if (map != null) {
                            SkuScanBean skuScanBean = map.get(bean.scanBin);
                            if (skuScanBean != null) {
                                skuScanBean.removeSkuInfo(bean);
                            }
                        }
                        mAdapter.refreshData(listData);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

            }

            @Override
            public void onQtyModify(int position, SkuInfo bean, BigDecimal newQty) {
                totalQty = DecimalUtil.subtract(totalQty, newQty);
                backqtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(totalQty) + ")");
            }
        });
    }

    /**
     * Inflates the header that holds every input and wires all listeners. It ends with reSet,
     * which runs before initValue has created mAdapter.
     */
    private void initComponse() {
        mHeaderView = getLayoutInflater().inflate(R.layout.item_header_purchase_back_position, null);
        // Inflated without a parent, the header would get the list's wrap-content default and a narrow column.
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        mRvContent = findViewById(R.id.rv_back_position_sku);
        titleTxt = findViewById(R.id.top_title);
        subBtn = findViewById(R.id.backposition_sub_btn);
        resetBtn = findViewById(R.id.reset_btn);
        // These views are fields of the base activity, found here first because initErpViewData
        // below works on them.
        lvSku = mHeaderView.findViewById(R.id.layout_sku_info);
        skuInfoText = mHeaderView.findViewById(R.id.sku_info);
        skuOtherInfoText = mHeaderView.findViewById(R.id.sku_other_info);
        skuIdText = mHeaderView.findViewById(R.id.sku_id);
        skuImg = mHeaderView.findViewById(R.id.sku_img);
        mIvExpend = mHeaderView.findViewById(R.id.iv_expend);
        zhuTxt = mHeaderView.findViewById(R.id.zhujian_txt);
        mTvWaitCheck = mHeaderView.findViewById(R.id.tv_wait_check);
        initErpViewData();
        mIncountGoodsSelectBtn = mHeaderView.findViewById(R.id.incount_goods_select_btn);
        selectSupplierBtn = mHeaderView.findViewById(R.id.supplier_select_btn);
        binstockTxt = mHeaderView.findViewById(R.id.bin_stock_text);
        backqtyTxt = mHeaderView.findViewById(R.id.back_qty_text);
        msgTxt = mHeaderView.findViewById(R.id.error_info_text);
        backup_edit = mHeaderView.findViewById(R.id.backup_edit);
        btn_speech = mHeaderView.findViewById(R.id.btn_speech);
        btn_speech.setOnClickListener(this);
        gys_info_text = mHeaderView.findViewById(R.id.gys_info_text);
        ll_gys = mHeaderView.findViewById(R.id.ll_gys);
        purchaseBtn = mHeaderView.findViewById(R.id.purchase_setting_btn);
        mProductViewDst = mHeaderView.findViewById(R.id.product_view);
        qtyLayout = mHeaderView.findViewById(R.id.purcahse_back_qty_layout);
        supplierEdit = mHeaderView.findViewById(R.id.supplier_edit);
        binEdit = mHeaderView.findViewById(R.id.bin_edit);
        skuEdit = mHeaderView.findViewById(R.id.goods_no_edit);
        qtyEdit = mHeaderView.findViewById(R.id.qty_edit);
        subPackQtyText = mHeaderView.findViewById(R.id.txt_SubPackQty);
        lockInTxt = mHeaderView.findViewById(R.id.lock_txt_in);
        purchaseSettingTxt = mHeaderView.findViewById(R.id.purchase_back_setting_txt);
        mSkuScanBtn = mHeaderView.findViewById(R.id.sku_scan);
        mRlBackType = mHeaderView.findViewById(R.id.rl_back_type);
        mTvBackTypeText = mHeaderView.findViewById(R.id.tv_back_type_text);
        mRemarkContainer = mHeaderView.findViewById(R.id.remark_layout);
        mLlFreezeQty = mHeaderView.findViewById(R.id.ll_freeze_qty);
        mTvFreezeQty = mHeaderView.findViewById(R.id.tv_freeze_qty);
        mLockWhView = mHeaderView.findViewById(R.id.v_lock_wh);
        mRlBackType.setOnClickListener(this);
        mSkuScanBtn.setOnClickListener(this);
        // A speech result replaces the remark text rather than being appended to it.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
                UMengEvent.xunfeiOcr("采购退货(按仓位)");
            }

            @Override
            public void onError(String error) {

            }
        });
        // Toggles per-item scanning and refreshes the quantity row; fast mode refuses the toggle
        // because it works only per item.
        zhuTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isFastBack) {
                    DialogJst.showError(ErpPurchaseBackPositionActivity.this, "极速模式只支持逐件扫", 1);
                    return;
                }
                switchByeach();
                updateZhuView();
            }
        });
        mRemarkContainer.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
        // When the lock icon is hidden, locking is forced off, so setQty clears the bin after
        // every recorded scan.
        if (JustSP.get().isBinLockShow()) {
            lockInTxt.setVisibility(View.VISIBLE);
            swichLockTxt(isLockIn);
        } else {
            lockInTxt.setVisibility(View.GONE);
            swichLockTxt(false);
        }
        // Fast mode refuses unlocking because its queue assumes a fixed bin; after unlocking with
        // a bin already entered, focus returns to the bin field.
        lockInTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFastBack) {
                    DialogJst.showError(ErpPurchaseBackPositionActivity.this, "极速模式只支持锁定仓位", 1);
                    return;
                }
                isLockIn = !isLockIn;
                swichLockTxt(isLockIn);
                if (!isLockIn && binEdit.getText().length() > 0) {
                    setFocus(binEdit, true);
                }
            }
        });
        // Connects the batch picker to the scan flow: once a batch is known, goQty continues with
        // the quantity for the active item.
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.setClass(ErpPurchaseBackPositionActivity.this, ErpBatchIdListActivity.class);
                // The supplier id is passed to the batch list only when
                // ProducedBatchWarehouseRules is 2.
                if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
                    intent.putExtra("supplierId", String.valueOf(mSupplierId));
                }
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                // fromPackId is the first pack_id of the current bin, or null when the bin lists
                // no items.
                intent.putExtra("fromPackId", getBinId());
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent intent) {
                binstockTxt.setText(intent.getStringExtra("qty"));
            }

            // A default batch is requested only when produced batches by bin are on and the
            // scanned SKU uses production batches.
            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean
                        .build(mSkuInfo)
                        .needRequestDefaultBatch(isProducedBatchByBinAndEnable(), getBinId(), "");
            }
        });
        addEditChangTextListener(supplierEdit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        supplierEdit.setOnEditorActionListener(mEditActionListener);
        binEdit.setOnEditorActionListener(mEditActionListener);
        skuEdit.setOnEditorActionListener(mEditActionListener);
        // Runs when the quantity field is confirmed. Zero, negative or unparsable input clears the
        // field; any other value goes through QtyUtil.checkQty before checkQty compares it with
        // the SKU's bin stock.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                final BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    qtyEdit.setText("");
                    showToast("请输入正确的数量！");
                } else {
                    QtyUtil.checkQty(ErpPurchaseBackPositionActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            checkQty(qty);
                        }

                        @Override
                        public void onFail() {
                            qtyEdit.setText("");
                        }
                    });
                }
                return true;
            }
        }));
        subBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        purchaseBtn.setOnClickListener(this);
        selectSupplierBtn.setOnClickListener(this);
        mIncountGoodsSelectBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // mAdapter does not exist yet at this point, which reSet allows for by checking it for
        // null.
        reSet();
    }

    /**
     * Refuses a typed quantity above the SKU's bin stock in mCacheQty and clears the field; any
     * other quantity goes on to setQty.
     */
    private void checkQty(BigDecimal qty) {
        if (DecimalUtil.smallerThan(mCacheQty, qty)) {
            if (isByEach) {
                String msg = "商品" + skuEdit.getText() + "的扫描数量不能大于仓位库存";
                showErrorTip(1, msg, msg, null);
            } else {
                String msg = "商品" + skuEdit.getText() + "的退货数不能大于仓位库存，请重新填写";
                showErrorTip(1, msg, msg, null);
            }
            qtyEdit.setText("");
        } else {
            // With sub-pack packing on and a multiplier shown, the typed count is multiplied by
            // the number after "X ": a field showing "X 6" and a typed 2 give 12.
            setQty(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0 ? DecimalUtil.multiply(qty, subPackQtyText.getText().toString().replace("X ", "")) : qty);
        }
    }

    /**
     * Brings the row of the item just recorded to the top of the list, or inserts it there, then
     * refreshes.
     */
    private void updateListViewData(SkuInfo skuInfo) {
        // 刷新列表
        boolean hasData = false;
        for (int i = 0; i < listData.size(); i++) {
            SkuInfo itemBean = listData.get(i);
            // A row matches only with the same SKU, the same supplier tag and the same bin,
            // ignoring case; the same SKU from another bin or supplier gets its own row.
            if (SkuUtil.equals(skuInfo, itemBean) && skuInfo.localTempData == itemBean.localTempData && StringUtil.equalsIgnoreCase(skuInfo.scanBin, itemBean.scanBin)) {
                // swap exchanges positions 0 and i, so the former top row moves to position i
                // instead of shifting down by one.
                Collections.swap(listData, 0, i);// 把当前新增或者修改的模块放置前面
                hasData = true;
                break;
            }
        }
        if (!hasData) {// 添加到列表中
            listData.add(0, skuInfo);
        }
        // The refresh is posted to the SKU field's message queue, so it runs after the current
        // call has returned.
        skuEdit.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.refreshData(listData);
            }
        });
    }

    /**
     * Keeps isLockIn and the icon in step; every lock change goes through here.
     */
    private void swichLockTxt(boolean isOpen) {
        isLockIn = isOpen;
        if (isOpen) {
            lockInTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockInTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }

    /**
     * Clears all scanned data, totals and inputs and returns to the first field of the flow: the
     * supplier field in supplier mode, the bin field otherwise.
     */
    private void reSet() {
        binstockTxt.setText("");
        backqtyTxt.setText("");
        mCacheQty = BigDecimal.ZERO;
        supplierEdit.setText("");
        binEdit.setText("");
        skuEdit.setText("");
        // In per-item mode with a default quantity, the preset quantity stays in the field.
        if (!isByEach || !isZhuDefaultNum) qtyEdit.setText("");
        backup_edit.setText("");
        gys_info_text.setText("");
        mTvFreezeQty.setText("");
        mLlFreezeQty.setVisibility(View.GONE);
        setMsg("");
        totalQty = BigDecimal.ZERO;
        mSkuSNList.clear();
        setFocus(binEdit, false);
        setFocus(skuEdit, false);
        setFocus(qtyEdit, false);
        setFocus(supplierEdit);
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        // Without supplier mode the supplier input row is hidden and ll_gys shows instead, where
        // analysisSkuInfo writes the supplier of each scanned item.
        if (!isSupplier) {
            RelativeLayout parent = (RelativeLayout) supplierEdit.getParent();
            parent.setVisibility(View.GONE);
            ll_gys.setVisibility(View.VISIBLE);
            setFocusAndSetText(binEdit, "");
        } else {
            RelativeLayout parent = (RelativeLayout) supplierEdit.getParent();
            parent.setVisibility(View.VISIBLE);
            ll_gys.setVisibility(View.INVISIBLE);
            setFocusAndSetText(supplierEdit, "");
        }
        if (isShowBackType) {
            mRlBackType.setVisibility(View.VISIBLE);
        } else {
            mRlBackType.setVisibility(View.GONE);
        }
        // initSettingShow also reapplies fast mode, so per-item scanning and the lock are forced
        // again after every reset.
        initSettingShow();
        mSkuScanBean = null;
        // Dropping the map drops every bean, keeping the buckets in step with the list cleared
        // below.
        mSupplierBinSkuMap.clear();
        mBinBean = new BinBean();
        listData.clear();
        // Null on the first call, which comes from initComponse.
        if (mAdapter != null) {
            mAdapter.refreshData(listData);
        }
        mProductViewDst.init(false);
        // The back type goes back to the saved "purchase_back_type_current" preference, or
        // "ordinary" when none is stored.
        resetBackType(mSp.getString("purchase_back_type_current", "ordinary"));
        mTvWaitCheck.setText(getString(R.string.wait_check_qty, 0));
    }

    /**
     * Rebuilds the settings summary line and the parts of the screen that depend on the switches.
     */
    private void initSettingShow() {
        StringBuffer sb = new StringBuffer();
        sb.append("当前:");
        if (isCheckSupSku) {
            sb.append("检验是否当前供应商商品,");
        }
        if (isCheckSupSkuSn) {
            sb.append("检验供应商唯一码,");
        }
        if (isSupportSupplierCode) {
            sb.append("支持扫描供应商商品编码,");
        }
        if (isShowBackType) {
            mRlBackType.setVisibility(View.VISIBLE);
        } else {
            mRlBackType.setVisibility(View.GONE);
        }
        String content = sb.toString();
        // The buffer always starts with the label, so exactly one trailing character is always
        // cut: the last comma when any switch is on, or the label's own colon when none is.
        if (sb.toString().length() > 0) {
            content = sb.toString().substring(0, sb.toString().length() - 1);
        }
        purchaseSettingTxt.setText(content);
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        // Position 0 of the virtual-warehouse spinner means none is chosen; both submit paths
        // refuse it while isInputLock is on.
        mLockWhView.mSpinnerWhName.setSelection(0);
        /*极速模式：逐件扫描并锁定仓位*/
        if (isFastBack) {
            // Fast mode overrides the user's per-item and lock choices and shows how many scans
            // are waiting.
            isByEach = true;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
            isLockIn = true;
            swichLockTxt(isLockIn);
            mTvWaitCheck.setVisibility(View.VISIBLE);
        } else {
            mTvWaitCheck.setVisibility(View.GONE);
        }
        updateZhuView();
    }

    /**
     * 更新逐件扫描样式
     */
    private void updateZhuView() {
        // Per-item mode hides the quantity row unless a default quantity is configured; either way
        // the field is filled with the default or "1".
        if (isByEach) {
            qtyLayout.setVisibility(isZhuDefaultNum ? View.VISIBLE : View.GONE);
            qtyEdit.setText(isZhuDefaultNum ? mZhuDefaultNum : "1");
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyEdit.setText("");
        }
    }

    /**
     * Any value other than "repair" falls back to ordinary.
     */
    private void resetBackType(String backType) {
        if ("repair".equals(backType)) {
            mTvBackTypeText.setText(R.string.back_type_repair);
            mBackType = "repair";
        } else {
            mTvBackTypeText.setText(R.string.back_type_normal);
            mBackType = "ordinary";
        }
    }

    /**
     * 扫描SkuId事件
     */
    private void doSkuEnter(String param, String skuId) {
        // Normal mode keeps only the newest scan and clears the busy flag, so a new scan replaces
        // one still loading. Fast mode appends the scan, clears the field for the next one and
        // shows the waiting count.
        if (!isFastBack) {
            isSkuLoading.set(false);
            mScanQueue.clear();
            mScanQueue.offer(skuId);
        } else {
            mScanQueue.offer(skuId);
            skuEdit.setText(null);
            if (!skuEdit.isFocused()) {
                setFocus(skuEdit);
            }
            mTvWaitCheck.setText(getString(R.string.wait_check_qty, mScanQueue.size()));
        }
        // param is the raw SKU field text; it is passed through to loadSkuInfo as its first
        // argument.
        doNextSkuEnter(param);
    }

    /**
     * Starts the lookup for the queue head unless one is already running. It does not remove the
     * head; doScanSkuHandle does that when the scan ends.
     */
    private void doNextSkuEnter(String param) {
        // 极速模式下同一条码请求超过两分钟，视为请求已结束
        if (isFastBack && isSkuLoading.get()
                && !mScanQueue.isEmpty()
                && StringUtil.isNotEmpty(mFastInSkuText)
                && StringUtil.equals(mFastInSkuText, mScanQueue.peek())
                && mFastInRequestTime > 0
                && System.currentTimeMillis() - mFastInRequestTime > 2 * 60 * 1000) {
            // 2 * 60 * 1000 is 120000 ms; a fast-mode lookup of the same text that started longer
            // ago than that is treated as finished, so the queue can move on.
            isSkuLoading.set(false);
        }
        if (isSkuLoading.get()) {
            return;
        }
        if (mScanQueue.isEmpty()) {
            return;
        }
        // Set before the lookup starts, so in fast mode a scan arriving meanwhile waits in the
        // queue.
        isSkuLoading.set(true);
        String skuId = mScanQueue.peek();
        // Three routes: with supplier codes or one-to-many codes the scan is first resolved by
        // loadSkuInfo, which later calls getSkuInfo; otherwise getSkuInfo runs directly after the
        // duplicate-serial check.
        if (isSupportSupplierCode) {
            loadSkuInfo(param, skuId, CommonRequest.Covert.SUPPLIER_CODE);
        } else if (isNeedRequestAuto()) {
            loadSkuInfo(param, skuId, CommonRequest.Covert.NORMAL);
        } else {
            // mSkuSNList holds upper-cased texts, so the scan is upper-cased before the
            // comparison.
            if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(skuId.toUpperCase())) {
                doScanSkuHandle(false, 3, "唯一码重复扫描", "", "唯一码重复扫描");
            } else {
                getSkuInfo(skuId);
            }
        }
    }

    /**
     * With one-to-many SKU codes, a scan must first be resolved to a single SKU, possibly through
     * the chooser in analysisSkuInfo(String).
     */
    private boolean isNeedRequestAuto() {
        return (_WMSSetting.OneToMoreSkuPick);
    }

    /**
     * 设置供应商
     */
    private void setSup(String supcode) {
        // Checks the typed supplier code on the server; a success goes through handleSetSupSuccess
        // with screen updates, which moves focus to the bin field.
        List<Object> parms = new ArrayList<Object>();
        parms.add(supcode);
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckSupplier", parms, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                AjaxInfo ajaxinfo = (AjaxInfo) arg0.obj;
                if (ajaxinfo.IsSuccess) {
                    try {
                        JSONObject json = (JSONObject) ajaxinfo.Obj;
                        // A success without an object is treated as an unknown supplier, and the
                        // field is cleared for another try.
                        if (json == null) {
                            setMsg("供应商信息为空!");
                            setFocus(supplierEdit);
                            supplierEdit.setText("");
                            return true;
                        }
                        // The id comes back as a string and is converted to an int for
                        // mSupplierId.
                        int supId = StringUtil.toInt(json.getString("SupplierId"));
                        String name = json.getString("SupplierName");
                        handleSetSupSuccess(supId, name, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorTip(3, ajaxinfo.ErrorMsg, ajaxinfo.ErrorMsg, "供应商数据异常");
                    setFocus(supplierEdit);
                    supplierEdit.setText("");
                }
                return true;
            }
        }));
    }

    /**
     * 设置仓位
     */
    private void setBin(final String binname) {
        List<Object> parms = new ArrayList<Object>();
        parms.add(binname);
        // Checks the bin on the server and keeps the parsed BinBean; on failure the bin field is
        // cleared and mBinBean keeps the previous bin.
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckBinNew", parms, this, new Handler() {
            @Override
            public void handleMessage(Message arg0) {
                AjaxInfo ajaxinfo = (AjaxInfo) arg0.obj;
                if (ajaxinfo.IsSuccess) {
                    JSONObject json = (JSONObject) ajaxinfo.Obj;
                    // A missing object gives a null bean and is reported like a bin error.
                    BinBean binBean = json == null ? null : JSONObject.parseObject(json.toJSONString(), BinBean.class);
                    if (binBean == null) {
                        DialogJst.showError(mBaseActivity, "仓位数据异常，请稍后再试", 3);
                        setFocus(binEdit);
                        binEdit.setText("");
                        return;
                    }
                    // The bean is replaced as a whole; buckets filed earlier keep their old
                    // BinBean until updateScanBean selects them again.
                    mBinBean = binBean;
                    setMsg("");
                    setFocus(binEdit, false);
                    setFocus(skuEdit);
                    // The SKU field and the pack multiplier are cleared so the first scan in the
                    // new bin starts clean.
                    skuEdit.setText("");
                    subPackQtyText.setText("");
                    subPackQtyText.setVisibility(View.GONE);

                } else {
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    setFocus(binEdit);
                    binEdit.setText("");
                }
            }
        });
    }

    /**
     * 请求仓位内的商品信息
     */
    private void getBinSkuInfo(final String binText, final ArrayList<Sku> skuList) {
        // Builds a whole-bin return from the bin's stock. It makes one SkuInfo per SKU, files each
        // under its supplier's bucket, replaces the bin's rows in listData, and submits at once
        // when the bin has limitQty or more items. skuList is non-null only on the searchBin path.
        List<Object> parms = new ArrayList<Object>();
        parms.add(binText);
        WMSHttpUtil.postObject("/app/wms/Combine.aspx", "GetSkuByBin", parms, this, new Handler() {
            @Override
            public void handleMessage(Message arg0) {
                AjaxInfo ajaxinfo = (AjaxInfo) arg0.obj;
                List<SkuInfo> scanListData = new ArrayList<>();
                // The GetSkuByBin reply, under "skuList", is read in both branches below: as the
                // item source, or only for supplier data.
                if (ajaxinfo.IsSuccess) {
                    try {
                        JSONObject obj = (JSONObject) ajaxinfo.Obj;
                        JSONArray array = null;
                        if (obj != null) {
                            array = obj.getJSONArray("skuList");
                        }
                        // An empty bin stops here and leaves the list and the buckets untouched.
                        if (array == null || array.size() == 0) {
                            setMsg("仓位信息为空!");
                            skuEdit.setText("");
                            setFocus(skuEdit);
                            return;
                        }
                        // Becomes true once any item has supplier id 0.
                        boolean hasNoLoadSupplierData = false;
                        // With a batch-aware list, quantities come from it and each item's
                        // supplier comes from the GetSkuByBin entry with the same skuId, ignoring
                        // case. A SKU with no entry keeps supplier 0; when several entries match,
                        // the last one wins.
                        if (skuList != null && !skuList.isEmpty()) {
                            for (int i = 0; i < skuList.size(); i++) {
                                Sku sku = skuList.get(i);
                                SkuInfo info = new SkuInfo();
                                info.SkuId = sku.skuId;
                                info.Qty = DecimalUtil.toBigDecimal(sku.qty);
                                info.IId = sku.i_id;
                                info.PropertiesValue = sku.propertiesValue;
                                info.name = sku.name;
                                info.pic = sku.pic;
                                info.scanBin = binText;
                                // 设置供应商信息
                                for (Object item : array) {
                                    JSONObject stock = (JSONObject) item;
                                    if (!stock.getString("skuId").equalsIgnoreCase(sku.skuId)) {
                                        continue;
                                    }
                                    info.SupplierId = StringUtil.getIntValue(stock, "sku_supplier_id");
                                    info.SupplierName = StringUtil.getString(stock, "sku_supplier_name");
                                }
                                // Inserting at index 0 reverses the server's order in
                                // scanListData.
                                scanListData.add(0, info);
                                hasNoLoadSupplierData |= info.SupplierId == 0;
                            }

                        } else {
                            // Otherwise the GetSkuByBin entries are the items, and entries with
                            // qty 0 are skipped.
                            for (Object item : array) {
                                JSONObject jsonobj = (JSONObject) item;
                                int stockQty = jsonobj.getInteger("qty");
                                if (stockQty == 0) {
                                    continue;
                                }
                                SkuInfo info = new SkuInfo();
                                info.SkuId = jsonobj.getString("skuId");
                                info.Qty = jsonobj.getBigDecimal("qty");
                                info.IId = jsonobj.getString("i_id");
                                info.PropertiesValue = jsonobj.getString("propertiesValue");
                                info.name = jsonobj.getString("name");
                                info.pic = jsonobj.getString("pic");
                                info.scanBin = binText;
                                // 设置供应商信息
                                info.SupplierId = StringUtil.getIntValue(jsonobj, "sku_supplier_id");
                                info.SupplierName = StringUtil.getString(jsonobj, "sku_supplier_name");
                                scanListData.add(0, info);
                                hasNoLoadSupplierData |= info.SupplierId == 0;
                            }
                        }
                        // 检验是否支持整仓退货
                        if (!isSupplier && hasNoLoadSupplierData) {
                            // Outside supplier mode every item must carry a supplier, because each
                            // item is filed under its own.
                            DialogJst.showError(mBaseActivity, "该仓位存在无供应商商品，不允许整仓退货!", 3);
                            setMsg("该仓位存在无供应商商品，不允许整仓退货!");
                            skuEdit.setText("");
                            setFocus(skuEdit);
                            return;
                        }
                        // 供应商信息处理
                        if (!isSupplier) {
                            // A bin submitted at once goes out under one supplier, so it must not
                            // mix suppliers.
                            for (SkuInfo itemBean : scanListData) {
                                // This comparison runs only when the bin has at least limitQty
                                // items, and compares each item's supplier with the first item's.
                                if (scanListData.size() >= limitQty && itemBean.SupplierId != scanListData.get(0).SupplierId) {
                                    DialogJst.showError(mBaseActivity, "该仓位存在多个供应商商品，不允许整仓退货!", 3);
                                    setMsg("该仓位存在多个供应商商品，不允许整仓退货!");
                                    skuEdit.setText("");
                                    setFocus(skuEdit);
                                    return;
                                }
                            }
                        }

                        // Before the bin is filled again, its bucket is dropped for each supplier
                        // that has a row from this bin, so earlier scans of the bin are replaced
                        // instead of added to.
                        for (SkuInfo bean : listData) {
                            Map<String, SkuScanBean> binMap = mSupplierBinSkuMap.get(bean.localTempData);
                            if (binMap != null && StringUtil.equalsIgnoreCase(mBinBean.bin_id, bean.scanBin)) {
                                binMap.remove(bean.scanBin);
                            }
                        }

                        for (SkuInfo itemBean : scanListData) {
                            // In non-supplier mode each item of the bin is filed under its own
                            // supplier.
                            if (!isSupplier) {// 非供应商模式下，使用商品自身的供应商
                                // After the loop, mSupplierId and mSupplierName hold the last
                                // item's supplier, which is what submitByBin sends and filters on.
                                mSupplierId = itemBean.SupplierId;
                                mSupplierName = itemBean.SupplierName;
                            }
                            updateScanBean(itemBean);
                            // Bins under the limit are appended into the buckets so they also
                            // become list rows; larger bins use updateSkuInfo, since they go
                            // straight to submitByBin.
                            if (scanListData.size() < limitQty) {
                                mSkuScanBean.appendSkuInfo(mSkuScanBean.activeSkuInfo);
                            } else {
                                mSkuScanBean.updateSkuInfo(mSkuScanBean.activeSkuInfo);
                            }
                            // Cleared so a following setQty finds no active item; setQty resets
                            // the whole screen in that case.
                            mSkuScanBean.activeSkuInfo = null;
                        }

                        // Rows of this bin leave the list and their quantities leave totalQty;
                        // rows are matched on bin_id, ignoring case.
                        for (Iterator iterator = listData.iterator(); iterator.hasNext(); ) {
                            SkuInfo bean = (SkuInfo) iterator.next();
                            if (StringUtil.equalsIgnoreCase(mBinBean.bin_id, bean.scanBin)) {
                                totalQty = DecimalUtil.subtract(totalQty, bean.Qty);
                                iterator.remove();
                            }
                        }
                        // Only below the limit are the new rows shown and added to the total;
                        // larger bins never reach the list.
                        if (scanListData.size() < limitQty) {
                            listData.addAll(0, scanListData);
                            mAdapter.refreshData(listData);
                            for (SkuInfo info : scanListData) {
                                totalQty = DecimalUtil.add(totalQty, info.Qty);
                            }
                            backqtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(totalQty) + ")");
                        }
                        skuEdit.setText("");
                        setFocusAndSetText(binEdit, "");
                        // The threshold uses the listed size, so it matches the listing above.
                        int totalSkuSize = scanListData.size();
                        // For example, with limitQty 1000 a bin of 1000 stocked SKUs never appears
                        // in the list and is posted through submitByBin.
                        if (totalSkuSize >= limitQty) {
                            submitByBin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    setMsg(ajaxinfo.ErrorMsg);
                    setFocus(skuEdit);
                }
            }
        });
    }

    /**
     * Asks NewLookJson for the bin's full contents and, on success, passes its skuList to
     * getBinSkuInfo as the source of quantities.
     */
    private void searchBin(final String binText) {
        List<Object> params = new ArrayList<Object>();
        JSONObject param = new JSONObject();
        param.put("bin", binText);
        param.put("isFullData", true);
        param.put("isPDASearch", true);
        params.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "NewLookJson", params, new RequestCallBack<BinMsgModel>() {

            @Override
            public void onSuccess(BinMsgModel bean, String successMsg) {
                getBinSkuInfo(binText, bean.skuList);
            }

            @Override
            public void onFailure(int statusCode, String statusMsg) {

            }
        });
    }

    /**
     * 扫描SkuId事件
     */
    public void getSkuInfo(final String scanSkuId) {
        // Staging lookup for one scan. It parses the scan, asks GetSkuInfoWithQty for the SKU and
        // its quantities in the bin, sorts out the supplier, then continues in analysisSkuInfo,
        // first going through loadSkuSnBins when serial numbers must be checked against the bin.
        // Most rejections end in doScanSkuHandle so the queue can move on.
        if (StringUtil.isEmpty(scanSkuId)) {
            doScanSkuHandle(false, 1, "商品编码不能为空!", null, null);
            return;
        }
        // skuScanInfoParse splits the scan into fields; SkuId, Qty and Bin are read from the
        // result below.
        final JSONObject skuobj = CommonRequest.skuScanInfoParse(scanSkuId);
        if (skuobj == null) {
            doScanSkuHandle(false, 1, "解析商品编码失败!", null, null);
            return;
        }
        final String scanSku_Id = skuobj.getString("SkuId");
        PurchaseBackStagingModel model = new PurchaseBackStagingModel();
        // skuId carries the serial form of the scan from calcScanSkuSN and scanSkuId the parsed
        // SKU; loadType 1 and packType "Bin" ask for the quantities held in the bin named by
        // binOrPack.
        model.skuId = CommonRequest.calcScanSkuSN(scanSkuId);
        model.scanSkuId = scanSku_Id;
        model.loadType = 1;
        model.binOrPack = binEdit.getText().toString();
        model.packType = "Bin";
        List<Object> params = new ArrayList<Object>();
        params.add(JSONObject.toJSONString(model));
        // Fast mode posts with an application-level context instead of the activity.
        JustRequestUtil.post(isFastBack ? Small.getContext() : mBaseActivity, "/app/wms/Combine.aspx", "GetSkuInfoWithQty", params, new RequestCallBack<PuchaseBackStagingResponseModel>() {
            @Override
            public void onSuccess(final PuchaseBackStagingResponseModel resultModel, String sucessMsg) {
                PurchaseBackSkuInfo sku = resultModel.getSkuInfo();
                // PascalNameFilter capitalizes the first letter of each key during serialization,
                // giving parseSkuInfo the key style it reads.
                String skuJson = JSONObject.toJSONString(sku, new PascalNameFilter());
                //解析skuInfo
                mSkuInfo = CommonRequest.parseSkuInfo(skuJson, scanSku_Id, true);
                // Only in voice-speed mode with supplier checking: an empty supplier field is
                // filled from the scanned item, and the serial number's supplier takes precedence
                // over the SKU's.
                if (isP2DSpeedCheckSupplier()) {
                    if (StringUtil.isEmpty(supplierEdit.getText().toString())) {
                        // 扫描码返回了供应商
                        if (sku != null && (sku.SnSupplierId > 0 || sku.SupplierId > 0)) {
                            if (sku.SnSupplierId > 0) {
                                mSkuInfo.SupplierId = sku.SnSupplierId;
                                mSkuInfo.SupplierName = sku.SnSupplierName;
                                mSkuInfo.supplierCode = sku.SnSupplierCode;
                            }
                            // isUpdateUI false leaves focus alone; a blank supplier name refuses
                            // the scan and clears the SKU field.
                            if (!handleSetSupSuccess(mSkuInfo.SupplierId, mSkuInfo.SupplierName, false)) {
                                setFocusAndSetText(skuEdit, null);
                                return;
                            }
                        } else {
                            String errorMsg = "该商品" + (sku == null ? "" : sku.ScanSkuId) + "无供应商，不允许直接退货!";
                            doScanSkuHandle(false, 3, errorMsg, errorMsg, "该商品无供应商，不允许直接退货!");
                            return;
                        }
                    } else {
                        // With a supplier already entered, a serial number's supplier still
                        // replaces the item's own for the comparison in analysisSkuInfo.
                        if (sku.SnSupplierId > 0) {
                            mSkuInfo.SupplierId = sku.SnSupplierId;
                            mSkuInfo.SupplierName = sku.SnSupplierName;
                            mSkuInfo.supplierCode = sku.SnSupplierCode;
                        }
                    }
                }
                // In bins that require serial scans, a plain SKU scan is refused here.
                if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                    doScanSkuHandle(false, 3, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", null, null);
                    return;
                }

                mSkuInfo.srcScanTxt = scanSkuId;
                // scanQty is the quantity embedded in the scan, if any; goQty uses it outside
                // per-item mode when it is positive.
                mSkuInfo.scanQty = StringUtil.getBigDecimal(skuobj, "Qty");
                // A bin embedded in the scan wins over the bin field; this value becomes the
                // bucket's bin key in updateScanBean.
                mSkuInfo.scanBin = StringUtil.getString(skuobj, "Bin", binEdit.getText().toString());

                // Only with forced serial scans per pack, a serial-numbered item and control
                // status 3 is the serial's location checked before analysis.
                if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
                        && mSkuInfo.isSkuSn()
                        && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                    //这里强制校验 唯一码是否在仓位上
                    loadSkuSnBins(mSkuInfo.srcScanTxt, resultModel);
                } else {
                    analysisSkuInfo(resultModel);
                }

            }

            @Override
            public void onFailure(int statusCode, String statusMsg) {

                AjaxInfo ajaxinfo = new AjaxInfo();
                ajaxinfo.IsSuccess = false;
                ajaxinfo.ErrorMsg = statusMsg;
                ajaxinfo.SrcReturnValue = "";
                Message arg0 = new Message();
                arg0.obj = ajaxinfo;
                subPackQtyText.setText("");
                subPackQtyText.setVisibility(View.GONE);

                // Server messages under 20 characters are spoken as they are; longer or empty ones
                // are spoken as a generic data error.
                doScanSkuHandle(false, 3, statusMsg, "", !StringUtil.isEmpty(statusMsg) && statusMsg.length() < 20 ? statusMsg : "商品数据异常");
            }
        });
    }

    /**
     * 一物一码  强制校验该条码是否在仓位上
     */
    private void loadSkuSnBins(final String skusn, final PuchaseBackStagingResponseModel model) {
        List<String> skuSns = new ArrayList<>();
        skuSns.add(skusn);
        // Asks where the scanned serial sits; the reply is a JSON object that maps serial text to
        // bin.
        CommonRequest.loadSkuSnBins(isFastBack ? Small.getContext() : this, skuSns, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    // An empty reply refuses the scan without a message.
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        doScanSkuHandle(false, 1, null, null, null);
                        return;
                    }
                    JSONObject localSnBins = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (localSnBins == null || localSnBins.isEmpty()) {
                        doScanSkuHandle(false, 3, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 不在仓位上，不允许操作", null, null);
                        return;
                    }
                    // The bin is read with the serial text itself as the key.
                    String binId = StringUtil.getString(localSnBins, skusn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn()
                            && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        // The serial's bin must equal the bin field, ignoring case and surrounding
                        // blanks; for example, a serial stored in A-01 scanned while A-02 is
                        // entered is refused with the serial and A-01 named in the message.
                        if (StringUtil.isEmpty(binId) || !binEdit.getText().toString().trim().equalsIgnoreCase(binId)) {
                            doScanSkuHandle(false, 3, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(binId) ? " 不在仓位上，不允许操作" : " 属于仓位" + binId + "，不允许操作"), null, null);
                            return;
                        }
                    }
                    analysisSkuInfo(model);
                } else {
                    doScanSkuHandle(false, 3, ajaxInfo.ErrorMsg, null, null);
                }
            }
        });
    }

    /**
     * 供应商明细数据结构为 map<supplierId,map<仓位NO,SkuScanBean> >
     */
    private void updateScanBean(SkuInfo itemBean) {
        // Finds or creates the bucket for mSupplierId and the item's scanBin and makes it current;
        // a new bucket takes the current supplier's id and name. The item is tagged with the
        // bucket's supplier id, which row matching and deletion use later.
        Map<String, SkuScanBean> binSkuMap = mSupplierBinSkuMap.get(mSupplierId);
        if (binSkuMap == null) {
            binSkuMap = new HashMap<>();
            mSupplierBinSkuMap.put(mSupplierId, binSkuMap);
        }
        mSkuScanBean = binSkuMap.get(itemBean.scanBin);
        if (mSkuScanBean == null) {
            mSkuScanBean = new SkuScanBean();
            binSkuMap.put(itemBean.scanBin, mSkuScanBean);
            mSkuScanBean.supplierId = mSupplierId;
            mSkuScanBean.supplierName = mSupplierName;
        }
        // Refreshed on every call, so the bucket's checks use the bin set last.
        mSkuScanBean.binBean = mBinBean;
        mSkuScanBean.activeSkuInfo = itemBean;
        mSkuScanBean.activeSkuInfo.localTempData = mSkuScanBean.supplierId;// 记录所属供应商
    }

    /**
     * Checks a looked-up SKU against the current bucket in a fixed order: supplier, serial mixing,
     * presence in the bin, supplier match, serial supplier, forbidden label and stock. Only when
     * all pass does it keep the stock in mCacheQty and go on to batch handling and goQty. Each
     * refusal goes through doScanSkuHandle.
     */
    private void analysisSkuInfo(PuchaseBackStagingResponseModel resultModel) {
        // Outside supplier mode the item is filed under its own supplier, so it must have one.
        if (!isSupplier) {// 非供应商模式下，使用商品自身的供应商
            if (mSkuInfo.SupplierId == 0) {
                String msg = "该商品" + mSkuInfo.ScanSkuId + "无供应商，不允许直接退货!";
                doScanSkuHandle(false, 3, msg, msg, "该商品无供应商，不允许直接退货!");
                subPackQtyText.setText("");
                subPackQtyText.setVisibility(View.GONE);
                return;
            }
            mSupplierId = mSkuInfo.SupplierId;
            mSupplierName = mSkuInfo.SupplierName;
            gys_info_text.setText(mSkuInfo.SupplierName);
            if (!isFastBack) {
                speak(mSkuInfo.SupplierName);
            }
        }
        // The bucket is chosen before the checks below because they read its bin contents and
        // supplier.
        updateScanBean(mSkuInfo);
        boolean activeIsP2DSn = resultModel.getSkuInfo() != null && resultModel.getSkuInfo().IsP2DSn;
        mSkuScanBean.activeIsP2DSn = activeIsP2DSn;
        // Unless hybrid scanning is allowed, a bucket that already holds items must not mix serial
        // and non-serial items; P2D serial items count as serial.
        if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn
                && mSkuScanBean.getSkuList().size() > 0
                && mSkuScanBean.activeSkuInfo != null
                && mSkuScanBean.isSkuSn() != (mSkuScanBean.activeSkuInfo.isSkuSn() || activeIsP2DSn)) {
            doScanSkuHandle(false, 3, "唯一码和非唯一码不能混合扫，请确认!", "唯一码和非唯一码不能混合扫，请确认!", "唯一码和非唯一码不能混扫");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }
        // isContainsSku gets the lower-cased SkuId; the bucket's bin is the one from setBin, so a
        // SKU that bin does not hold is refused.
        if (!mSkuScanBean.isContainsSku(mSkuInfo.SkuId.toLowerCase())) {
            String msg = "商品" + mSkuInfo.SkuId + "不在该仓位内!";
            doScanSkuHandle(false, 3, msg, msg, "商品不在该仓位内!");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }
        // 是否检验当前供应商商品
        if (isSupplier && isCheckSupSku
                && (mSkuScanBean.supplierId != mSkuInfo.SupplierId || mSkuInfo.SupplierId == 0)
                && (mSkuInfo.MultiSuppliers == null || !mSkuInfo.MultiSuppliers.containsKey(String.valueOf(mSkuScanBean.supplierId)))

        ) {
            // Reached when supplier checking is on and the item's supplier differs from the
            // return's, or is 0, and the return's supplier is not among the item's MultiSuppliers
            // keys.
            String msg = "该商品" + mSkuInfo.ScanSkuId + "的供应商与本次退货供应商不一致!";
            doScanSkuHandle(false, 3, msg, msg, "供应商不一致");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }
        // With serial-supplier checking, the serial's supplier name must be non-empty and equal
        // the bucket's supplier name, ignoring case.
        if (isSupplier && isCheckSupSkuSn && mSkuInfo.isSkuSn()) {
            if (!StringUtil.equalsIgnoreCase(mSkuScanBean.supplierName, mSkuInfo.SkuSnSupplierName)
                    || StringUtil.isEmpty(mSkuInfo.SkuSnSupplierName)) {
                String msg = "该商品" + mSkuInfo.ScanSkuId + "的供应商与本次退货供应商不一致!";
                doScanSkuHandle(false, 3, msg, msg, "供应商不一致");
                subPackQtyText.setText("");
                subPackQtyText.setVisibility(View.GONE);
                return;
            }
        }
        // A label equal to the forbid-purchase-back text blocks the item.
        if (!CommonUtil.isEmptyList(mSkuInfo.Labels)) {
            String labelContent = getString(R.string.forbid_purchase_back);
            if (mSkuInfo.Labels.contains(labelContent)) {// 不能采购退货
                setFocusAndSetTextNoDelay(skuEdit, "");
                String msg = "该商品" + mSkuInfo.SkuId + labelContent;
                doScanSkuHandle(false, 3, msg, msg, null);
                return;
            }
        }
        mSkuInfo.IsSkuSN = mSkuInfo.isSkuSn();
        // Reset before summing, so a refusal just below leaves zero rather than the previous SKU's
        // stock.
        mCacheQty = BigDecimal.ZERO;
        // No quantity entries means the SKU has no stock in this bin.
        if (resultModel.getQtyInfos().size() == 0) {
            String msg = "商品" + mSkuInfo.ScanSkuId + "在仓位中的数量为0";
            doScanSkuHandle(false, 3, msg, msg, null);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }

        // Stock is the sum over all entries: entries of 3 and 5 give 8.
        if (resultModel.getQtyInfos().size() > 0) {
            for (int i = 0; i < resultModel.getQtyInfos().size(); i++) {
                mCacheQty = DecimalUtil.add(mCacheQty, resultModel.getQtyInfos().get(i).getQty());
            }
        }
        binstockTxt.setText(DecimalUtil.getShowBigDecimal(mCacheQty));
        // With pack freezing on, the SKU's frozen quantity in the bin is shown only when it is
        // above zero.
        if (_WMSSetting.IsOpenWmsPackFreeze) {
            BinBean.BinSkuItem skuItem = mSkuScanBean.getSkuItem(mSkuInfo.SkuId);
            BigDecimal decimal = skuItem == null ? BigDecimal.ZERO : DecimalUtil.toBigDecimal(skuItem.freeze_qty);
            if (DecimalUtil.greaterThanZero(decimal)) {
                mTvFreezeQty.setText(String.valueOf(decimal));
                mLlFreezeQty.setVisibility(View.VISIBLE);
            } else {
                mLlFreezeQty.setVisibility(View.GONE);
            }
        }
        if (!isFastBack) {
            playEnd();
        }
        // In batch-by-bin mode the default batch of the bin's first pack is fetched. With a batch,
        // the picker is filled and goQty continues; without one, the picker opens empty and goQty
        // waits for its onBatchDateLoaded callback.
        if (isProducedBatchByBinAndEnable()) {
            // 采购退货  满足规则（sku 开启生产批号 才展示 并且开启仓位批号的情况下）
            CommonRequest.getDefaultPackItemsBatchInfo(ErpPurchaseBackPositionActivity.this, null, getBinId(), skuEdit.getText().toString().trim(), new CommonRequest.OnDefaultPackItemsBatchListener() {
                @Override
                public void onBatchLoaded(int errorCode, DefaultPackBatchBean bean) {
                    if (errorCode == 0) {
                        if (bean != null) {
                            mProductViewDst.initWithValue(bean.batch_id, bean.created, bean.expiration_date, bean.supplier_id, bean.supplier_name);
                            goQty();
                        } else {
                            mProductViewDst.init(true);
                        }
                    } else {
                        setFocusAndSetText(skuEdit, null);
                    }
                }
            });
        } else {
            // For a SKU without production batches the picker is reset before the quantity step.
            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {// 采购退货  满足规则（sku 开启生产批号 才展示 ）
                mProductViewDst.init(false);
            }
            goQty();
        }
    }

    /**
     * Chooses the quantity for the active item: per-item and serial scans go straight to setQty
     * with a fixed amount; otherwise the quantity embedded in the scan is used, or the user is
     * asked to type one.
     */
    private void goQty() {
        // P2D serial items count as serial-numbered here as well.
        boolean isSkuAndSn = mSkuInfo.isSkuSn() || mSkuScanBean.activeIsP2DSn;
        if (!isByEach && !isSkuAndSn) {
            // 直接读取scanQty(如果scanQty <= 0, 则扔让用户输入)
            if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {
                // For example, a scan carrying Qty 4 records 4 without asking.
                setQty(mSkuInfo.scanQty);
            } else {
                setFocus(skuEdit, false);
                setFocus(qtyEdit);
                qtyEdit.setText("");
                setMsg("");
                // With sub-pack packing the field shows "X n", so checkQty can multiply the typed
                // count by n.
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                    if (!isFastBack) {
                        skuEdit.setText(mSkuInfo.SkuId);
                    }
                    subPackQtyText.setVisibility(View.VISIBLE);
                    subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
                } else {
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                }

            }
        } else {
            // Serial scans always take 1; otherwise per-item mode takes the configured default
            // when enabled, so "5" gives 5, with 1 as the fallback handed to toInt.
            BigDecimal qty = DecimalUtil.toBigDecimal(!isSkuAndSn && isZhuDefaultNum ? StringUtil.toInt(mZhuDefaultNum, 1) : 1);
            if (isSkuAndSn) {
                // Added before setQty runs, so the serial counts as scanned even if setQty then
                // refuses the quantity.
                mSkuSNList.add(mSkuInfo.srcScanTxt.toUpperCase());
            }
            // With sub-pack packing the pack size wins: SubPackQty 12 records 12.
            setQty(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0 ? DecimalUtil.toBigDecimal(Integer.valueOf(mSkuInfo.SubPackQty)) : qty);
        }
    }

    /**
     * 初始化开关状态
     */
    private void initSwitchValue() {
        // Reads every switch from preferences; runs when the screen starts and again when the
        // settings screen returns.
        isSupplier = mSp.getString("isSupplier", "true").equalsIgnoreCase("true");
        isSupplierNotClear = JustSP.get().getBoolean("key_supplier_not_clear_list");
        isShowRemark = JustSP.get().getBoolean("key_purchaseback_whid");
        isSupportSupplierCode = JustSP.get().getBoolean("is_support_supplier_code");
        isCheckSupSku = mSp.getString("isCheckSupSku").equalsIgnoreCase("true");
        isCheckSupSkuSn = JustSP.get().getBoolean("is_check_sup_sku_sn");
        isShowBackType = JustSP.get().getBoolean("purchase_back_type");
        // Editing quantities in the list is off whenever serial tracking is on.
        isCanEditNum = !WmsConfig.getInstance().getConfig().SkuSnActivated && JustSP.get().getBoolean("purchase_back_edit_num");
        isZhuDefaultNum = JustSP.get().getBoolean("key_is_purchase_back_by_each_num");
        mZhuDefaultNum = JustSP.get().getString("key_purchase_back_by_each_num", "1");
        isInputLock = mSp.getBoolean("key_purchase_back_lock_wh");
        isFastBack = JustSP.get().getBoolean("key_purchase_back_staging_fast") && !WmsConfig.getInstance().getConfig().EnableProducedBatch;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view handles batch-picker results first and ends the call when it does.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode == 101) {// 设置界面返回的
            // These locals hold the preference values the settings screen may just have changed,
            // while the fields still hold the values from the previous initSwitchValue, so each
            // comparison detects a change.
            boolean oldIsSupplier = mSp.getString("isSupplier", "true").equalsIgnoreCase("true");
            boolean oldIsSupplierNotClear = JustSP.get().getBoolean("key_supplier_not_clear_list");
            boolean oldIsShowRemark = JustSP.get().getBoolean("key_purchaseback_whid");
            boolean oldIsCheckSupSku = mSp.getString("isCheckSupSku").equalsIgnoreCase("true");
            boolean oldIsCheckSupSkuSn = JustSP.get().getBoolean("is_check_sup_sku_sn");
            boolean oldIsShowBackType = JustSP.get().getBoolean("purchase_back_type");
            boolean isEditNum = !WmsConfig.getInstance().getConfig().SkuSnActivated && JustSP.get().getBoolean("purchase_back_edit_num");
            // Shadows the field; it is compared with this.isFastBack below.
            boolean isFastBack = JustSP.get().getBoolean("key_purchase_back_staging_fast") && !WmsConfig.getInstance().getConfig().EnableProducedBatch;
            mRemarkContainer.setVisibility(oldIsShowRemark ? View.VISIBLE : View.GONE);
            if (isEditNum != isCanEditNum) {
                mAdapter.setCanEditNum(isEditNum);
                mAdapter.notifyDataSetChanged();
            }
            // Leaving fast mode restores the per-item view through the base activity.
            if (isFastBack != this.isFastBack && !isFastBack) {
                initByEachView();
            }
            // For example, changing supplier mode and back type together gives 1 | 2 = 3 and a
            // full reset.
            int flag = 0;
            // Each switch has its own bit: only the SN-check switch changing gives 8, only the
            // supplier-check switch gives 4. Only flag 8 or 4 takes the conditional path below;
            // any other nonzero value resets unconditionally.
            flag |= (oldIsSupplier != isSupplier) ? 1 : 0;
            flag |= (oldIsShowBackType != isShowBackType) ? 2 : 0;
            flag |= (oldIsCheckSupSkuSn != isCheckSupSkuSn) ? 8 : 0;
            flag |= (oldIsCheckSupSku != isCheckSupSku) ? 4 : 0;
            // The fields are reloaded only after the flags have been computed from their previous
            // values.
            initSwitchValue();
            if (flag > 0) {
                if (flag == 8 || flag == 4) {
                    // When the keep-list preference is on, a change of a single check switch keeps
                    // all data; otherwise the scanned items are tested against the switch.
                    if (!oldIsSupplierNotClear) {// 清空列表时检验已扫描商品
                        // No current bucket, or one without a supplier, so the reset loses
                        // nothing.
                        if (mSkuScanBean == null || mSkuScanBean.supplierId == 0) {
                            reSet();
                        } else {
                            boolean reSet = true;
                            // If the supplier check is now on and a scanned item fails it, the
                            // switch is turned back off in preferences and in the field and the
                            // data are kept; the serial-supplier check below works the same way.
                            // When every item passes, the list is reset.
                            if (oldIsCheckSupSku) {//检验是否当前供应商商品
                                for (SkuInfo info : mSkuScanBean.getSkuList()) {
                                    if (info.SupplierId != mSkuScanBean.supplierId &&
                                            (info.MultiSuppliers == null || !info.MultiSuppliers.containsKey(String.valueOf(mSkuScanBean.supplierId)))
                                    ) {
                                        setMsg("已扫描的商品供应商与当前供应商不一致!");
                                        mSp.putString("isCheckSupSku", "false");
                                        isCheckSupSku = false;
                                        reSet = false;
                                        break;
                                    }
                                }
                            } else if (oldIsCheckSupSkuSn) {//检验供应商唯一码
                                for (SkuInfo info : mSkuScanBean.getSkuList()) {
                                    if (!StringUtil.equalsIgnoreCase(mSkuScanBean.supplierName, info.SkuSnSupplierName)) {
                                        setMsg("已扫描的商品供应商与当前供应商不一致!");
                                        JustSP.get().putBoolean("is_check_sup_sku_sn", false);
                                        isCheckSupSkuSn = false;
                                        reSet = false;
                                        break;
                                    }
                                }
                            }
                            if (reSet) {
                                reSet();
                            }
                        }
                    }
                } else {
                    reSet();
                }
            }
            // Runs after any return from settings, whether or not a reset happened.
            initSettingShow();
        } else if (requestCode == 105) {
            // 扫描选择sku编码
            if (data != null) {
                String skuCode = data.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuCode)) {
                    // Marks the code as chosen so analysisSkuInfo does not open the chooser again
                    // for it.
                    isChooseSkuCode = true;
                    skuEdit.setText(skuCode);
                    getSkuInfo(skuCode);
                }
            }
        } else if (requestCode == 301) {// 选择供应商
            if (data != null) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("supplyId");
                if (!TextUtils.isEmpty(id)) {
                    // A picked supplier goes through handleSetSupSuccess just like a typed one.
                    handleSetSupSuccess(StringUtil.toInt(id), name, true);
                } else {
                    showErrorTip(1, null, "无效的数据!", "无效的数据!");
                    setFocus(supplierEdit);
                    supplierEdit.setText("");
                }
            }
        } else if (REQUEST_QUERY_CODE == requestCode && data != null) {// 仓位商品选择返回
            String skuId = data.getStringExtra("skuId");
            skuEdit.setText(skuId);
            // Same routing as doNextSkuEnter, but called directly, outside the scan queue.
            if (isNeedRequestAuto()) {
                loadSkuInfo(skuId, Utility.formatSkuId(skuEdit), CommonRequest.Covert.NORMAL);
            } else {
                if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(skuId.toUpperCase())) {
                    DialogJst.showError(this, "唯一码重复扫描", 3);
                    skuEdit.setText("");
                } else {
                    getSkuInfo(skuId);
                }
            }
        } else if (requestCode == 6 && data != null) {
            // 扫描商品编码
            String skuid = data.getStringExtra("text");
            skuEdit.setText(skuid);
            // Hands the scanned text to mEditActionListener as if typed and confirmed; 66 is the
            // value of KeyEvent.KEYCODE_ENTER.
            skuEdit.onEditorAction(66);
        }
    }

    /**
     * Records a quantity for the active item after checking range, serial count, freeze, bin total
     * and SKU stock. On success it adds the row, updates the total, resets inputs by lock mode and
     * releases the scan queue.
     */
    private void setQty(BigDecimal qty) {
        // The accepted range is above zero and at most DecimalUtil.MaxInputCount.
        if (DecimalUtil.smallerAndEqualZero(qty) || DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
            setMsg(R.string.err_number_out);
            qtyEdit.setText("1");
            setFocus(qtyEdit);
            return;
        }
        // A serial-numbered item is always quantity 1 unless hybrid scanning is allowed.
        if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn && mSkuInfo.isSkuSn() && !DecimalUtil.equalTo(qty, BigDecimal.ONE)) {
            setMsg(R.string.err_snnum);
            setFocus(qtyEdit);
            qtyEdit.setText("1");
            return;
        }
        // Without an active item the scan state is gone, so the whole screen is reset.
        if (mSkuScanBean.activeSkuInfo == null) {
            reSet();
            return;
        }
        BinBean.BinSkuItem binSkuItem = mSkuScanBean.getSkuItem(mSkuInfo.SkuId);
        final BigDecimal freezeQty = binSkuItem == null ? BigDecimal.ZERO : DecimalUtil.toBigDecimal(binSkuItem.freeze_qty);
        if (_WMSSetting.IsOpenWmsPackFreeze) {
            // With freezing on, the stock left after subtracting this quantity and what the bucket
            // already holds for the SKU must not fall below the frozen quantity.
            if (DecimalUtil.smallerThan(DecimalUtil.subtract(mCacheQty, qty, mSkuScanBean.getQty(mSkuScanBean.activeSkuInfo.SkuId)), freezeQty)) {
                doScanSkuHandle(false, 3, "退货数量必须小于等于仓位库存-冻结库存", null, null);
                if (!isByEach || !isZhuDefaultNum)
                    qtyEdit.setText("");
                return;
            }
        }
        // Compared with the bin's total quantity, not the SKU's stock: the bucket's summed
        // quantity plus this one must not exceed bin_total_qty.
        if (DecimalUtil.greaterThan(DecimalUtil.add(mSkuScanBean.getSumQty(), qty), mSkuScanBean.binBean.bin_total_qty)) {//用仓位的那个值 不能是用getQty(info.skuId)
            if (isByEach) {
                doScanSkuHandle(false, 1, "退货总数超出仓位数量!", "退货总数超出仓位数量!", null);
            } else {
                showErrorTip(1, "退货总数超出仓位数量!", "退货总数超出仓位数量!", null);
                qtyEdit.setText("");
                setFocusAndSetTextNoDelay(qtyEdit, null);
            }
            return;
        }

        mSkuScanBean.activeSkuInfo.Qty = qty;
        // Items with production batches take the batch, dates and supplier from the picker.
        if (SkuUtil.isEnableProductionBatch(mSkuScanBean.activeSkuInfo)) {
            mSkuScanBean.activeSkuInfo.BatchId = mProductViewDst.getBatchId();
            mSkuScanBean.activeSkuInfo.producedDate = mProductViewDst.getProducedDate();
            mSkuScanBean.activeSkuInfo.expirationDate = mProductViewDst.getExpirationDate();
            mSkuScanBean.activeSkuInfo.SupplierId = mProductViewDst.getSupplierId();
            mSkuScanBean.activeSkuInfo.SupplierName = mProductViewDst.getSupplierName();
        }
        // For example, with stock 5, 4 already in the bucket and 2 requested, 5 < 6, so the
        // quantity is refused.
        if (DecimalUtil.smallerThan(mCacheQty, DecimalUtil.add(qty, mSkuScanBean.getQty(mSkuScanBean.activeSkuInfo.SkuId)))) {
            if (isByEach) {
                String msg = "扫描数量大于暂存位中商品" + skuEdit.getText() + "数量";
                doScanSkuHandle(false, 1, msg, msg, null);
            } else {
                String msg = "商品" + skuEdit.getText() + "的退货数不能大于暂存位库存，请重新填写";
                showErrorTip(1, msg, msg, null);
                if (!isByEach || !isZhuDefaultNum) {
                    qtyEdit.setText("");
                }
            }

            return;
        }
        setMsg("");
        // appendSkuInfo returns the row to show, which updateListViewData moves up or inserts.
        updateListViewData(mSkuScanBean.appendSkuInfo(mSkuScanBean.activeSkuInfo, mSkuScanBean.activeIsP2DSn));
        // Cleared so the next scan starts with a fresh active item.
        mSkuScanBean.activeSkuInfo = null;
        mSkuScanBean.activeIsP2DSn = false;
        skuEdit.setText("");
        if (!isByEach || !isZhuDefaultNum) {
            qtyEdit.setText("");
        }
        totalQty = DecimalUtil.add(totalQty, qty);
        backqtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(totalQty) + ")");
        mProductViewDst.init(false);
        setFocus(qtyEdit, false);
        // Locked: the bin stays, and fast mode leaves the SKU field as doSkuEnter left it.
        // Unlocked: the bin is cleared and focused.
        if (isLockIn) {
            if (!isFastBack) {
                setFocusAndSetTextNoDelay(skuEdit, "");
            }
        } else {
            setFocus(skuEdit, false);
            binEdit.setText("");
            setFocus(binEdit);
        }
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        // May offer to submit once the scanned data grows large.
        checkLimitNumDialog();
        // The success path also releases the queue, letting fast mode take the next scan.
        doScanSkuHandle(true, 1, null, null, null);
    }

    /**
     * 单个仓位进行提交
     */
    private void submitByBin() {
        // Posts only the bucket of the current supplier and bin, as used by the whole-bin flow; on
        // success it drops that bucket and recomputes the total from listData.
        if (isSupplier && (mSupplierId == 0 || StringUtil.isEmpty(mSupplierName))) {
            showErrorTip(1, "", "供应商名称不能为空!", "供应商名称不能为空!");
            return;
        }
        final int selectedItemPosition = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        // Spinner position 0 means no virtual warehouse is chosen.
        if (isInputLock && selectedItemPosition == 0) {
            showErrorTip(1, "请选择虚拟仓", null, null);
            return;
        }
        JSONObject json = new JSONObject();
        json.put("supplierId", mSupplierId);
        json.put("supplierName", mSupplierName);
        json.put("binName", mBinBean.bin_id);
        json.put("remark", backup_edit.getText().toString());
        // Only the entry whose supplier key equals mSupplierId and whose bin key equals bin_id,
        // compared case-sensitively, fills in the items.
        for (Map.Entry<Integer, Map<String, SkuScanBean>> entry : mSupplierBinSkuMap.entrySet()) {
            Map<String, SkuScanBean> itemBin = entry.getValue();
            for (Map.Entry<String, SkuScanBean> entrybin : itemBin.entrySet()) {
                SkuScanBean bean = entrybin.getValue();
                if (!entry.getKey().equals(mSupplierId) || !StringUtil.equals(entrybin.getKey(), mBinBean.bin_id)) {
                    continue;
                }
                // 开启生产批号并且开启仓位批号时按批次提交
                if (isProducedBatchByBin()) {
                    // In batch-by-bin mode each item goes out with its batch, dates and supplier.
                    List<BatchIdListModel> list = new ArrayList<>();
                    for (SkuInfo info : bean.getSkuList()) {
                        BatchIdListModel modele = new BatchIdListModel();
                        modele.sku_id = info.SkuId;
                        modele.qty = info.Qty;
                        modele.batch_id = info.BatchId;
                        modele.produced_date = info.producedDate;
                        modele.expiration_date = info.expirationDate;
                        modele.supplier_id = info.SupplierId;
                        modele.pic = info.pic;
                        modele.name = info.getName();
                        list.add(modele);
                    }
                    json.put("items", JSONObject.toJSONString(list));
                } else {
                    // Otherwise the bucket's per-SKU quantities go out as itemJson.
                    json.put("itemJson", JSONObject.toJSONString(bean.getSkuQty()));
                }
                //唯一码
                json.put("skusnJson", bean.getSnSku() != null ? JSONObject.toJSONString(bean.getSnSku()) : null);
            }
        }
        if (isShowBackType) {
            json.put("purchaseOutType", mBackType);
        }
        // The lock warehouse id is taken at the spinner's selected position.
        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            json.put("lockWhId", mLockWhView.mLockWhIdList.get(selectedItemPosition));
        }
        List<Object> parms = new ArrayList<Object>();
        parms.add(json.toJSONString());
        WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutTotalBin", parms, this, new CommonRequest.OnCommonLoadListener() {

            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    skuEdit.setText("");
                    setFocusAndSetText(binEdit, "");
                    // Only the current supplier's bucket loses this bin.
                    for (Map.Entry<Integer, Map<String, SkuScanBean>> entry : mSupplierBinSkuMap.entrySet()) {
                        if (entry.getKey().equals(mSupplierId)) {
                            Map<String, SkuScanBean> item = entry.getValue();
                            item.remove(mBinBean.bin_id);// 移除该仓位
                        }
                    }
                    // getBinSkuInfo already removed this bin's rows from listData, so the refresh
                    // and the recomputed total match.
                    mAdapter.refreshData(listData);
                    // 校正totalQty
                    BigDecimal sumQty = BigDecimal.ZERO;
                    for (int i = 0; i < listData.size(); i++) {
                        sumQty = DecimalUtil.add(sumQty, listData.get(i).Qty);
                    }
                    // Recomputed from the rows instead of adjusted, so it matches what the list
                    // shows.
                    totalQty = sumQty;
                    backqtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(totalQty) + ")");
                    binstockTxt.setText("");
                    playEnd(null, "整仓退货成功");
                } else {
                    setMsg(ajaxInfo.ErrorMsg);
                    DialogJst.showError(ErpPurchaseBackPositionActivity.this, ajaxInfo.ErrorMsg, 3);
                }

            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        // Posts every bucket at once as a JSON object keyed by supplier id, each value an array
        // with one object per bin; on success the screen is reset.
        if (mSupplierBinSkuMap.size() == 0) {
            showErrorTip(1, "", "尚未添加数据!", "尚未添加数据!");
            return;
        }
        // Supplier mode checks only the supplier of the current bucket.
        if (isSupplier && (mSkuScanBean.supplierId == 0 || StringUtil.isEmpty(mSkuScanBean.supplierName))) {
            showErrorTip(1, "", "供应商名称不能为空!", "供应商名称不能为空!");
            return;
        }
        final int selectedItemPosition = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        if (isInputLock && selectedItemPosition == 0) {
            showErrorTip(1, "请选择虚拟仓", null, null);
            return;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<Integer, Map<String, SkuScanBean>> entry : mSupplierBinSkuMap.entrySet()) {
            Map<String, SkuScanBean> itemBin = entry.getValue();
            JSONArray array = new JSONArray();
            for (Map.Entry<String, SkuScanBean> entrybin : itemBin.entrySet()) {
                SkuScanBean bean = entrybin.getValue();
                // Without batch-by-bin a bucket with no quantities is skipped; its supplier still
                // gets a key with an empty array.
                if (!isProducedBatchByBin() && bean.getSkuQty().size() == 0) {
                    continue;
                }
                JSONObject jb = new JSONObject();
                jb.put("supplierId", bean.supplierId);
                jb.put("supplierName", bean.supplierName);
                jb.put("binName", bean.binBean.bin_id);
                // 开启生产批号并且开启仓位批号时按批次提交
                if (isProducedBatchByBin()) {
                    List<BatchIdListModel> list = new ArrayList<>();
                    for (SkuInfo info : bean.getSkuList()) {
                        BatchIdListModel modele = new BatchIdListModel();
                        modele.sku_id = info.SkuId;
                        modele.qty = info.Qty;
                        modele.batch_id = info.BatchId;
                        modele.produced_date = info.producedDate;
                        modele.expiration_date = info.expirationDate;
                        modele.supplier_id = info.SupplierId;
                        modele.pic = info.pic;
                        modele.name = info.getName();
                        list.add(modele);
                    }
                    jb.put("items", JSONObject.toJSONString(list));
                } else {
                    jb.put("itemJson", JSONObject.toJSONString(bean.getSkuQty()));
                }
                //唯一码
                jb.put("skusnJson", bean.getSnSku() != null ? JSONObject.toJSONString(bean.getSnSku()) : null);
                jb.put("remark", backup_edit.getText().toString());
                if (isShowBackType) {
                    jb.put("purchaseOutType", mBackType);
                }
                if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
                    jb.put("lockWhId", mLockWhView.mLockWhIdList.get(selectedItemPosition));
                }
                array.add(jb);
            }
            // Keys are supplier ids turned into strings, such as "12".
            json.put(entry.getKey() + "", array);
        }
        // json.size() counts suppliers, not bins.
        if (json.size() == 0) {
            setMsg("尚未添加数据!");
            return;
        }
        List<Object> parms = new ArrayList<Object>();
        parms.add(json.toJSONString());
        WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutFromBinWithSupplierJSON", parms, this, new CommonRequest.OnCommonLoadListener() {

            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    // Success clears all scanned state through reSet.
                    reSet();
                    playEnd(null, "操作成功");
                } else {
                    setMsg(ajaxInfo.ErrorMsg);
                    DialogJst.showError(ErpPurchaseBackPositionActivity.this, ajaxInfo.ErrorMsg, 3);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves all clickable views, matched by reference.
        if (v == subBtn) {
            submit();
        } else if (v == resetBtn) {

            // Resetting needs confirmation first.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                @Override
                public void handleMessage(Message arg0) {
                    reSet();
                }
            });
        } else if (v == btn_speech) {
            // Speech input starts only when audio permission is already granted.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == purchaseBtn) {
            Intent intent = new Intent();
            intent.putExtra("title", "仓位退货设置");
            intent.putExtra("backType", mBackType);
            intent.setClass(this, ErpPurchaseSettingActivity.class);
            intent.putExtra("from", 2);
            // The settings screen reports back with resultCode 101, which onActivityResult checks
            // instead of the request code.
            startActivityForResult(intent, 101);
        } else if (v == selectSupplierBtn) {
            Intent intent = new Intent();
            // Opened by class name; its result arrives under request 301 with "name" and
            // "supplyId".
            intent.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            intent.putExtras(bundle);
            startActivityForResult(intent, 301);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == mIncountGoodsSelectBtn) {
            // The bin goods list needs a bin name first.
            String binName = binEdit.getText().toString().trim();
            if (TextUtils.isEmpty(binName)) {
                ToastUtil.getInstance().showToast("请先输入仓位");
                return;
            }
            Intent intent = new Intent(this, ErpSkuInfoActivity.class);
            intent.putExtra("bin", binName);
            startActivityForResult(intent, ErpPurchaseBackPositionActivity.REQUEST_QUERY_CODE);
        } else if (v == mSkuScanBtn) {
            // The barcode scanner's result comes back under request 6.
            RouterUtil.gotoZxing(this, 6);
        } else if (v == mRlBackType) {
            // The dialog is built once and reused.
            if (mBackTypeDialog == null) {
                mBackTypeDialog = new PurchaseBackTypeDialog(ErpPurchaseBackPositionActivity.this, 2);
                mBackTypeDialog.setBackTypeListener(new PurchaseBackTypeDialog.BackTypeListener() {
                    @Override
                    public void onClick(String type) {
                        if (!mBackType.equals(type)) {
                            resetBackType(type);
                        }
                    }
                });
            }
            mBackTypeDialog.show();
        } else if (v == backBtn) {
            onBackPressed();
        }
    }

    /**
     * Handles the enter key on the supplier, bin and SKU fields; it returns true in every case,
     * consuming the action.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            if (isKeyEnter(keyCode, event)) {
                String param = v.getText().toString().trim();
                // An empty supplier in voice-speed check mode moves on to the bin; getSkuInfo then
                // takes the supplier from the first scanned item.
                if (v.getId() == supplierEdit.getId()) {// 供应商
                    if (StringUtil.isEmpty(param)) {
                        if (isP2DSpeedCheckSupplier()) {
                            setFocus(binEdit);
                        }
                        return true;
                    }
                    setSup(param);
                } else {
                    if (!StringUtil.isEmpty(param)) {
                        if (v.getId() == binEdit.getId()) {// 仓位
                            setBin(param);
                        } else if (v.getId() == skuEdit.getId()) {// skuid类型
                            String skuParam = skuEdit.getText().toString().trim();
                            // Entering the bin code in the SKU field, ignoring case, starts a
                            // whole-bin return instead of a SKU scan.
                            if (skuEdit.getText().toString().equalsIgnoreCase(binEdit.getText().toString())) {//整仓退货
                                if (_WmsClosePackToBin) {//禁止整仓退货
                                    showErrorTip(1, "不支持整仓操作！", null, null);
                                    skuEdit.setText("");
                                    return true;
                                }
                                //弹窗提示整仓退货将清空该仓位数据
                                boolean isExistsSupplierBin = false;
                                // Only the current supplier's bucket is checked for this bin, to
                                // pick the warning text.
                                for (Map.Entry<Integer, Map<String, SkuScanBean>> entry : mSupplierBinSkuMap.entrySet()) {
                                    if (entry.getKey().equals(mSupplierId)) {
                                        Map<String, SkuScanBean> itemBin = entry.getValue();
                                        isExistsSupplierBin = itemBin.containsKey(mBinBean.bin_id);
                                        break;
                                    }
                                }
                                String msg = isExistsSupplierBin ? "整仓退货将清空该仓位已扫描商品，请确认是否整仓商品退货？" : "确认是否整个仓位商品退货？";
                                DialogJst.sendConfrimMessage(ErpPurchaseBackPositionActivity.this, msg, new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        // When several batches per bin are allowed, the
                                        // batch-aware contents from searchBin are used; otherwise
                                        // getBinSkuInfo reads GetSkuByBin alone. Both use bin_id
                                        // from setBin, not the typed text.
                                        if (isAllowMultipleBatchByBin()) {
                                            searchBin(mBinBean.bin_id);
                                        } else {
                                            getBinSkuInfo(mBinBean.bin_id, null);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        skuEdit.setText("");
                                    }
                                });
                                return true;
                            } else {
                                // A false result ends the entry here.
                                if (!checkSkuId(param)) {
                                    return true;
                                }
                                // The formatted id is what gets queued; the raw text travels along
                                // as param.
                                String skuId = Utility.formatSkuId(skuEdit);
                                isChooseSkuCode = false;
                                // A newly typed scan clears any earlier chooser selection.
                                doSkuEnter(skuParam, skuId);
                            }
                        }
                    }
                }
            }
            return true;
        }
    };
    /**
     * Running total shown in backqtyTxt: setQty and whole-bin listing add to it, deletions
     * subtract from it, and submitByBin recomputes it.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;

    /**
     * null is ignored; an empty string hides the message line.
     */
    private void setMsg(String error) {
        if (msgTxt != null && error != null) {
            try {
                msgTxt.setText(error);
                if (StringUtil.isEmpty(error)) {
                    msgTxt.setVisibility(View.GONE);
                } else {
                    msgTxt.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero or a negative id hides the message line.
     */
    private void setMsg(int resId) {
        if (msgTxt != null) {
            if (resId <= 0) {
                msgTxt.setVisibility(View.GONE);
            } else {
                msgTxt.setText(resId);
                msgTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Any bucket counts as unsubmitted work, even one whose rows were all deleted.
        if (mSupplierBinSkuMap.size() > 0) {
            DialogJst.sendConfrimMessage(this,
                    "操作未提交，确认退出当前操作？", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            ErpPurchaseBackPositionActivity.super.onBackPressed();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            return;
        }
        super.onBackPressed();
    }

    /**
     * Speech resources are released with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIatUtil != null)
            mIatUtil.ofDestroy();
    }

    /**
     * Resolves a scan into a SkuInfo with CommonRequest.getSkuInfo, checks the serial's bin when
     * required, then continues in analysisSkuInfo(String), which runs getSkuInfo for the stock.
     */
    private void loadSkuInfo(String skuId, final String scanSku_Id, final CommonRequest.Covert type) {
        CommonRequest.OnSkuLoadListener listener = new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    // The result replaces mSkuInfo for the steps that follow.
                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                        doScanSkuHandle(false, 3, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", null, null);
                        return;
                    }
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
                            && mSkuInfo.isSkuSn()
                            && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        //这里强制校验 唯一码是否在仓位上
                        loadSkuSnBins(mSkuInfo.srcScanTxt, type.value);
                    } else {
                        analysisSkuInfo(type.value);
                    }
                } else {
                    String errMsg = ajaxInfo.ErrorMsg;
                    doScanSkuHandle(false, 3, errMsg, "", !StringUtil.isEmpty(errMsg) && errMsg.length() < 20 ? errMsg : "商品数据异常");
                }
            }
        };
        // Fast mode records the request so doNextSkuEnter can spot a stale one, and uses the
        // application context.
        if (isFastBack) {
            mFastInRequestTime = System.currentTimeMillis();
            mFastInSkuText = scanSku_Id;
            CommonRequest.getSkuInfo(getApplicationContext(), Scan.Out, skuId, scanSku_Id, type, listener);
        } else
            CommonRequest.getSkuInfo(this, Scan.Out, skuId, scanSku_Id, type, listener);
    }

    /**
     * Same bin check as the other overload, but it ends by calling analysisSkuInfo(String) with
     * the convert type and always uses the activity context.
     */
    private void loadSkuSnBins(final String skusn, final String type) {
        List<String> skuSns = new ArrayList<>();
        skuSns.add(skusn);
        CommonRequest.loadSkuSnBins(this, skuSns, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        doScanSkuHandle(false, 1, null, null, null);
                        return;
                    }
                    JSONObject localSnBins = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (localSnBins == null || localSnBins.isEmpty()) {
                        doScanSkuHandle(false, 3, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 不在仓位上，不允许操作", null, null);
                        return;
                    }
                    // The serial's bin is read with the serial text as the key.
                    String binId = StringUtil.getString(localSnBins, skusn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn()
                            && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        if (StringUtil.isEmpty(binId) || !binEdit.getText().toString().equalsIgnoreCase(binId)) {
                            doScanSkuHandle(false, 3, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(binId) ? " 不在仓位上，不允许操作" : " 属于仓位" + binId + "，不允许操作"), null, null);
                            return;
                        }
                    }
                    analysisSkuInfo(type);
                } else {
                    doScanSkuHandle(false, 3, ajaxInfo.ErrorMsg, null, null);
                }
            }
        });
    }

    /**
     * Chooses how to go on after a code lookup: several candidate SKUs open the chooser, a
     * duplicate serial is refused, and otherwise the staging lookup runs with the SkuId in
     * supplier-code mode or with the original scan text.
     */
    private void analysisSkuInfo(String convertType) {
        if (isNeedRequestAuto() && mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent = new Intent();
            intent.setClass(this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            // The queue is released while the chooser is open; its result starts the lookup again
            // under request 105.
            doScanSkuHandle(false, 1, null, null, null);
            return;
        }
        if (!isFastBack) {
            skuEdit.setText(mSkuInfo.SkuId);
        }
        isChooseSkuCode = false;
        if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(mSkuInfo.srcScanTxt.toUpperCase())) {
            doScanSkuHandle(false, 3, "唯一码重复扫描", "", "唯一码重复扫描");
        } else if (CommonRequest.Covert.SUPPLIER_CODE.value.equals(convertType)) {
            getSkuInfo(mSkuInfo.SkuId);
        } else {
            getSkuInfo(mSkuInfo.srcScanTxt);
        }
    }

    /**
     * 是否开启生产批号并且开启仓位批号
     */
    private boolean isProducedBatchByBin() {
        // Batch-by-bin as a feature, independent of the scanned SKU.
        return WmsConfig.getInstance().getConfig().EnableProducedBatch
                && _WMSSetting.EnableProducedBatchByBin;
    }

    /**
     * Like isProducedBatchByBin, but it also needs a scanned SKU that uses production batches.
     */
    private boolean isProducedBatchByBinAndEnable() {
        return WmsConfig.getInstance().getConfig().EnableProducedBatch
                && mSkuInfo != null
                && mSkuInfo.IsEnableProductionBatch
                && _WMSSetting.EnableProducedBatchByBin;// 并且开启仓位批号的情况下
    }

    /**
     * 取仓位第一条明细的 pack_id
     */
    private String getBinId() {
        // Returns null when the bin has no items.
        if (!CommonUtil.isEmptyList(mBinBean.items)) {
            return mBinBean.items.get(0).pack_id;
        }
        return null;
    }

    @Override
    public String getEachTag() {
        return "PURCHASE_OUT_EACH";
    }

    /**
     * When item limits apply, counts rows across all buckets; at 50 supplier entries or 1000 rows,
     * a dialog offers to submit.
     */
    private void checkLimitNumDialog() {
        if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount) {
            int scanListDataCount = 0;
            for (Map<String, SkuScanBean> item : mSupplierBinSkuMap.values()) {
                for (SkuScanBean binBean : item.values()) {
                    scanListDataCount += binBean.getSkuList().size();
                }
            }
            // The first test counts supplier keys, not bins: 50 suppliers with one item each
            // already bring up the prompt.
            if (mSupplierBinSkuMap.size() >= 50 || scanListDataCount >= 1000) {
                DialogJst.sendConfrimMessage(ErpPurchaseBackPositionActivity.this, getString(R.string.data_list_limit_num_and_bill), "提交", false, new DialogJst.OnConfirmListener() {

                    @Override
                    public void onConfirm() {
                        submit();
                    }
                });
            }
        }
    }

    /**
     * Voice-speed mode combined with supplier mode and supplier checking; getSkuInfo and the
     * supplier field read it.
     */
    private boolean isP2DSpeedCheckSupplier() {
        return _P2DSpeedFunction && isSupplier && isCheckSupSku;
    }

    /**
     * Keeps the supplier for later filing and submission, and returns false for a blank name. With
     * isUpdateUI the message clears and focus moves to an emptied bin field.
     */
    private boolean handleSetSupSuccess(int supplierId, String supplierName, boolean isUpdateUI) {
        if (StringUtil.isEmpty(supplierName)) {
            showErrorTip(1, "供应商名称不能为空!", "供应商名称不能为空!", "供应商名称不能为空!");
            if (isUpdateUI) {
                setFocus(supplierEdit);
                supplierEdit.setText("");
            }
            return false;
        }
        mSupplierId = supplierId;
        mSupplierName = supplierName;
        // The name is written to the field even when isUpdateUI is false.
        supplierEdit.setText(supplierName);
        if (isUpdateUI) {
            setMsg("");
            setFocus(supplierEdit, false);
            setFocus(binEdit);
            binEdit.setText("");
        }
        return true;
    }

    /**
     * msg goes to the message line. In voice-speed mode with speak text, a toast and speech
     * replace the error dialog; otherwise toastMsg opens a dialog at the given level.
     */
    private void showErrorTip(int level, String toastMsg, String msg, String speak) {
        if (StringUtil.isNotEmpty(msg)) {
            setMsg(msg);
        }
        if (_P2DSpeedFunction && StringUtil.isNotEmpty(speak)) {
            if (StringUtil.isNotEmpty(toastMsg)) {
                ToastUtil.getInstance().showToast(toastMsg);
            }
            if (StringUtil.isNotEmpty(speak)) {
                speak(speak);
            }

        } else {
            if (StringUtil.isNotEmpty(toastMsg)) {
                DialogJst.showError(this, toastMsg, level);
            }
        }
    }

    /**
     * Ends one scan. When clear is false it reports the error and, outside fast mode, clears the
     * SKU field; then it removes the queue head and clears the busy flag.
     */
    private void doScanSkuHandle(boolean clear, int level, String toastMsg, String msg, String speak) {
        if (!clear) {
            if (!isFastBack) {
                setFocusAndSetText(skuEdit, "");
            }
            showErrorTip(level, toastMsg, msg, speak);
        }
        mScanQueue.poll();
        isSkuLoading.set(false);
        // In fast mode the next queued scan starts and the waiting count is updated; outside it
        // the queue held only this scan.
        if (isFastBack) {
            doNextSkuEnter("");
            mTvWaitCheck.setText(getString(R.string.wait_check_qty, mScanQueue.size()));
        }
    }
}
