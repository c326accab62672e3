package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.topack.presenter.ErpSupplierPackPresenter;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpSupplierPackActivity extends ErpBaseActivity implements ErpSupplierPackView {
    protected String mPackType = "";

    private String ibinId = "";
    private BigDecimal scanQty = BigDecimal.ZERO;
    private BigDecimal mBatchPackQty = BigDecimal.ZERO;
    private final List<ErpToPackItem> mSkuItems = new ArrayList<>();
    private long _QcId = 0;
    private String activePackId;
    private ArrayList<String> packArray = new ArrayList<>();
    private String batchId = "";// 生产批次
    private String producedDate = "";// 生产日期
    private String expirationDate = "";// 过期日期
    private int supplierId;// 供应商ID
    private String supplierName = "";// 供应商名
    private TextView binStockView;
    private TextView packInStockView;
    private ProductView mProductViewDst;
    private ProductView mProductView;
    private String mPoSupplierName = "";
    private String mCoId = "";
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText gysEdit;
    private EditText mEtGys;
    private EditText qcEdit;
    private EditText mEtPackQty;
    private EditText mEtPackSkuQty;
    private EditText mEtPurchase;//采购商交互

    private ScanEditText packEdit;
    private ScanEditText mEtPack;
    private RelativeLayout mLayoutGysDst;
    private List<BatchIdListModel> mBatchInfoList = new ArrayList<>();
    private EditText mEtPlusOrder;
    private final ArrayList<Map<String, String>> beanList = new ArrayList<>();
    private ErpSupplierPackPresenter mPresenter = null;
    private long mPackStart = 0L;
    private boolean isInit = false;
    /**
     * 是否配货打印小标签
     **/
    private boolean isPL = false;
    /**
     * 是否箱内自动打印标签
     **/
    private boolean isPrint = false;
    /**
     * 是否需要清除配货打印选中的商品
     */
    private boolean needClearPiliangData = false;
    private boolean isInitPrint = false;

    /**
     * Batch, dates and supplier come from the activity's current fields, not from erpToPack.
     */
    private void initErpToPack(ErpToPackItem skuItem, ErpToPackItem erpToPack) {
        skuItem.skuId = erpToPack.skuId;
        skuItem.skuColor = erpToPack.skuColor;
        skuItem.skuName = erpToPack.skuName;
        skuItem.skuPicture = erpToPack.skuPicture;
        skuItem.skuStyle = erpToPack.skuStyle;
        skuItem.skuStandardNum = erpToPack.skuStandardNum;
        skuItem.skuSn = erpToPack.skuSn;
        skuItem.batchId = batchId;
        skuItem.producedDate = producedDate;
        skuItem.expirationDate = expirationDate;
        skuItem.supplierId = supplierId;
    }

    @Override
    public void onAddSkuItems(ErpToPackItem skuItem) {
        this.mSkuItems.add(skuItem);
    }

    @Override
    public void onGetDefaultPackItem(ArrayList<BatchIdListModel> supplierListModelList, BatchIdInfoModel mBatchModel) {
        try {
            // An empty result clears the batch state. Focus returns to the batch editor if a batch
            // id was scanned, otherwise to the SKU editor.
            if (supplierListModelList.isEmpty()) {
                showToast("暂存位上不存在该商品生产批次");
                resetProduct();
                EditText scanEditText;
                if (StringUtil.isNotEmpty(mBatchModel.batchId)) {
                    scanEditText = mProductViewDst.getBatchIdEditer();
                } else {
                    scanEditText = skuEdit;
                }
                setFocusAndSetTextNoDelay(scanEditText, "");
                return;
            }
            // The stock label is set from the first entry only when a batch id was scanned or
            // there is exactly one batch. Otherwise it keeps its previous value.
            if (StringUtil.isNotEmpty(mBatchModel.batchId) || supplierListModelList.size() == 1) {
                scanQty = BigDecimal.ZERO;
                mBatchPackQty = supplierListModelList.get(0).qty;
                binStockView.setText(DecimalUtil.getShowBigDecimal(mBatchPackQty));
            }
            mBatchInfoList = supplierListModelList;
            checkSkuBatchByBin();
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    private void getDefaultPackItemsBatchInfo(BatchIdInfoModel mBatchModel) {
        // The server lookup is skipped only when both the pack type and the bin id are empty.
        if (!StringUtil.isNotEmpty(mPackType) && !StringUtil.isNotEmpty(ibinId)) {
            if (isInit && StringUtil.isEmpty(mBatchModel.batchId)) {
                addSkuInfo();
                mProductViewDst.initOpen();
                // The supplier field is shown only under warehouse rule 2. The same check is
                // repeated in checkSkuBatchByBin.
                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                    mEtGys.setText("");
                    mEtGys.setVisibility(View.VISIBLE);
                    setFocus(mEtGys, false);
                    mLayoutGysDst.setVisibility(View.VISIBLE);
                }
                mProductViewDst.setIsChoose(true);
                mProductViewDst.setEnable(true);
                setFocus(mProductViewDst.getBatchIdEditer(), true);
            } else {
                goQty();
            }
        } else {
            mPresenter.getDefaultPackItemsBatchInfo(mBaseActivity, mPackType, skuEdit.getText().toString().trim(), ibinId, mBatchModel);
        }
    }

    private void checkSkuBatchByBin() {
        if (!mBatchInfoList.isEmpty()) {
            int batchInfoCount = 0;
            // Each pass overwrites the batch and supplier fields, so after the loop they hold the
            // last entry's values and batchInfoCount equals the list size.
            for (int i = 0; i < mBatchInfoList.size(); i++) {
                batchInfoCount++;
                batchId = mBatchInfoList.get(i).batch_id;
                // Only the part before the first space is kept, so "A B" becomes "A"; a null or
                // space-free value is kept as it is. The expiration date below follows the same
                // rule.
                producedDate = mBatchInfoList.get(i).created != null && mBatchInfoList.get(i).created.contains(" ") ?
                        mBatchInfoList.get(i).created.substring(0, mBatchInfoList.get(i).created.indexOf(" ")) : mBatchInfoList.get(i).created;
                expirationDate = mBatchInfoList.get(i).expiration_date != null && mBatchInfoList.get(i).expiration_date.contains(" ") ?
                        mBatchInfoList.get(i).expiration_date.substring(0, mBatchInfoList.get(i).expiration_date.indexOf(" ")) : mBatchInfoList.get(i).expiration_date;
                supplierId = mBatchInfoList.get(i).supplier_id;
                supplierName = mBatchInfoList.get(i).supplier_name;
            }

            // With several batches the fields still hold the last entry, but the batch view is
            // opened for the user to choose rather than filled in.
            if (batchInfoCount > 1) {
                mProductViewDst.initOpen();
                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                    mEtGys.setText("");
                    mEtGys.setVisibility(View.VISIBLE);
                    setFocus(mEtGys, false);
                    mLayoutGysDst.setVisibility(View.VISIBLE);
                }
                mProductViewDst.setIsChoose(true);
                mProductViewDst.setEnable(true);
                setFocus(mProductViewDst.getBatchIdEditer(), true);
            } else if (batchInfoCount == 1 && StringUtil.isNotEmpty(batchId)) {
                mProductViewDst.initOpen();
                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                    mEtGys.setText(supplierName);
                    mEtGys.setVisibility(View.VISIBLE);
                    setFocus(mEtGys, false);
                    mLayoutGysDst.setVisibility(View.VISIBLE);
                }
                mProductViewDst.setIsChoose(false);
                mProductViewDst.setValue(batchId, producedDate, expirationDate);

                // mSkuInfo may be null here; the batch is then shown but is not copied into it.
                if (mSkuInfo != null) {
                    mSkuInfo.BatchId = batchId;
                    mSkuInfo.producedDate = producedDate;
                    mSkuInfo.expirationDate = expirationDate;
                    mSkuInfo.SupplierId = supplierId;
                    mSkuInfo.SupplierName = supplierName;
                }
                addSkuInfo();
                goQty();
            } else {
                addSkuInfo();
                goQty();
            }
        } else {
            addSkuInfo();
            goQty();
        }
    }

    /**
     * mBatchPackQty is cleared with the batch fields so a later scan does not reuse the old batch
     * stock.
     */
    private void resetProduct() {
        mProductViewDst.reset();
        batchId = "";
        producedDate = "";
        expirationDate = "";
        supplierId = 0;
        supplierName = "";
        mEtGys.setText("");
        mBatchPackQty = BigDecimal.ZERO;
    }

    private void resetQtyAndProduct() {
        mEtPackQty.setText("");
        mEtPackSkuQty.setText("");
        qtyEdit.setText("");
        mProductView.reset();
        gysEdit.setText("");
        mProductViewDst.reset();
        mProductViewDst.setVisibility(View.GONE);
        mLayoutGysDst.setVisibility(View.GONE);
        mEtGys.setText("");
    }

    private String getSubmitPackType() {
        return mPackType;
    }

    @Override
    public void onCheckPurchaseCode(ArrayList<JSONObject> jsonObjects, boolean success, String error) {
        if (!success) {
            DialogJst.showError(mBaseActivity, error, 3);
            setFocusAndSetTextNoDelay(mEtPurchase, "");
        } else {
            beanList.clear();
            // Every field of each result is stored as a string, but only the first entry's name
            // and companyid are used below.
            if (jsonObjects != null && jsonObjects.size() > 0) {
                for (int i = 0; i < jsonObjects.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject selected = jsonObjects.get(i);
                    for (String key : selected.keySet()) {
                        map.put(key, selected.getString(key));
                    }
                    beanList.add(map);
                }
            }
            if (!beanList.isEmpty()) {
                mPoSupplierName = beanList.get(0).get("name");
                mCoId = beanList.get(0).get("companyid");
                mEtPurchase.setText(mPoSupplierName);
                // With the PACK_SEND preference on, the next scan goes to the pack editor instead
                // of the order or SKU editor.
                if (JustSP.get().getBoolean("PACK_SEND", false)) {
                    setFocusAndSetTextNoDelay(mEtPack, "");
                } else {
                    setFocusAndSetTextNoDelay(isPurchaseOrderOn() ? mEtPlusOrder : skuEdit, "");
                }
            } else {
                DialogJst.showError(mBaseActivity, "未查询到采购商，请确认是否输入正确", 3);
                setFocusAndSetTextNoDelay(mEtPurchase, "");
            }
        }

    }

    @Override
    public void onSubmitAffirmBin() {
        packInStockView.setText(DecimalUtil.getShowBigDecimal(scanQty));
        setEndInfo("操作成功");
        // Nothing is printed unless isInitPrint is set. Item info additionally needs isPrint.
        if (isInitPrint) {
            printBin(initPrintList());
            if (isPrint) {
                printItemInfo(activePackId);
            }
        }
        resetPage(false);
    }

    @Override
    public void onCheckQc(JSONObject qcObject) {
        _QcId = StringUtil.getLongValue(qcObject, "u_id", 0L);
        qcEdit.setText(StringUtil.getString(qcObject, "name", ""));
        setFocus(isPurchaseOrderOn() ? mEtPlusOrder : skuEdit);
    }

    @Override
    public void onCheckBin(String rvData) {
        if (StringUtil.isEmpty(rvData)) {
            return;
        }
        // A response starting with "E" is shown as error text; anything else is parsed as JSON.
        if (rvData.startsWith("E")) {
            DialogJst.showError(mBaseActivity, rvData, 3);
        } else {
            JSONObject packRet = JSONObject.parseObject(rvData);
            binStockView.setText(StringUtil.getString(packRet, "bin_total_qty", "0"));
            ibinId = packRet.getString("bin_id");
            // In batch-printing mode without produced batches, the pack scan is skipped and focus
            // goes to the SKU.
            setFocus(isPL && !_WMSSetting.EnableProducedBatch ? skuEdit : packEdit, true);
        }

    }

    @Override
    public void onBatchToPack(ArrayList<String> data) {
        packArray = data;
        showToast("装箱成功");
        // The flag is set before resetPage(false) runs.
        needClearPiliangData = true;
        resetPage(false);
        setFocus(skuEdit, true);
        // A zero start means no timing is pending. It is reset after reporting so the same start
        // is never counted twice.
        if (mPackStart > 0) {
            UMengEvent.supplierPack(Math.abs(System.currentTimeMillis() - mPackStart));
            mPackStart = 0L;
        }
    }

    private boolean isAllowMultipleBatchByBinAndEnable() {
        // Requires SKU info with production batch enabled. Inside the parentheses && binds first:
        // either a "Pack" type with simplified packing, or batch-by-bin enabled.
        return isAllowMultipleBatchByBin() && mSkuInfo != null
                && mSkuInfo.IsEnableProductionBatch
                && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack
                || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * Unlike initErpToPack, batch data is copied from erpToPack and supplierId is not set; qty
     * always starts equal to skuCount.
     */
    private void addSkuItems(ErpToPackItem erpToPack, BigDecimal skuQty) {
        ErpToPackItem skuItem = new ErpToPackItem();
        skuItem.skuId = erpToPack.skuId;
        skuItem.skuColor = erpToPack.skuColor;
        skuItem.skuName = erpToPack.skuName;
        skuItem.skuPicture = erpToPack.skuPicture;
        skuItem.skuStyle = erpToPack.skuStyle;
        skuItem.skuStandardNum = erpToPack.skuStandardNum;
        skuItem.skuSn = erpToPack.skuSn;
        skuItem.skuCount = skuQty;
        skuItem.qty = skuItem.skuCount;
        skuItem.batchId = erpToPack.batchId;
        skuItem.producedDate = erpToPack.producedDate;
        skuItem.expirationDate = erpToPack.expirationDate;
        this.mSkuItems.add(skuItem);
    }

    /**
     * With produced batches on, items are left unmerged so the same SKU in different batches stays
     * as separate rows.
     */
    private void sortSkuItems() {
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            return;
        }

        // Rows are merged by skuId, ignoring case, into the first row seen, and that row's qty and
        // skuCount are added to. For example, "A" x2 then "a" x3 give one "A" row of 5. The order
        // of first appearances is kept.
        List<ErpToPackItem> packItems = new ArrayList<>();
        for (ErpToPackItem skuItem : mSkuItems) {
            boolean isAdd = false;
            for (ErpToPackItem packItem : packItems) {
                if (StringUtil.equalsIgnoreCase(packItem.skuId, skuItem.skuId)) {
                    packItem.qty = DecimalUtil.add(packItem.qty, skuItem.qty);
                    packItem.skuCount = DecimalUtil.add(packItem.skuCount, skuItem.skuCount);
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                packItems.add(skuItem);
            }
        }
        mSkuItems.clear();
        mSkuItems.addAll(packItems);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public ErpBaseActivity getActivity() {
        return null;
    }

    @Override
    public Activity getContext() {
        return ErpSupplierPackActivity.this;
    }

    @Override
    public void showError(Object val, int timeout_sound) {

    }

    @Override
    public String getEachTag() {
        return "IN_BOX_EACH";
    }
}
