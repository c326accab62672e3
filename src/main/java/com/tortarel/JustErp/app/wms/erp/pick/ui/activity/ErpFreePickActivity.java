/*
 * Drives a free-pick screen where the operator scans a bin or box, then a product code and a
 * quantity, and posts each pick to the server. A radio button picks one of two modes. In the
 * ordinary mode the first field takes a bin, which is checked through CheckBin and stored as
 * mBinSkuResult, or a box id, which is picked whole through FreePickPack. In box-open mode
 * (isOpenPick) the box contents are loaded into packObject and products are picked out of it
 * through FreePick, either from numEnter or from analysisSkuInfoBySn and analysisSkuInfoByPack.
 * Each product scan goes through doSkuEditInputEnter, which fetches SkuInfo, can verify a serial
 * number's bin with loadSkuSnBins, and then chooses how the quantity is obtained before pick or
 * OpenPackPick sends it. After a successful pick the whole screen is reset, unless the lock is on,
 * in which case the bin or box stays for the next product.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.BinCheckResult;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自由拣
 */
public class ErpFreePickActivity extends ErpBaseActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * packEdit is the first field and holds a bin code or box id; skuEdit holds the product code;
     * qtyEdit holds the quantity. Each pick request reads its bin or box from packEdit's current
     * text.
     */
    private EditText skuEdit, qtyEdit, packEdit;
    /**
     * Product resolved by the last successful scan. It is cleared by reset, by a locked success,
     * and by an empty or non-positive quantity in numEnter, so checkQty reports that the product
     * must be rescanned.
     */
    private SkuInfo mSkuInfo;
    private ProductViewV2 mProductView;
    private TextView mTvBatchInfo;
    /**
     * Set by setSkuStock in box-open mode from the matching pack_items entry; isLimitFreezeQty
     * subtracts mPackFreezeQty from this value to get the quantity that may be picked.
     */
    private BigDecimal mPackSkuQty;
    private BigDecimal mPackFreezeQty;
    private TextView subPackQtyText;
    /**
     * Multiplier applied to the quantity by pick and OpenPackPick when ProducedBatchSkuPack is on.
     * For example, a quantity of 3 with SubPackQty 12 is sent as 36. It is set from SkuInfo or
     * from SkuPackList and returns to 0 once a request has answered.
     */
    private int SubPackQty = 0;

    /**
     * Lookup built by initSkuPacketListMap. Each entry is stored under its product key and, when
     * present, under its SubPackId too, so scanning either code finds the same sub-pack record.
     */
    private Map<String, JSONObject> SkuPackListMap = new HashMap<String, JSONObject>();
    private JSONObject SkuPackList;
    /**
     * Box details loaded by getPackInfo in box-open mode. They stay null until a box is scanned
     * and become null again on reset; setSkuStock and isContainSku read its pack_items array.
     */
    private JSONObject packObject = null;
    private View mSkuScanBtn;
    private View mBinScanBtn;
    private TextView mTvBinQty;
    /**
     * Quantity already held against other batches of this product on the bin. It is shown on a
     * long press of the bin-stock text and updated only when a positive value arrives.
     */
    private BigDecimal mPreReduceStockQty = BigDecimal.ZERO;

    /**
     * Result of CheckBin in ordinary mode. Its items supply the stock line for setSkuStock and
     * serve as the filter in checkOutSku.
     */
    private BinCheckResult mBinSkuResult;
    /**
     * Taken from the CheckBin response, where it falls back to "bin";
     * isAllowMultipleBatchByBinAndEnable compares it against "Pack".
     */
    private String mPackType = "";
    private String mPackId = "";
    //仓位上当前商品的数据
    private BinSkuItem mCurSkuItem;

    /**
     * Request code for the camera bin scan. The camera product scan uses 6 and the product choice
     * list uses 105, as handled in onActivityResult.
     */
    private static final int BIN_SCAN_REQ = 103;

    /**
     * Lock state, persisted as the string "true" or "false" under moveBoxLock so that it survives
     * across sessions.
     */
    private boolean isLocked = false;
    private ImageView lockTxt;
    /**
     * True while the common radio button is unchecked; it is set in onCheckedChanged.
     */
    private boolean isOpenPick = false;
    private LinearLayout mLayoutSelectSupplier;

    /**
     * Set once a single product has been chosen among several matching codes, so that the re-entry
     * into analysisSkuInfo or analysisSkuInfoByPack skips the filtering step. analysisSkuInfo
     * clears it again after the filtering check.
     */
    private boolean isChooseSkuCode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_free_pick);
        initComponse();
    }

    private void initComponse() {
        // The title shows the logged-in user name beside the page name.
        setTitle("自由拣(" + mSp.getUserName() + ")");

        subPackQtyText = (TextView) findViewById(R.id.tv_multiple);

        // The button is checked before its listener is attached, so this initial check does not
        // fire onCheckedChanged and its reset.
        RadioButton b = (RadioButton) findViewById(R.id.btn_common);
        b.setChecked(true);
        b.setOnCheckedChangeListener(this);
        skuEdit = (EditText) findViewById(R.id.wave_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.wave_qty_edit);
        packEdit = (EditText) findViewById(R.id.wave_pack_edit);
        mProductView = (ProductViewV2) findViewById(R.id.product_view);
        mTvBatchInfo = (TextView) findViewById(R.id.tv_batch_info);

        mSkuScanBtn = findViewById(R.id.sku_scan);
        mTvBinQty = (TextView) findViewById(R.id.tv_bin_qty);

        mSkuScanBtn.setOnClickListener(this);

        mBinScanBtn = findViewById(R.id.bin_scan);
        mBinScanBtn.setOnClickListener(this);

        // The camera bin-scan button appears only when the switch_wms_qrscan preference is on.
        mBinScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);

        lockTxt = (ImageView) findViewById(R.id.tv_lock);
        // Restores the saved lock. When it is unlocked, switchLockTxt also calls reset at startup.
        isLocked = mSp.getString("moveBoxLock").equalsIgnoreCase("true");
        switchLockTxt();

        lockTxt.setOnClickListener((v) -> {
            isLocked = !isLocked;
            mSp.putString("moveBoxLock", String.valueOf(isLocked));
            switchLockTxt();
        });
        // Tapping zhuTxt toggles by-each mode. isByEach then makes goQty and analysisSkuInfoByPack
        // pick one unit without waiting for a typed quantity.
        zhuTxt.setOnClickListener((v) -> {
            switchByeach();
        });
        // Returns false, so the long press is not consumed; the toast shows only when the
        // pre-occupied quantity is above zero.
        mTvBinQty.setOnLongClickListener(v -> {
            if (DecimalUtil.greaterThanZero(mPreReduceStockQty)) {
                showToast("仓位上该商品其他批次的预占数：" + mPreReduceStockQty);
            }
            return false;
        });

        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(packEdit);

        // Confirming through the numeric input tied to qtyEdit runs the same numEnter path as
        // pressing Enter.
        setNumEditView(qtyEdit, new Handler(msg->{
            numEnter();
            return true;
        }));

        packEdit.setOnEditorActionListener(
                (v, k, event) -> {
                    if (isKeyEnter(k, event)) {
                        // The normalized text is written back into the field because later
                        // requests read packEdit directly; an empty result is ignored.
                        String text = StringUtil.formatInputForPack(packEdit.getText().toString());
                        if (!text.isEmpty()) {
                            packEdit.setText(text);
                            doPackEditInputEnter(text);
                        }
                    }

                    // Returning true consumes every editor action, not only Enter.
                    return true;
                });
        skuEdit.setOnEditorActionListener(
                (v, k, event) -> {
                    if (isKeyEnter(k, event)) {
                        // Passes the raw trimmed text as the source scan and the formatted id as
                        // the lookup text.
                        doSkuEditInputEnter(skuEdit.getText().toString().trim(),
                                Utility.formatSkuId(skuEdit));
                    }
                    return true;
                });

        qtyEdit.setOnEditorActionListener(
                (v, k, event) -> {
                    if (isKeyEnter(k, event)) {
                        numEnter();
                    }
                    return true;
                });

        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                // Once the view has its batch dates, the flow goes on to work out the quantity and
                // possibly pick.
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                final Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                intent.putExtra("skuId", skuEdit.getText().toString());
                // The batch list is opened for this product on the current bin (binType "1") and
                // for the current pack id.
                intent.putExtra("binType", "1");
                intent.putExtra("fromPackId", mPackId);
                intent.setClass(ErpFreePickActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                // In multi-batch mode setSkuStock shows no stock, so the quantity returned by the
                // batch list takes its place.
                mTvBinQty.setText("仓位库存 " + data.getStringExtra("qty"));
                mTvBatchInfo.setTypeface(null, Typeface.BOLD);
                showBatchInfo();
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // A default batch is requested only when multi-batch picking applies to the
                // current product and bin.
                return ProductViewDataBean.build(mSkuInfo)
                        .needRequestDefaultBatch(isAllowMultipleBatchByBinAndEnable(), mPackId, null);
            }
        });

        // The shared watcher has empty callbacks, so attaching it changes no behaviour.
        skuEdit.addTextChangedListener(mTextWatcher);
        qtyEdit.addTextChangedListener(mTextWatcher);
        packEdit.addTextChangedListener(mTextWatcher);

        // A bin or box must come first, so focus starts on packEdit.
        setFocus(packEdit);

    }

    private void setSkuStock(String skuId) {
        // In multi-batch mode the stock text is filled instead from the batch list result.
        if (isAllowMultipleBatchByBinAndEnable()) {
            return;//多批次时不在此显示库存
        }

        if (isOpenPick) {
            if (packObject == null) {
                return;
            }

            // Finds the box line whose sku_id matches without regard to case and caches its
            // quantity and frozen quantity for isLimitFreezeQty.
            JSONArray items = packObject.getJSONArray("pack_items");
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("sku_id").equalsIgnoreCase(skuId)) {
                    BigDecimal bigDecimal = StringUtil.getBigDecimal(item, "qty");
                    mPackSkuQty = bigDecimal;
                    BigDecimal freezeQty = StringUtil.getBigDecimal(item, "freeze_qty");
                    mPackFreezeQty = freezeQty;
                    StringBuilder text = new StringBuilder();
                    // With pack freeze enabled, the available figure is shown: qty 10 with
                    // freeze_qty 3 displays 7.
                    text.append("仓位库存 ").append(_WMSSetting.IsOpenWmsPackFreeze ? DecimalUtil.subtract(mPackSkuQty, mPackFreezeQty) : mPackSkuQty);
                    // A pre-occupied amount is appended in red through Html.fromHtml and
                    // remembered for the long-press toast.
                    if (StringUtil.getIntValue(item, "pre_reduce_stock_qty", 0) > 0) {
                        text.append("<font color='#FF0000'>");
                        text.append(" 占");
                        text.append(StringUtil.getBigDecimal(item, "pre_reduce_stock_qty"));
                        text.append("</font>");
                        mPreReduceStockQty = StringUtil.getBigDecimal(item, "pre_reduce_stock_qty");
                    }
                    mTvBinQty.setText(Html.fromHtml(text.toString()));
                    break;
                }
            }
        } else {
            // In ordinary mode the matching bin line is also kept as mCurSkuItem, which pick
            // decrements after success and isLimitFreezeQty checks.
            if (mBinSkuResult != null && mBinSkuResult.items != null && !mBinSkuResult.items.isEmpty()) {
                for (BinSkuItem item : mBinSkuResult.items) {
                    // Skips null entries in the server list.
                    if (item == null) continue;
                    if (TextUtils.equals(item.sku_id, skuId)) {
                        mCurSkuItem = item;
                        StringBuilder text = new StringBuilder();
                        text.append("仓位库存 ").append(_WMSSetting.IsOpenWmsPackFreeze ? DecimalUtil.subtract(item.qty, item.freeze_qty) : item.qty);
                        if (DecimalUtil.greaterThanZero(item.pre_reduce_stock)) {
                            text.append("<font color='#FF0000'>");
                            text.append(" 占");
                            text.append(item.pre_reduce_stock);
                            text.append("</font>");
                            mPreReduceStockQty = item.pre_reduce_stock;
                        }
                        mTvBinQty.setText(Html.fromHtml(text.toString()));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Holds the serial scan text recorded by analysisSkuInfoBySn.
     */
    String _SkuSn = null;

    /**
     * Used on re-entry with a chosen product code, where the source and the lookup text are the
     * same.
     */
    private void doSkuEditInputEnter(String textInput) {
        doSkuEditInputEnter(textInput, textInput);
    }

    /**
     * 商品扫码处理
     */
    private void doSkuEditInputEnter(String srcScanSkuId, String textInput) {
        // An empty scan sends the operator back to the bin or box field.
        if (StringUtil.isEmpty(textInput)) {
            setFocus(packEdit);
            return;
        }
        try {
            // Input rejected by checkSkuId stops here without a request.
            if (!checkSkuId(textInput)) {
                return;
            }
            // All three branches handle the lookup the same way. They differ in the type given to
            // loadSkuSnBins, and the box-open branches also require IsSerialNumber for the forced
            // serial check.
            if (!isOpenPick) {
                CommonRequest.getSkuInfo(this, Scan.Pick, srcScanSkuId, textInput, rvData -> {

                    if (rvData.IsSuccess) {
                        mSkuInfo = (SkuInfo) rvData.Obj;
                        if (mSkuInfo == null) {
                            DialogJst.showError(mBaseActivity, "服务器请求数据异常", 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }

                        // When the code came from a pack serial number, the field is switched to
                        // the real product id.
                        if (mSkuInfo.isFromPackSn()) {
                            skuEdit.setText(mSkuInfo.SkuId);
                        }

                        // Rejects a plain product code when picking must be done by serial number.
                        if (SkuUtil.isInvalidByPickMustScanSn(mSkuInfo)) {
                            DialogJst.showError(mBaseActivity, "开启拣货强制扫描唯一码，请扫描唯一码/序列号", 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }

                        //需要强制扫描序列号
                        if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack &&
                                mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                            // Reached only when IsForceScanSkuSnByPack is on, the scan is a serial
                            // number and GetSkuSnControlStatus equals 3; the serial number's bin
                            // is checked before the product is used.
                            loadSkuSnBins(mSkuInfo.srcScanTxt, 1);
                        } else {
                            analysisSkuInfo();
                        }
                    } else {
                        // A failed lookup shows the server message and clears the product field.
                        DialogJst.showError(mBaseActivity, rvData.ErrorMsg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                });
            } else {
                // In box-open mode, isSkuSN decides whether the text is treated as a serial number
                // or as a product code.
                if (isSkuSN(textInput, null)) {
                    CommonRequest.getSkuInfo(this, Scan.Pick, srcScanSkuId, textInput, new CommonRequest.OnSkuLoadListener() {
                        @Override
                        public void onSkuLoaded(AjaxInfo ajaxinfo) {
                            if (ajaxinfo.IsSuccess) {
                                mSkuInfo = (SkuInfo) ajaxinfo.Obj;
                                if (mSkuInfo == null) {
                                    DialogJst.showError(mBaseActivity, "服务器请求数据异常", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }

                                if (mSkuInfo.isFromPackSn()) {
                                    skuEdit.setText(mSkuInfo.SkuId);
                                }

                                if (SkuUtil.isInvalidByPickMustScanSn(mSkuInfo)) {
                                    DialogJst.showError(mBaseActivity, "开启拣货强制扫描唯一码，请扫描唯一码/序列号", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }


                                //需要强制扫描序列号
                                if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack &&
                                        mSkuInfo.isSkuSn() && mSkuInfo.IsSerialNumber && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                                    loadSkuSnBins(mSkuInfo.srcScanTxt, 2);
                                } else {
                                    analysisSkuInfo();
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                                skuEdit.setText("");
                            }
                        }
                    });
                } else {
                    //sku扫码处理
                    CommonRequest.getSkuInfo(this, Scan.Pick, srcScanSkuId, textInput, ajaxinfo -> {
                        if (ajaxinfo.IsSuccess) {
                            mSkuInfo = (SkuInfo) ajaxinfo.Obj;
                            if (mSkuInfo == null) {
                                DialogJst.showError(mBaseActivity, "服务器请求数据异常", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }

                            if (mSkuInfo.isFromPackSn()) {
                                skuEdit.setText(mSkuInfo.SkuId);
                            }

                            if (SkuUtil.isInvalidByPickMustScanSn(mSkuInfo)) {
                                DialogJst.showError(mBaseActivity, "开启拣货强制扫描唯一码，请扫描唯一码/序列号", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }

                            //需要强制扫描序列号
                            if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack &&
                                    mSkuInfo.isSkuSn() && mSkuInfo.IsSerialNumber && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                                loadSkuSnBins(mSkuInfo.srcScanTxt, 3);
                            } else {
                                analysisSkuInfo();
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                            skuEdit.setText("");
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Exceptions thrown while the requests are set up are shown through setErrorInfo.
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * 校验序列号是否属于当前仓位
     *
     * @param skuSn 唯一码/序列号
     * @param type  1-商品，2-序列号，3-箱内商品
     */
    private void loadSkuSnBins(final String skuSn, int type) {
        // The bin lookup takes a list of codes, but only this single code is sent.
        final List<String> skuSns = new ArrayList<>();
        skuSns.add(skuSn);
        CommonRequest.loadSkuSnBins(this, skuSns, ajaxInfo -> {
            if (ajaxInfo.IsSuccess) {
                // An empty return value stops the flow silently, leaving the scan in the field.
                if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                    return;
                }
                JSONObject srcObj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                // An empty object means the serial number is on no bin.
                if (srcObj == null || srcObj.isEmpty()) {
                    DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 不在仓位上，不允许操作", 3);
                    setFocusAndSetText(skuEdit, "");
                } else {
                    // The response maps each serial number to its bin code, and that code is
                    // compared with packEdit without regard to case. If packEdit holds A1 and the
                    // response maps the serial number to A2, the error names bin A2.
                    String binSkuSn = srcObj.getString(skuSn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack &&
                            mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 &&
                            (StringUtil.isEmpty(binSkuSn) || !packEdit.getText().toString().equalsIgnoreCase(binSkuSn))) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(binSkuSn) ? " 不在仓位上，不允许操作" : " 属于仓位" + binSkuSn + "，不允许操作"), 3);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        // The type chosen by doSkuEditInputEnter selects the follow-up: 1 for
                        // analysisSkuInfo, 2 for analysisSkuInfoBySn, 3 for analysisSkuInfoByPack.
                        switch (type) {
                            case 1:
                                analysisSkuInfo();
                                break;
                            case 2:
                                analysisSkuInfoBySn();
                                break;
                            case 3:
                                analysisSkuInfoByPack();
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                setFocusAndSetText(skuEdit, "");
            }
        });

    }

    /**
     * Works out the quantity and picks at once when it is known. The checks run in this order: a
     * serial number gives 1; a single pack-serial item gives its own qty; by-each mode gives 1; a
     * quantity embedded in the barcode comes next. Otherwise focus moves to qtyEdit. For example,
     * a plain barcode carrying Qty 6 with by-each off fills in 6 and sends 6.
     */
    private void goQty() {
        if (this.mSkuInfo != null) {
            // Parses ScanSkuId for an embedded Qty and SkuId; when nothing parses, barCodeQty
            // stays zero.
            JSONObject obj = CommonRequest.skuScanInfoParse(mSkuInfo.ScanSkuId);
            BigDecimal barCodeQty = BigDecimal.ZERO;
            if (obj != null && !obj.isEmpty())
                barCodeQty = StringUtil.getBigDecimal(obj, "Qty");
            String skuScanId = StringUtil.getString(obj, "SkuId");
            BigDecimal qty = BigDecimal.ZERO;
            //扫码进去，序列号直接回车
            if (this.mSkuInfo.isSkuSn())
                qty = BigDecimal.ONE;

            //唯一码也是一码串多码 默认数量就是码串的数量
            if (this.mSkuInfo.isFromPackSn() && this.mSkuInfo.getSinglePackItem() != null) {
                // For a pack serial number the quantity is also written to the field so that the
                // operator sees it.
                qty = this.mSkuInfo.getSinglePackItem().qty;
                qtyEdit.setText(String.valueOf(qty));
            }

            if (DecimalUtil.greaterThanZero(qty)) {
                String packId = StringUtil.formatInput(packEdit.getText().toString());
                // For serial numbers the scanned code, not the product id, is sent as the scan
                // text; pick adds SkuSn on its own through mSkuInfo.isSkuSn.
                pick(packId, this.mSkuInfo, qty, this.mSkuInfo.isSkuSn() ? this.mSkuInfo.ScanSkuId : this.mSkuInfo.SkuId, false);
            } else if (isByEach) {
                qty = BigDecimal.ONE;
                String packId = StringUtil.formatInput(packEdit.getText().toString());
                pick(packId, this.mSkuInfo, qty, this.mSkuInfo.isSkuSn() ? this.mSkuInfo.ScanSkuId : this.mSkuInfo.SkuId, false);
            } else if (DecimalUtil.greaterThanZero(barCodeQty)) {
                // The fields are rewritten to the barcode's own quantity and SkuId before the
                // pick.
                qtyEdit.setText("" + barCodeQty);
                skuEdit.setText(skuScanId);
                String packId = StringUtil.formatInput(packEdit.getText().toString());
                pick(packId, this.mSkuInfo, barCodeQty, this.mSkuInfo.ScanSkuId, false);
            } else {
                setNextFocus(skuEdit, qtyEdit);
            }
        }
    }

    private void analysisSkuInfo() {

        // When several product codes match and none has been chosen yet, checkOutSku keeps only
        // the codes found on the scanned bin. With no bin result held, the list becomes empty and
        // the error is shown.
        if (this.mSkuInfo.skuCodeItems != null && this.mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            this.mSkuInfo.skuCodeItems = checkOutSku(this.mSkuInfo.skuCodeItems);
            if (this.mSkuInfo.skuCodeItems.isEmpty()) {
                DialogJst.showError(mBaseActivity, "该仓位上不存在商品" + this.mSkuInfo.srcScanTxt, 3);
                return;
            }
            if (this.mSkuInfo.skuCodeItems.size() == 1) {
                // Exactly one match left: the scan is replayed with that code, and the flag stops
                // this branch from running again.
                String skuCode = this.mSkuInfo.skuCodeItems.getJSONObject(0).getString("sku_id");
                if (!StringUtil.isEmpty(skuCode)) {
                    skuEdit.setText(skuCode);
                    isChooseSkuCode = true;
                    doSkuEditInputEnter(skuCode);
                }
            } else {
                Intent searchIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("skuCodeItems", "1");
                searchIntent.putExtras(bundle);
                searchIntent.setClass(this, ErpSkuListActivity.class);
                // The candidate list reaches ErpSkuListActivity through JustSP temp storage, with
                // the skuCodeItems extra set; the choice returns under request 105.
                JustSP.get().saveTempData(this.mSkuInfo.skuCodeItems.toJSONString());
                startActivityForResult(searchIntent, 105);
                setFocusAndSetText(skuEdit, "");
            }
            // Every path through the multiple-match branch stops here, and processing resumes only
            // through the replayed scan or the list result.
            return;
        }
        isChooseSkuCode = false;
        // Fills the bin stock text and mCurSkuItem before any pick is sent.
        setSkuStock(this.mSkuInfo.SkuId);

        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
            // The multiplier comes from SkuInfo only when the product defines a positive
            // SubPackQty.
            if (this.mSkuInfo != null && this.mSkuInfo.SubPackQty > 0) {
                SubPackQty = this.mSkuInfo.SubPackQty;
                subPackQtyText.setText("X " + SubPackQty);
            }
        }
        skuEdit.setText(this.mSkuInfo.SkuId);
        // Posting defers showSkuInfo to the UI queue after the field text has been set.
        skuEdit.post(new Runnable() {
            @Override
            public void run() {
                showSkuInfo(mSkuInfo);
            }
        });
        if (isAllowMultipleBatchByBinAndEnable()) {
            // Asks for the default batch of this product in the current pack; a returned batch
            // fills the view and continues with goQty.
            CommonRequest.getDefaultPackItemsBatchInfo(this, "default", mPackId, skuEdit.getText().toString().trim(), new CommonRequest.OnDefaultPackItemsBatchListener() {
                @Override
                public void onBatchLoaded(int errNum, DefaultPackBatchBean defaultPackBatchBean) {
                    if (errNum == 0) {
                        if (defaultPackBatchBean != null) {
                            mProductView.initWithValue(defaultPackBatchBean.batch_id, defaultPackBatchBean.created, defaultPackBatchBean.expiration_date, defaultPackBatchBean.supplier_id, defaultPackBatchBean.supplier_name);
                            goQty();
                        } else {
                            // With no default batch, the view is initialised for a manual choice,
                            // and picking resumes through its listener callbacks.
                            mProductView.init(true);
                        }
                    } else {
                        // A failed batch request clears the product field.
                        setFocusAndSetText(skuEdit, null);
                    }
                }
            });
        } else {
            goQty();
        }
    }

    private void analysisSkuInfoBySn() {
        // The quantity is read from the embedded Qty of the scanned text; it stays zero or empty
        // when none is present.
        JSONObject skuScanInfo = CommonRequest.skuScanInfoParse(mSkuInfo.srcScanTxt);
        BigDecimal qty = StringUtil.getBigDecimal(skuScanInfo, "Qty");
        skuEdit.setText(this.mSkuInfo.SkuId);
        skuEdit.post(new Runnable() {
            @Override
            public void run() {
                showSkuInfo(mSkuInfo);
            }
        });
        setSkuStock(this.mSkuInfo.SkuId);
        if (this.mSkuInfo.isSkuSn()) {
            // A serial number picks one unit straight away and records the scan in _SkuSn.
            openPick(this.mSkuInfo.SkuId, true);
            _SkuSn = this.mSkuInfo.srcScanTxt;
        } else if (DecimalUtil.greaterThanZero(qty)) {
            // A code that carries a quantity fills it in and picks that amount from the box.
            qtyEdit.setText("" + qty);
            skuEdit.setText(this.mSkuInfo.srcScanTxt);
            openPick(this.mSkuInfo.SkuId, qty);
        } else
            openPick(this.mSkuInfo.SkuId, false);
    }

    private void analysisSkuInfoByPack() {
        // Reads an embedded Qty the same way as analysisSkuInfoBySn, but the multiple-match filter
        // below comes first.
        BigDecimal qty = StringUtil.getBigDecimal(CommonRequest.skuScanInfoParse(mSkuInfo.srcScanTxt), "Qty");
        // Same filtering and choice flow as in analysisSkuInfo, since this path also replays the
        // scan with a single chosen code.
        if (this.mSkuInfo.skuCodeItems != null && this.mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            this.mSkuInfo.skuCodeItems = checkOutSku(this.mSkuInfo.skuCodeItems);
            if (this.mSkuInfo.skuCodeItems.isEmpty()) {
                DialogJst.showError(mBaseActivity, "该仓位上不存在商品" + this.mSkuInfo.srcScanTxt, 3);
                return;
            }
            if (this.mSkuInfo.skuCodeItems.size() == 1) {
                String skuCode = this.mSkuInfo.skuCodeItems.getJSONObject(0).getString("sku_id");
                if (!StringUtil.isEmpty(skuCode)) {
                    skuEdit.setText(skuCode);
                    isChooseSkuCode = true;
                    doSkuEditInputEnter(skuCode);
                }
            } else {
                Intent searchIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("skuCodeItems", "1");
                searchIntent.putExtras(bundle);
                searchIntent.setClass(this, ErpSkuListActivity.class);
                JustSP.get().saveTempData(this.mSkuInfo.skuCodeItems.toJSONString());
                startActivityForResult(searchIntent, 105);
                setFocusAndSetText(skuEdit, "");
            }
            return;
        }
        // Shows stock for the product id, while the pick below uses the scanned text as the
        // product code.
        setSkuStock(this.mSkuInfo.SkuId);
        if (DecimalUtil.greaterThanZero(qty)) {
            qtyEdit.setText("" + qty);
            skuEdit.setText(this.mSkuInfo.srcScanTxt);
            openPick(this.mSkuInfo.srcScanTxt, qty);
        } else if (this.isByEach) {
            // By-each mode sends one unit when the code carries no quantity.
            qty = BigDecimal.ONE;
            qtyEdit.setText("" + qty);
            skuEdit.setText(this.mSkuInfo.srcScanTxt);
            openPick(this.mSkuInfo.srcScanTxt, qty);
        } else
            openPick(this.mSkuInfo.srcScanTxt, false);
    }

    /**
     * Both branches require the product to be in the loaded box. A serial number sends one unit at
     * once; otherwise focus moves to qtyEdit and numEnter sends the typed amount.
     */
    private void openPick(String skuCode, boolean isSn) {
        if (isSn) {
            if (!isContainSku(mSkuInfo.SkuId)) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(this, "该箱内没有商品【" + skuCode + "】，请重新扫描");
                return;
            }
            OpenPackPick(packEdit.getText().toString(), skuCode, BigDecimal.ONE);
        } else {
            if (!isContainSku(mSkuInfo.SkuId)) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(this, "该箱内没有商品【" + skuCode + "】，请重新扫描");
                return;
            }
            setFocus(qtyEdit);
        }
    }

    /**
     * Sends the given quantity once the product is confirmed to be in the box.
     */
    private void openPick(String skuCode, BigDecimal qty) {
        if (!isContainSku(mSkuInfo.SkuId)) {
            setFocusAndSetText(skuEdit, "");
            DialogJst.showError(this, "该箱内没有商品【" + skuCode + "】，请重新扫描");
            return;
        }
        OpenPackPick(packEdit.getText().toString(), skuCode, qty);
    }

    /**
     * Looks first for the product in pack_items. It then tries SkuPackList, where a product or
     * sub-pack code can stand for another SkuId with a SubPackQty. For example, a code mapped to
     * SkuId S1 with SubPackQty 12 sets the multiplier to 12, writes S1 into the product field and
     * checks S1 again. Returns false when no box is loaded.
     */
    private boolean isContainSku(String skuId) {
        if (packObject != null) {
            JSONArray items = packObject.getJSONArray("pack_items");
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);

                if (item.getString("sku_id").equalsIgnoreCase(skuId)) return true;
            }

            // Boxes without a SkuPackList only allow direct matches.
            SkuPackList = packObject.getJSONObject("SkuPackList");
            if (SkuPackList == null) return false;
            // The map is rebuilt from the current box on each call, so entries from an earlier box
            // are not reused.
            initSkuPacketListMap();
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && SkuPackList != null && !SkuPackList.isEmpty()) {
                if (SkuPackListMap.containsKey(skuId)) {
                    JSONObject subPackInfo = SkuPackListMap.get(skuId);
                    int subPackQty = 0;
                    if (subPackInfo != null && subPackInfo.containsKey("SubPackId")) {
                        // SubPackQty is read only when the entry has a SubPackId key.
                        subPackQty = subPackInfo.getInteger("SubPackQty");
                    }
                    String skuId1 = "";
                    if (subPackInfo != null && subPackInfo.containsKey("SkuId")) {
                        skuId1 = subPackInfo.getString("SkuId");
                    }
                    if (!StringUtil.isEmpty(skuId1) && subPackQty > 0) {
                        SubPackQty = subPackQty;
                        skuEdit.setText(skuId1);
                        subPackQtyText.setText("X " + SubPackQty);
                        // The recursive call checks the substituted SkuId against the same box.
                        return isContainSku(skuId1);
                    }
                }
            }

        }
        return false;
    }

    private void OpenPackPick(String packId, final String skuId, BigDecimal qty) {
        // The multiplier is applied here as well as in pick, so the server receives units rather
        // than sub-packs.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
            if (SubPackQty > 0) {
                qty = DecimalUtil.multiply(qty, SubPackQty);
            }
        }
        // FreePick takes positional arguments in the order pack id, product, quantity.
        List<Object> args = new ArrayList<Object>();
        args.add(packId);
        args.add(skuId);
        args.add(qty);

        try {
            WMSHttpUtil.postObject("/app/wms/wave/pickwave.aspx", "FreePick", args, this, new Handler(msg -> {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                // The multiplier is cleared as soon as the answer arrives, whether the pick
                // succeeded or failed.
                subPackQtyText.setText("");
                SubPackQty = 0;
                if (ajaxInfo.IsSuccess) {
                    playEnd(null, "操作成功");
                    // Locked mode keeps the box and its loaded contents for the next product;
                    // unlocked mode calls reset, which drops packObject, so the box must be
                    // scanned again.
                    if (isLocked) {
                        mSkuInfo = null;
                        setFocusAndSetText(skuEdit, "");
                        qtyEdit.setText("");
                    } else {
                        reset();
                    }
                } else {
                    // On failure the product field keeps its text and gets focus, and only the
                    // quantity is cleared.
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocus(skuEdit);
                    qtyEdit.setText("");
                }
                return true;
            }));
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setErrorInfo(e.getMessage());
        }
    }

    private void doPackEditInputEnter(String textInput) {
        try {
            if (!isOpenPick) {
                // Ordinary mode with a bin code: CheckBin returns the bin's pack id, type and
                // product lines for later stock display and filtering.
                if (CommonRequest.isBin(textInput)) {
                    List<Object> args = new ArrayList<Object>();
                    args.add(textInput);
                    JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", args, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object respString, String msg) {
                            // Focus moves to the product field before parsing, so it moves even if
                            // the parse below throws.
                            setNextFocus(packEdit, skuEdit);
                            try {
                                JSONObject results = JSONObject.parseObject(respString.toString());
                                if (results != null) {
                                    mPackId = StringUtil.getString(results, "pack_id", "");
                                    // pack_type falls back to "bin" when the response omits it.
                                    mPackType = StringUtil.getString(results, "pack_type", "bin");
                                    mBinSkuResult = JSON.toJavaObject(results, BinCheckResult.class);
                                }
                                setNextFocus(packEdit, skuEdit);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            setFocusAndSetText(packEdit, null);
                            DialogJst.showError(ErpFreePickActivity.this, StringUtil.getErrorTip(msg), 3);
                        }
                    });
                } else {
                    // Any other text is treated as a box id, and the whole box is picked through
                    // FreePickPack; the server's Obj is shown in the success message.
                    String packId = formatPackId(textInput);
                    if (!StringUtil.isEmpty(packId)) {
                        List<Object> args = new ArrayList<Object>();
                        args.add(packId);
                        postString("/app/wms/wave/pickwave.aspx", "FreePickPack", args, new Handler(msg -> {
                            try {
                                AjaxInfo ar = (AjaxInfo) msg.obj;
                                if (ar.IsSuccess) {
                                    setFocusAndSetText(packEdit, "");
                                    DialogJst.showError(mBaseActivity, "已拣" + ar.Obj, 0);
                                } else {
                                    setFocusAndSetText(packEdit, "");
                                    DialogJst.showError(mBaseActivity, ar.ErrorMsg, 3);
                                }
                            } catch (Exception e) {
                                setFocusAndSetText(packEdit, "");
                                setErrorInfo(e.getMessage());
                            }
                            return true;
                        }));
                    } else {
                        // Text that is neither a bin nor a valid box id is rejected and cleared.
                        showToast("请输入正确的箱号或仓位");
                        setFocusAndSetText(packEdit, "");
                    }
                }
            } else {
                // In box-open mode the text is loaded as a box instead of being picked whole.
                getPackInfo(textInput);
            }
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    private void getPackInfo(String packText) {
        // Box ids that formatPackId cannot read are rejected before any request.
        if (StringUtil.isEmpty(formatPackId(packText))) {
            setErrorInfo("箱号扫描错误");
            return;
        }
        CommonRequest.getPackInfo(packText, ErpFreePickActivity.this, new Handler(msg -> {
            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
            // Guards against a callback that carries no result object.
            if (ajaxInfo == null) {
                DialogJst.showError(mBaseActivity, "请求异常，请稍候再试", 3);
                return true;
            }
            if (ajaxInfo.IsSuccess) {
                // The box JSON and its pack_id are kept for stock display, containment checks and
                // the batch requests.
                packObject = (JSONObject) ajaxInfo.Obj;
                mPackId = StringUtil.getString(packObject, "pack_id");
                setFocus(skuEdit);
            } else {
                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                setFocusAndSetText(packEdit, "");
            }
            return true;
        }));
    }

    @Override
    public void onClick(View v) {
        if (v == mSkuScanBtn) {
            // Request code 6 returns a scanned product code to onActivityResult.
            RouterUtil.gotoZxing(this, 6);
        } else if (v == mBinScanBtn) {
            RouterUtil.gotoZxing(this, BIN_SCAN_REQ);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Batch-list results are consumed by the product view first, and nothing else runs for
        // them.
        if (mProductView.onActivityResult_2(requestCode, resultCode, data)) return;
        if (data == null) return;

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:
                    String skuId = data.getStringExtra("text");
                    // A camera product scan is handled like a typed scan followed by Enter.
                    skuEdit.setText(skuId);
                    doSkuEditInputEnter(skuId, Utility.formatSkuId(skuEdit));
                    break;
                case BIN_SCAN_REQ:
                    String binText = data.getStringExtra("text");
                    packEdit.setText(binText);
                    // onEditorAction sends the text through packEdit's editor-action listener, so
                    // it is normalized and processed like a typed bin or box.
                    packEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                    break;
                case 105:
                    skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        skuEdit.setText(skuId);
                        // A product chosen from the list is marked as chosen, so the
                        // multiple-match filter is skipped on replay.
                        isChooseSkuCode = true;
                        doSkuEditInputEnter(skuId);
                    }
                    break;
            }
        }
    }

    /**
     * Clears the multiplier, product, pre-occupied quantity, all three fields, the batch view, the
     * stock and batch texts and the loaded box. mBinSkuResult, mPackId and mCurSkuItem are left as
     * they are.
     */
    private void reset() {
        SubPackQty = 0;
        subPackQtyText.setText("");
        mSkuInfo = null;
        mPreReduceStockQty = BigDecimal.ZERO;
        setFocusAndSetTextNoDelay(packEdit, "");
        mProductView.init(false);
        skuEdit.setText("");
        qtyEdit.setText("");
        mTvBatchInfo.setText("");
        mTvBinQty.setText("");
        cleanSkuInfo();
        packObject = null;

    }

    private void numEnter() {
        // The numeric keypad, when present, is hidden before validation.
        if (keyView != null) keyView.hideKeyboard();

        String qtyText = StringUtil.formatInput(qtyEdit.getText().toString());
        // An empty or non-positive quantity sends focus back to the product field and drops the
        // current product.
        if (StringUtil.isEmpty(qtyText) || !DecimalUtil.greaterThanZero(qtyText)) {
            setNextFocus(qtyEdit, skuEdit);
            mSkuInfo = null;
            return;
        }
        BigDecimal qty = DecimalUtil.toBigDecimal(qtyText);
        // For example, with 10 in stock, 3 frozen and 8 entered, the pick is refused because 8
        // exceeds 7.
        if (isLimitFreezeQty(qty)) {
            DialogJst.showError(this, "拣货数量必须小于等于仓位库存-冻结库存");
            return;
        }
        // Ordinary mode validates again and picks from the bin; box-open mode picks the formatted
        // product code from the box.
        if (!isOpenPick) {
            checkQty(qty);
        } else {
            OpenPackPick(packEdit.getText().toString(), Utility.formatSkuId(skuEdit), qty);
        }
    }

    private void checkQty(BigDecimal qty) {
        // Quantities of zero or less, or above StringUtil.MaxInputCount, are refused.
        boolean b = DecimalUtil.smallerAndEqualZero(qty)
                || DecimalUtil.greaterThan(qty, StringUtil.MaxInputCount);
        if (b) {
            setErrorInfo(R.string.err_number_out);
            setFocus(qtyEdit);
            return;
        }

        String packId = StringUtil.formatInput(packEdit.getText().toString());
        String scanText1 = skuEdit.getText().toString();
        if (this.mSkuInfo == null) {
            setErrorInfo("请重新扫描商品");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        // The product field must still match the scanned SkuId without regard to case; if it was
        // edited after the scan, the product is dropped and must be scanned again.
        if (!scanText1.equalsIgnoreCase(this.mSkuInfo.SkuId)) {
            setErrorInfo("扫描的商品信息获取失败，请重新扫描");
            setFocusAndSetText(skuEdit, "");
            setFocus(qtyEdit, false);
            this.mSkuInfo = null;
            return;
        }
        pick(packId, this.mSkuInfo, qty, scanText1, false);
    }

    private void pick(String packId, final SkuInfo sku, BigDecimal qty, String scanText, boolean isSn) {
        // Applies the sub-pack multiplier, so the quantity sent is the number of units.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
            if (SubPackQty > 0) {
                qty = DecimalUtil.multiply(qty, SubPackQty);
            }
        }
        // For pack serial numbers, the scanned code replaces the given scan text.
        if (this.mSkuInfo != null && this.mSkuInfo.isFromPackSn())
            scanText = this.mSkuInfo.ScanSkuId;
        // The request body always has SkuId, Bin and Qty; SkuSn, CombineSkuId and the batch fields
        // are added only when they apply.
        JSONObject args = new JSONObject();
        args.put("SkuId", sku.SkuId);
        if ((this.mSkuInfo != null && this.mSkuInfo.isSkuSn()) || isSn) {
            args.put("SkuSn", scanText);
        }
        if (this.mSkuInfo != null && this.mSkuInfo.isCombine()) {
            args.put("CombineSkuId", scanText);
        }
        args.put("Bin", packId);
        args.put("Qty", qty);
        // Batch details come from the product view and are sent only for batch-enabled products in
        // multi-batch mode; SupplierId is parsed as an integer.
        if (isAllowMultipleBatchByBinAndEnable() && this.mSkuInfo != null && this.mSkuInfo.IsEnableProductionBatch) {
            args.put("BatchId", mProductView.getBatchId());
            args.put("SupplierId", Integer.valueOf(mProductView.getSupplierId()));
            args.put("ProducedDate", mProductView.getProducedDate());
            args.put("ExpirationDate", mProductView.getExpirationDate());
            args.put("IsLimitPickProduceBatch", false);
        }
        try {
            // Keeps the multiplied quantity for the callback, which lowers the cached bin stock by
            // it.
            BigDecimal finalQty = qty;
            JustRequestUtil.postWebapi(this, "/webapi/WmsApi/Pick/FreePickSku", args, new DataListener<String>() {
                @Override
                public void onSuccess(int eventCode, BaseResponse<String> response) {
                    // Success needs both a success flag and data in the response.
                    if (response.isSuccess() && response.hasData()) {
                        playEnd();
                        SubPackQty = 0;
                        subPackQtyText.setText("");
                        playEnd(null, "操作成功");
                        if (!isOpenPick && mCurSkuItem != null) {
                            // Lowers the cached bin line so the next freeze check uses the new
                            // stock; 10 in stock with 4 picked leaves 6.
                            mCurSkuItem.qty = DecimalUtil.subtract(mCurSkuItem.qty, finalQty);
                        }
                        // After a serial number the bin and product stay, and focus returns to the
                        // product field for the next serial.
                        if (mSkuInfo.isSkuSn()) {
                            setNextFocus(qtyEdit, skuEdit);
                        } else if (isLocked) {
                            mSkuInfo = null;
                            setFocusAndSetText(skuEdit, "");
                            qtyEdit.setText("");
                        } else {
                            reset();
                        }

                    } else {
                        DialogJst.showError(ErpFreePickActivity.this, CommonUtil.errorMsg(response.msg), 3);
                    }
                }

                @Override
                public void onFailure(int eventCode, BaseResponse<String> response) {
                    // On failure the fields keep their values and focus moves to the product
                    // field.
                    setFocus(skuEdit);
                    DialogJst.showError(ErpFreePickActivity.this, CommonUtil.errorMsg(response.msg), 3);
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            setErrorInfo(e.getMessage());
            // When the request cannot be sent, the multiplier is cleared so it does not carry over
            // to the next pick.
            SubPackQty = 0;
            subPackQtyText.setText("");
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means ordinary mode and unchecked means box-open mode; changing mode clears
        // everything through reset.
        this.isOpenPick = !isChecked;
        this.packEdit.setHint(isChecked ? "箱号|仓位" : "箱号");
        reset();

    }

    /**
     * Locking only swaps the icon. Unlocking clears packEdit when it is not focused and then calls
     * reset.
     */
    private void switchLockTxt() {
        if (isLocked) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            if (!packEdit.isFocused()) {
                packEdit.setText("");
            }
            lockTxt.setImageResource(R.drawable.lock_bin_off);
            reset();
        }
    }

    /**
     * Each value is parsed again from its string form. One record may be stored twice, under its
     * product key and under a non-blank SubPackId.
     */
    private void initSkuPacketListMap() {
        SkuPackListMap.clear();
        for (String skuIdKey : SkuPackList.keySet()) {
            JSONObject item = JSONObject.parseObject(SkuPackList.getString(skuIdKey));
            SkuPackListMap.put(skuIdKey, item);
            String subPackId = StringUtil.getString(item, "SubPackId", "");
            if (subPackId.trim().length() > 0) {
                SkuPackListMap.put(subPackId, item);
            }
        }
    }

    /**
     * True only when batch-by-bin or default-pack batching is allowed, a product is loaded and
     * batch-enabled, and either the pack type is "Pack" with WmsSimplifyPack on or
     * EnableProducedBatchByBin is on.
     */
    private boolean isAllowMultipleBatchByBinAndEnable() {
        if (isAllowMultipleBatchByBin() || isProducedBatchByDefaultPack()) {
            if (mSkuInfo != null) {
                if (mSkuInfo.IsEnableProductionBatch) {
                    if (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack) {
                        return true;
                    } else if (_WMSSetting.EnableProducedBatchByBin) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断拣货数量是否超过可用库存（库存-冻结）
     */
    private boolean isLimitFreezeQty(BigDecimal qty) {
        // Checks only when pack freeze is enabled. Box-open mode uses the cached box line, while
        // ordinary mode uses mCurSkuItem; with no cached line in ordinary mode the check passes.
        if (_WMSSetting.IsOpenWmsPackFreeze) {
            if (isOpenPick) {
                return DecimalUtil.greaterThan(qty, DecimalUtil.subtract(mPackSkuQty, mPackFreezeQty));
            } else {
                if (mCurSkuItem != null) {
                    return DecimalUtil.greaterThan(qty, DecimalUtil.subtract(mCurSkuItem.qty, mCurSkuItem.freeze_qty));
                }
            }
        }
        return false;
    }

    /**
     * Returns, in their original order, only the items whose sku_id appears among the bin lines.
     * With no bin lines the result is empty.
     */
    private JSONArray checkOutSku(JSONArray items) {
        List<String> skuIds = new ArrayList<>();
        JSONArray result = new JSONArray();
        if (mBinSkuResult != null && !mBinSkuResult.items.isEmpty()) {
            for (int i = 0; i < mBinSkuResult.items.size(); i++) {
                skuIds.add(mBinSkuResult.items.get(i).sku_id);
            }
        }
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (!skuIds.isEmpty() && skuIds.contains(items.getJSONObject(i).getString("sku_id"))) {
                    result.add(items.getJSONObject(i));
                }
            }
        }
        return result;
    }

    private void showBatchInfo() {
        // Batch text is shown only while the product view is visible and has a batch id.
        if (mProductView.getVisibility() == View.GONE) {
            mTvBatchInfo.setText(null);
            return;
        }
        if (StringUtil.isEmpty(mProductView.getBatchId())) {
            mTvBatchInfo.setText(null);
            return;
        }
        StringBuilder text = new StringBuilder();
        // For example, batch B1 produced on D with expiry E appears as "B1 /D(E)" when
        // ENDDATE_PRODUCTDATE is on, and as "B1 /D /E" when only key_expiration_date is on.
        text.append(mProductView.getBatchId());
        text.append(" /");
        text.append(mProductView.getProducedDate());

        //按商品管理-》显示批次下显示有效期
        if (JustSP.get().getBoolean("ENDDATE_PRODUCTDATE")) {
            text.append("(");
            text.append(mProductView.getExpirationDate());
            text.append(")");
        }

        //开关-》有效期单独显示 批次下不加有效期
        if (!JustSP.get().getBoolean("ENDDATE_PRODUCTDATE") && JustSP.get().getBoolean("key_expiration_date")) {
            text.append(" /");
            text.append(mProductView.getExpirationDate());
        }

        // The supplier name is added only when ProducedBatchWarehouseRules equals 2 and a name is
        // present.
        if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 && StringUtil.isNotEmpty(mProductView.getSupplierName())) {
            text.append(" /");
            text.append(mProductView.getSupplierName());
        }
        mTvBatchInfo.setText(text.toString());
    }

    /**
     * All three callbacks are empty, so the watcher added in initComponse has no effect.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public String getEachTag() {
        return "FREE_PICK_EACH";
    }

    @Override
    protected String pageName() {
        return "自由拣";
    }

}
