package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener {
    private String mPOId;
    private JSONArray mPOItems = new JSONArray();
    private JSONArray mScanItems = new JSONArray();
    private final Set<Object> mSkuSNList = new HashSet<>();
    private WeightInputView mWeightInputView;
    private TextView skuTxt;
    private EditText qtyEdit;
    private int mSupplierId = 0;

    private JSONArray mTempBatchInfoList = new JSONArray();
    private final HashMap<String, String> bins = new HashMap<>();

    private ProductViewV2 mProductView;
    private int firstScan = 0;//0：未扫描 1：扫描sku 2：扫描唯一码
    private BigDecimal skuQty = BigDecimal.ZERO;
    private String mSn = "";
    private boolean isInByPO = false;//是否按单入库
    private boolean isInProduct = false;//是否根据生产批次入库
    private boolean isScanSkuSn = false;//扫描的是否是唯一码
    private boolean isInputSn = false;//是否在盘点的时候输入序列号
    private boolean isNeedSn = false;//是否需要反复录入单件序列号
    private boolean isDefaultNum = false;//是否默认数量
    private boolean recordPrice = true;
    private boolean isBindBin;
    private RelativeLayout layout_input_sn, layout_sn_check;
    private EditText et_input_sn;
    private MinLifecyclePresent minLifecyclePresent;

    private EditText etMinLifecycle;

    private EditText skuEdit;
    private ErpIncountListViewExAdapter mAdapter;
    private TextView subPackQtyText;
    private EditText mPriceEdit;
    private EditText mEtBindBin;

    protected TextView mFastShippingOrderTv;
    protected View mFastShippingLayout;

    /**
     * Handles one scanned code. It validates it against the order and the scan mode, records
     * unique codes, works out the quantity, then either asks for batch or serial input or moves on
     * to the quantity step.
     */
    private void checkSkuInfo(SkuInfo skuInfo, String scanSkuId, BigDecimal qty) {
        String sn = scanSkuId;
        //盘点是否允许录入匹配条码对应商品编码之外的商品 1.按单入库 禁止扫描不在单据中的商品
        if (isInByPO && StringUtil.isNotEmpty(mPOId) && !CommonUtil.isEmptyList(mPOItems)) {
            boolean b = true;
            // The order check is skipped only when over-inbound is "allow" and SKUs outside the
            // order are allowed; otherwise a SKU not listed in mPOItems is rejected.
            if (!WmsConfig.getInstance().getConfig().PurchaseInOverInbSetting.equalsIgnoreCase("allow") ||
                    !WmsConfig.getInstance().getConfig().PurchaseInAllowOutSku) {
                if (!skuInfo.isCombine()) {
                    b = false;
                    for (int i = 0; i < mPOItems.size(); i++) {
                        if (StringUtil.getString(mPOItems.getJSONObject(i), "sku_id").equalsIgnoreCase(skuInfo.SkuId)) {
                            b = true;
                            break;
                        }
                    }
                } else {
                    // For a combine SKU every component must appear in the order. Each component
                    // found lowers count by one, so any remainder means at least one component is
                    // missing.
                    int count = skuInfo.items.size();
                    for (SkuInfo item : skuInfo.items) {
                        for (int i = 0; i < mPOItems.size(); i++) {
                            if (StringUtil.getString(mPOItems.getJSONObject(i), "sku_id").equalsIgnoreCase(item.SkuId)) {
                                count--;
                                break;
                            }
                        }
                    }
                    if (count != 0) {
                        b = false;
                    }
                }
            }
            if (!b) {
                DialogJst.showError(mBaseActivity, "该单据不包含此商品", 3);
                this.skuEdit.setText("");
                return;
            }
        }
        // This path hands off to loadData and returns before mSkuInfo is set, so none of the steps
        // below run for it.
        if (DecimalUtil.equalTo(skuInfo.unInput, -1) && _WMSSetting.PurchaseinAutoin && !isInByPO && _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow") && isDirectAllowInCount()) {
            loadData(skuInfo.SkuId, skuInfo, scanSkuId, qty);
            return;
        }
        this.mSkuInfo = skuInfo;
        if (mSkuInfo.isFromPackSn()) {
            skuEdit.setText(mSkuInfo.SkuId);
        }
        skuTxt.setText(scanSkuId);

        if (WmsConfig.getInstance().getConfig().IsSkuSnSimple&&mSkuInfo.isSkuSn()) {
            if(!SkuUtil.isP2D(mSkuInfo)) mSkuSNList.add(scanSkuId);
        }
        // A scan counts as a unique code only when simple unique-code mode is off. In simple mode
        // the code was already added to mSkuSNList above.
        isScanSkuSn = !WmsConfig.getInstance().getConfig().IsSkuSnSimple&&mSkuInfo.isSkuSn();
        //商品开启了唯一码校验 入库必须扫描商品上
        if (WmsConfig.getInstance().getConfig().SkuSnActivated && SkuUtil.isInvalidByInMustScanSn(mSkuInfo) && !isScanSkuSn && !isInputSn) {
            showToast("商品开启了唯一码，入库必须录入唯一码/序列号");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn && (SkuUtil.isInvalidByInMustScanSn(mSkuInfo)||firstScan==2) && !isScanSkuSn && !isInputSn) {
            showToast("请扫描唯一码");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn && firstScan == 1 && isScanSkuSn) {
            showToast("唯一码和商品编码不能混扫，请扫描商品编码");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        // The first scan fixes the mode for the session: 2 means unique codes or entered serials,
        // 1 means SKU codes. The mixed-scan checks above compare against this value.
        if (firstScan == 0) {
            firstScan = (isScanSkuSn || skuInfo.IsSerialNumber && isInputSn) && !WmsConfig.getInstance().getConfig().IsSkuSnSimple ? 2 : 1;
            mAdapter.setCanEditNum(firstScan == 1 && JustSP.get().getBoolean("in_count_can_edit_qty", false));
        }
        // Editable quantity is set again on every scan: always off for a unique-code scan,
        // otherwise it follows the saved preference.
        mAdapter.setCanEditNum(!isScanSkuSn && JustSP.get().getBoolean("in_count_can_edit_qty", false));
        if (isScanSkuSn || isByEach) {
            // Quantity order: the sub-pack size when batch packs are on; otherwise 1 for unique or
            // serial items, or when the default count is off; otherwise the saved default, which
            // falls back to 1. A scanQty above 1 overrides all of these.
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                qty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            } else
                qty = DecimalUtil.toBigDecimal(isScanSkuSn || skuInfo.isSn || !isDefaultNum ? 1 :
                        StringUtil.toInt(mSp.getString("warehouseEntryZhuJianCount"), 1));
            if (isScanSkuSn) {
                // A unique code can be taken only once per session. A repeat is rejected and the
                // input is cleared.
                if (mSkuSNList.contains(scanSkuId)) {
                    showToast("唯一码已扫描");
                    setFocusAndSetText(skuEdit, "");
                    return;
                } else {
                    mSkuSNList.add(scanSkuId);
                    sn = scanSkuId;
                }
            } else {
                sn = "";
            }
            if(DecimalUtil.greaterThan(skuInfo.scanQty,1)) qty=skuInfo.scanQty;
        } else {
            sn = "";
            if (DecimalUtil.greaterThanZero(skuInfo.scanQty)) qty = skuInfo.scanQty;
        }

        // With the speed function on, a P2D code is also kept in mSkuSNList, so scanning the same
        // code twice is rejected.
        if (_WMSSetting.P2DSpeedFunction && SkuUtil.isP2D(mSkuInfo) && !isScanSkuSn) {
            if (mSkuSNList.contains(scanSkuId)) {
                showToast("唯一码已扫描");
                setFocusAndSetText(skuEdit, "");
                return;
            }else{
                mSkuSNList.add(scanSkuId);
            }
        }
        // For a pack code, the quantity comes from its single pack item. The scanned code is kept
        // as the serial for the scan item.
        if (mSkuInfo.isFromPackSn() && (null != mSkuInfo.getSinglePackItem())) {
            qty = DecimalUtil.toBigDecimal(mSkuInfo.getSinglePackItem().qty);
            sn = scanSkuId;
            mSkuSNList.add(mSkuInfo.ScanSkuId);
        }

        if (null != mSkuInfo) {
            // Only the first non-empty bin seen for a SKU is kept; later scans never replace it.
            if (!bins.containsKey(mSkuInfo.SkuId)) {
                if (!StringUtil.isEmpty(skuInfo.bin))
                    bins.put(mSkuInfo.SkuId, skuInfo.bin);
            }
        }
        // Components are added with zero quantity here. Their real quantities are added in
        // checkQty once the amount is confirmed.
        if ("combine".equalsIgnoreCase(skuInfo.sku_type) && skuInfo.items != null) {
            for (SkuInfo item : skuInfo.items) {
                addScanItem(item.SkuId, item.PropertiesValue, BigDecimal.ZERO, "", item.pic, skuInfo.getName());
            }
        } else {
            if (null == mSkuInfo) {
                return;
            }
            addScanItem(mSkuInfo.SkuId, skuInfo.PropertiesValue, BigDecimal.ZERO, sn, skuInfo.pic, skuInfo.getName());
        }

        if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
            if (!isByEach) {
                skuEdit.setText(skuInfo.SkuId);
                if (!skuInfo.IsEnableProductionBatch) {
                    mProductView.init(false);
                }
                // "X n" is shown only when the scanned code differs from the SKU id, which means a
                // pack code was scanned.
                if (!scanSkuId.equalsIgnoreCase(skuInfo.SkuId)) {
                    String qty_x = "X " + skuInfo.SubPackQty;
                    subPackQtyText.setVisibility(View.VISIBLE);
                    subPackQtyText.setText(qty_x);
                }
            }
        } else {
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }

        String speakMsg = "";
        if (isInProduct && !skuInfo.IsEnableProductionBatch) {
            showToast("生产批次未开启");
            speakMsg = "生产批次未开启";
        }
        if (skuInfo.IsEnableProductionBatch && isInProduct) {
            skuQty = qty;
            if (isInputSn && skuInfo.IsSerialNumber && !isScanSkuSn) {
                isNeedSn = true;
            }
            // Batch data is prefilled only when exactly one order line for this SKU has a batch.
            // batch_id and the dates hold the last match, so they are used only when index is 1;
            // otherwise the user picks a batch.
            if (!mPOItems.isEmpty()) {
                mTempBatchInfoList.clear();
                String batch_id = "";
                String productDate = "";
                String expireDate = "";
                int index = 0;
                for (int i = 0; i < mPOItems.size(); i++) {
                    if (StringUtil.isNotEmpty(mPOItems.getJSONObject(i).getString("batch_id"))
                            && mPOItems.getJSONObject(i).getString("sku_id").equalsIgnoreCase(mSkuInfo.SkuId)) {
                        batch_id = mPOItems.getJSONObject(i).getString("batch_id");
                        productDate = StringUtil.getBatchDate(mPOItems.getJSONObject(i).getString("produced_date"));
                        expireDate = StringUtil.getBatchDate(mPOItems.getJSONObject(i).getString("expiration_date"));
                        mSupplierId = mPOItems.getJSONObject(i).getIntValue("supplier_id");
                        BatchIdListModel model = new BatchIdListModel();
                        model.batch_id = batch_id;
                        model.produced_date = productDate;
                        model.expiration_date = expireDate;
                        model.supplier_id = mSupplierId;
                        model.isByPo = true;
                        model.status = "Confirmed";
                        mTempBatchInfoList.add(model);
                        index++;
                    }
                }
                if (index == 1) {
                    if (StringUtil.isNotEmpty(expireDate))
                        mProductView.initWithValue(batch_id, productDate, expireDate, mSupplierId, "");
                    else
                        mProductView.initWithValue(batch_id, productDate, "", mSupplierId, "");
                    String finalProductDate = productDate;
                    // The product date is captured now, and the minimum lifecycle is calculated
                    // 100 ms later on the product view's queue.
                    mProductView.postDelayed(() ->
                            minLifecyclePresent.calculateMinLifecycle(mSp.getBoolean("ENDDATE_PRODUCTDATE", false), etMinLifecycle == null ? "" : etMinLifecycle.getText().toString().trim(), finalProductDate), 100);
                    if (isNeedSn) {
                        layout_input_sn.setVisibility(View.VISIBLE);
                        layout_sn_check.setVisibility(needCheckSn() ? View.VISIBLE : View.GONE);
                        setFocus(et_input_sn);
                    } else {
                        goQty(skuQty);
                    }
                } else {
                    mProductView.init(true);
                }
            } else {
                mProductView.init(true);
            }
        } else if (isInputSn && skuInfo.IsSerialNumber && !isScanSkuSn) {
            mProductView.init(false);
            layout_input_sn.setVisibility(View.VISIBLE);
            layout_sn_check.setVisibility(needCheckSn() ? View.VISIBLE : View.GONE);
            setFocus(et_input_sn);
        } else {
            // In serial-input mode, a SKU with no serial, no combine and no unique code is
            // rejected.
            if (isInputSn && (!skuInfo.IsSerialNumber && !"combine".equalsIgnoreCase(skuInfo.sku_type)) && !skuInfo.isSkuSn()) {
                showToast("序列号未开启");
                speak("序列号未开启");
                setFocusAndSetText(skuEdit, "");
                return;
            }
            mProductView.init(false);
            goQty(qty);
        }
        //开启品控扫码校验
        if (checkQualitySpeak(mSkuInfo.SkuId)) {
            // A second message is joined to the first with the "[P500]" marker so both are spoken
            // in one call.
            speakMsg += StringUtil.isEmpty(speakMsg) ? getString(R.string.need_check_quality) : "[P500]" + getString(R.string.need_check_quality);
        }
        if (StringUtil.isNotEmpty(speakMsg)) {
            String finalSpeakMsg = speakMsg;
            skuEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    speak(finalSpeakMsg);
                }
            }, 100);
        }
    }

    //检查数量
    private void checkQty(BigDecimal qty) {//检查具体商品数量
        // Quantities are gathered per SKU before anything is added. A combine multiplies by each
        // component's src_qty, so qty 3 with src_qty 2 gives 6. If any component fails, nothing is
        // added.
        Map<String, BigDecimal> skuQty = new HashMap<>();
        boolean isContinue = true;
        if (mSkuInfo.isCombine() && mSkuInfo.items != null) {
            for (SkuInfo item : mSkuInfo.items) {
                isContinue = checkQtyForSku(skuQty, item.SkuId, DecimalUtil.multiply(qty, item.src_qty));
                if (!isContinue) return;
            }
        } else {
            isContinue = checkQtyForSku(skuQty, mSkuInfo.SkuId, qty);
        }
        if (!isContinue) return;
        for (Map.Entry<String, BigDecimal> entry : skuQty.entrySet()) {
            addScanItem(entry.getKey(), "", entry.getValue(), "", "", "");
        }
        // Step order after quantity: fetch the bin if it is not known yet, then price, then bin
        // binding, then update and reset.
        if (!bins.containsKey(mSkuInfo.SkuId)) {
            getSkuBins(mSkuInfo.SkuId);
        } else {
            gotoPrice();
        }
        if (mSkuInfo != null)
            loadLackOrder(mSkuInfo.SkuId, qty);
        if (mSkuInfo != null)
            loadFastShipping(mSkuInfo.SkuId, qty);
    }

    private void loadFastShipping(String skuid, BigDecimal qty) {
        if (!JustSP.get().getFastShippingConfig().isInCount) {
            mFastShippingLayout.setVisibility(View.GONE);
            return;
        }
        JSONObject param = new JSONObject();
        param.put("skuId", skuid);
        param.put("qty", qty);
        param.put("type", 2);
        param.put("platform", 0);
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCount", param, new DataListener<String>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<String> resp) {
                // A reply of "0" means no orders can ship fast, and the panel is hidden.
                if (resp.isSuccess() && !StringUtil.equals(resp.data, "0")) {
                    mFastShippingOrderTv.setText("可极速发货，订单数：" + resp.data);
                    mFastShippingLayout.setVisibility(View.VISIBLE);
                    ErpInCountActivity.this.speak("极速发");
                    int count = StringUtil.toInt(resp.data);
                    // When the count is not positive, the panel stays visible but nothing is added
                    // to the scan items.
                    if (count <= 0) {
                        return;
                    }
                    // Orders are capped at the quantity just received, with decimals dropped. For
                    // example, qty 5 against 8 orders adds 5. Only the first scan item with this
                    // SKU is credited.
                    count = Math.min(qty.intValue(), count);
                    for (int i = 0; i < mScanItems.size(); i++) {
                        JSONObject scanItem = mScanItems.getJSONObject(i);
                        if (TextUtils.equals(scanItem.getString("sku_id"), skuid)) {
                            scanItem.put("fastOrderCount", scanItem.getIntValue("fastOrderCount") + count);
                            break;
                        }
                    }
                    updateScanitemInfo();
                } else {
                    mFastShippingLayout.setVisibility(View.GONE);
                    mFastShippingOrderTv.setText("");
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<String> resp) {
                mFastShippingLayout.setVisibility(View.GONE);
                mFastShippingOrderTv.setText("");
            }
        });

    }

    private void gotoPrice() {
        // When price recording is off, the flow skips straight to bin binding.
        if (recordPrice) {
            setFocusAndSetTextNoDelay(mPriceEdit, "");
        } else {
            gotoBindBin();
        }
    }

    private void gotoBindBin() {
        // When bin binding is off, the scan is finished here.
        if (isBindBin) {
            setFocusAndSetTextNoDelay(mEtBindBin, "");
        } else {
            updateScanitemInfo();
            operateEndUIRevert();
        }
    }

    private void operateEndUIRevert() {
        isNeedSn = false;
        this.mWeightInputView.getEditor().setText("");
        qtyEdit.setHint("");
        mSn = "";
        this.subPackQtyText.setText("");
        this.mPriceEdit.setText("");
        mEtBindBin.setText("");
        setFocus(qtyEdit, false);
        // In serial-input mode with a serial entered, the SKU and batch are kept and focus returns
        // to the serial field for the next piece of the same SKU.
        if (isInputSn && !StringUtil.isEmpty(et_input_sn.getText().toString())) {
            qtyEdit.setText("");
            setFocusAndSetTextNoDelay(et_input_sn, "");
        } else {
            // In by-each mode with a default count, the quantity text is kept for the next scan.
            if (isByEach) {
                if (!isDefaultNum) {
                    this.qtyEdit.setText("");
                }
            } else {
                this.qtyEdit.setText("");
            }
            skuEdit.setText("");
            et_input_sn.setText("");
            setFocus(skuEdit, true);
            this.mProductView.init(false);
        }
        checkLimitNumDialog();//限制数量
    }

    private void priceEnter(String price) {
        JSONObject priceJson = findItem(mScanItems, mSkuInfo.SkuId);
        priceJson.put("price", price);
        gotoBindBin();
    }

    private void bindBinEnter(String bindSkuBin) {
        // When no scan item matches, the bin is not stored, but the update and reset still run.
        JSONObject jsonObject1 = findItem(mScanItems, mSkuInfo.SkuId);
        if (jsonObject1 != null) {
            jsonObject1.put("bindSkuBin", bindSkuBin);
        }
        updateScanitemInfo();
        operateEndUIRevert();
    }
}
