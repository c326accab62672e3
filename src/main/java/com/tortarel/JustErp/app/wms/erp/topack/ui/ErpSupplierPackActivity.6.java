package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.ErpToPackRequestModel;
import com.tortarel.JustErp.app.wms.model.ToPack.SupplierPackInfo;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.nestia.biometriclib.BiometricSPUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for packing goods into boxes by supplier, with production batch, purchase order and print
 * settings read from shared preferences.
 */
public class ErpSupplierPackActivity extends ErpBaseActivity implements ErpSupplierPackView {

    private ScanEditText packEdit;
    private EditText skuEdit;
    private EditText qtyEdit;
    private TextView packStockView;
    private TextView binStockView;
    private ScanEditText mEtPack;
    private EditText mEtGys;
    private EditText mEtPurchase;
    private EditText mEtPlusOrder;
    private EditText gysEdit;
    private EditText mEtPackQty;
    private EditText mEtPackSkuQty;
    private RelativeLayout mLayoutPack;
    private RelativeLayout mLayoutGysDst;
    private ProductView mProductView;
    private ProductView mProductViewDst;
    private boolean isNegative;
    protected String mPackType = "";
    private String activePackId;
    private BigDecimal packQty = BigDecimal.ZERO; //箱存
    private BigDecimal scanQty = BigDecimal.ZERO; //本次扫描数量
    /*
     * 动态产品的库存
     */
    private BigDecimal mBatchPackQty = BigDecimal.ZERO;
    private final List<ErpToPackItem> mSkuItems = new ArrayList<ErpToPackItem>();
    private String lastSku = "";
    private String batchId = "";
    private String producedDate = "";
    private String expirationDate = "";
    private int supplierId;
    private String supplierName = "";
    private ErpToPackSkuAdapter skuAdapter;
    private int mPoSupplierId;
    private String mPoSupplierName = "";
    private String mCoId = "";
    private JSONArray mPOItems = new JSONArray();
    private final ArrayList<SupplierPackInfo> mScanItems = new ArrayList<>();
    private boolean isInit = false;
    private boolean isQC = false;
    private boolean isPrint = false;
    private boolean isMixed = false;
    private boolean isOutside = false;
    private boolean isBluePrint = false;
    private boolean isHaveBatch = false;
    private boolean isChooseSkuCode = false;
    private boolean isAffirmBox = false;
    //自动打印装箱单
    private boolean isInitPrint = false;
    private boolean isChooseBatch = false;


    /**
     * Results without data are ignored entirely, including the settings reload for code 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        if (data == null) {
            return;
        }

        if (requestCode == 100) {
            extras = data.getExtras();
            AppConfig.setMapVal("is_to_pack_by_each_defautpack", isByEach);
            // Box confirmation applies only when its setting is on and PACK_SEND is off.
            isAffirmBox = JustSP.get().getBoolean("isAffirmBox", false) && !JustSP.get().getBoolean("PACK_SEND", false);
            isInitPrint = JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false);
            isQC = JustSP.get().getBoolean("isQC", false);
            isPrint = JustSP.get().getBoolean("isPrint", false);
            isMixed = JustSP.get().getBoolean("isMixed", false);
            // 启用生产批次且库位不允许多批次时，不允许混批
            if (isMixed && _WMSSetting.EnableProducedBatch && !isAllowMultipleBatchByBin()) {
                isMixed = false;
            }
            isBluePrint = JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false);
            isOutside = JustSP.get().getBoolean("isOutside", false);
            isNegative = JustSP.get().getBoolean("isNegative", false);
            showSettingInfo();
            // While the pack layout is visible and PACK_SEND is off, the page is reset the same
            // way whatever extras came back. The isReset and isChangePackType extras are only
            // consulted otherwise.
            if (mLayoutPack.getVisibility() == View.VISIBLE && !JustSP.get().getBoolean("PACK_SEND", false)) {
                resetPage(false);
            } else {
                // true resets the page and drops the scanned items; false resets while passing
                // true to resetPage.
                if (extras != null && extras.containsKey("isReset")) {
                    if (extras.getBoolean("isReset")) {
                        resetPage(false);
                        mScanItems.clear();
                    } else {
                        resetPage(true);
                    }
                } else if (extras != null && extras.containsKey("isChangePackType") && extras.getBoolean("isChangePackType")) {
                    // A pack type change drops the collected SKU items and the pack and order
                    // fields before resetting.
                    mSkuItems.clear();
                    mEtPackQty.setText("");
                    mEtPackSkuQty.setText("");
                    mEtPlusOrder.setText("");
                    skuAdapter.notifyDataSetChanged();
                    resetPage(true);
                }
            }
        } else if (requestCode == 110) {
            extras = data.getExtras();
            // The choice is marked as made even when the result carries no extras or no produced
            // date.
            isChooseBatch = true;
            if (extras != null) {
                // A result without a produced date is ignored and keeps the previous batch fields.
                if (!StringUtil.isEmpty(extras.getString("produced_date"))) {
                    batchId = extras.getString("batch_id");
                    producedDate = extras.getString("produced_date");
                    // When no expiration date is returned, the previous one is kept.
                    if (extras.containsKey("expiration_date")) {
                        expirationDate = extras.getString("expiration_date");
                    }
                    supplierId = extras.getInt("supplier_id");
                    supplierName = extras.getString("supplier_name");
                    // The batch id is formatted before it is displayed or stored anywhere.
                    batchId = Utility.formatSkuId(batchId);
                    gysEdit.setText(supplierName);
                    // ENDDATE_PRODUCTDATE takes precedence: when it is on, the expiration date is
                    // never shown, even if key_expiration_date is on.
                    if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false))
                        mProductView.setValue(batchId, producedDate);
                    else {
                        if (JustSP.get().getBoolean("key_expiration_date", false))
                            mProductView.setValue(batchId, producedDate, expirationDate);
                        else
                            mProductView.setValue(batchId, producedDate);
                    }
                    addScanItem();
                    resetQtyAndProduct();
                    //批次输入完毕后，切换焦点到SKU输入框
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }
            }
        } else if (requestCode == 120) {
            extras = data.getExtras();
            isChooseBatch = true;
            if (extras != null) {
                if (!StringUtil.isEmpty(extras.getString("produced_date"))) {
                    batchId = extras.getString("batch_id");
                    producedDate = extras.getString("produced_date");
                    if (extras.containsKey("expiration_date")) {
                        expirationDate = extras.getString("expiration_date");
                    }
                    supplierId = extras.getInt("supplier_id");
                    supplierName = extras.getString("supplier_name");
                    batchId = Utility.formatSkuId(batchId);
                    mEtGys.setText(supplierName);
                    if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false))
                        mProductViewDst.setValue(batchId, producedDate);
                    else {
                        if (JustSP.get().getBoolean("key_expiration_date", false))
                            mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        else
                            mProductViewDst.setValue(batchId, producedDate);

                    }
                    // Batch stock, the scan count reset and the copy into mSkuInfo happen only
                    // before initialisation. goQty below runs either way.
                    if (!isInit) {
                        mBatchPackQty = DecimalUtil.toBigDecimal(extras.getString("qty"));
                        scanQty = BigDecimal.ZERO;
                        binStockView.setText(DecimalUtil.getShowBigDecimal(mBatchPackQty));
                        mProductViewDst.initOpen();
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            mEtGys.setText(supplierName);
                            mEtGys.setVisibility(View.VISIBLE);
                            setFocus(mEtGys, false);
                            mLayoutGysDst.setVisibility(View.VISIBLE);
                        }

                        mProductViewDst.setIsChoose(false);
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);

                        // mSkuInfo may be null. Then only addSkuInfo runs, without the chosen
                        // batch and supplier copied in.
                        if (mSkuInfo != null) {
                            mSkuInfo.BatchId = batchId;
                            mSkuInfo.producedDate = producedDate;
                            mSkuInfo.expirationDate = expirationDate;
                            mSkuInfo.SupplierId = supplierId;
                            mSkuInfo.SupplierName = supplierName;
                        }
                        addSkuInfo();
                    }
                    goQty();
                }
            }
        } else if (requestCode == 105) {
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                isChooseSkuCode = true;
                // In by-each mode, a different SKU (compared ignoring case) is refused while the
                // quantity field still holds a value, unless ONE_PACK is on.
                if (isByEach && !lastSku.equalsIgnoreCase(skuId) && StringUtil.isNotEmpty(qtyEdit.getText().toString()) && !JustSP.get().getBoolean("ONE_PACK", false)) {
                    showToast("开启逐件扫描，请先操作完当前商品" + lastSku);
                } else {
                    skuEdit.setText(skuId);
                    goodsIdEnter(skuId);
                }
            }
        } else if (requestCode == 106) {
            String skuId = data.getStringExtra("skuid");

            if (!StringUtil.isEmpty(skuId)) {
                // This result is applied without the by-each check used for code 105.
                isChooseSkuCode = true;
                skuEdit.setText(skuId);
                goodsIdEnter(skuId);
            }
        } else if (requestCode == 107) {
            String skuId = data.getStringExtra("skuId");
            skuEdit.setText(skuId);
            qtyEdit.setText("");
            setFocus(skuEdit);
            handleSkuInput();

        } else if (requestCode == 108) {
            String skuId = data.getStringExtra("sku_id");
            if (isByEach && !lastSku.equalsIgnoreCase(skuId) && StringUtil.isNotEmpty(qtyEdit.getText().toString()) && !JustSP.get().getBoolean("ONE_PACK", false)) {
                showToast("开启逐件扫描，请先操作完当前商品" + lastSku);
            } else {
                skuEdit.setText(skuId);
                goodsIdEnter(skuId);
            }

        } else if (requestCode == 303) {
            String supplyId = data.getStringExtra("supplyId");
            String name = data.getStringExtra("name");
            searchGysProduct(StringUtil.toInt(supplyId), name);
        } else if (requestCode == 302) {
            // The supplier id must pass isQty. Otherwise the supplier field is cleared and
            // refocused, and nothing is searched.
            if (!StringUtil.isQty(StringUtil.getDefaultString(data.getStringExtra("supplyId"), ""))) {
                DialogJst.showError(mBaseActivity, "供应商编码异常，请重新选择供应商", 3);
                setFocusAndSetTextNoDelay(mEtGys, "");
                return;
            }
            String supplyId = data.getStringExtra("supplyId");
            String name = data.getStringExtra("name");
            searchGysDst(StringUtil.isQty(supplyId) ? StringUtil.toInt(supplyId) : 0, name);
        } else if (requestCode == 205) {
            String poId = data.getStringExtra("poId");
            if (!StringUtil.isEmpty(poId)) {
                mEtPlusOrder.setText(poId);
                // Without a co_id, the order field's editor action handles the chosen order. With
                // one, the order items come from temporarily stored JSON instead.
                if (StringUtil.isEmpty(mCoId)) {
                    mEtPlusOrder.onEditorAction(66);
                } else {
                    // The stored value defaults to an empty string when absent.
                    String json = (String) BiometricSPUtils.get(this, "jst_temp_data", "key_temp_data_transter", "");
                    // The supplier id defaults to 0 when the result does not carry it.
                    mPoSupplierId = data.getIntExtra("supplierId", 0);
                    mPoSupplierName = data.getStringExtra("supplierName");
                    mPOItems = JSONArray.parseArray(json);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }
            }
        } else if (requestCode == 202) {
            mPoSupplierName = data.getStringExtra("name");
            mCoId = data.getStringExtra("co_id");
            mEtPurchase.setText(mPoSupplierName);
            // Focus goes to the pack field under PACK_SEND. Otherwise it goes to the order field
            // when purchase orders are on, else to the SKU field.
            if (JustSP.get().getBoolean("PACK_SEND", false)) {
                setFocusAndSetTextNoDelay(mEtPack, "");
            } else {
                setFocusAndSetTextNoDelay(isPurchaseOrderOn() ? mEtPlusOrder : skuEdit, "");
            }
        }
    }

    /**
     * Applies the chosen supplier on the source side, then records a scan item once the production
     * batch fields are filled.
     */
    private void searchGysProduct(int supplyId, String name) {
        try {
            // Supplier id and name are assigned before validation, so they stay set even when the
            // batch checks below fail.
            supplierId = supplyId;
            gysEdit.setText(name);
            // The name is read back from the field, so it matches what is displayed.
            supplierName = gysEdit.getText().toString();

            if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(batchId)) {
                DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
                setFocus(mProductView.getBatchIdEditer());
                return;
            }
            // Both the batch id and the produced date are required when production batch is
            // enabled. Either failure returns focus to the batch id editor.
            if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(producedDate)) {
                DialogJst.showError(mBaseActivity, "生产日期不能为空", 3);
                setFocus(mProductView.getBatchIdEditer());
                return;
            }

            addScanItem();
            resetQtyAndProduct();
            setFocusAndSetTextNoDelay(skuEdit, "");
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            gysEdit.setText("");
            setFocus(gysEdit, true);
        }
    }

    /**
     * Applies the chosen supplier on the target side. It either fetches batch info for it or moves
     * straight to quantity entry.
     */
    private void searchGysDst(int supplierId, String name) {
        try {
            this.supplierId = supplierId;
            this.supplierName = name;
            mEtGys.setText(name);

            // Batch info is looked up only when produced batches go by default pack or multiple
            // batches are allowed, and the target product view has production batch enabled.
            if (isProducedBatchByDefaultPackOrAllowMultiple() && mProductViewDst.isEnableProductionBatch()) {
                BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
                mBatchModel.batchId = this.batchId;
                mBatchModel.producedDate = this.producedDate;
                mBatchModel.expirationDate = this.expirationDate;
                mBatchModel.supplierId = supplierId;
                getDefaultPackItemsBatchInfo(mBatchModel);
            } else {
                goQty();
            }
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            mEtGys.setText("");
            setFocus(mEtGys, true);
        }
    }

    /**
     * Handles Enter on the pack field. An empty value asks the server for a new pack; any other
     * value is formatted and checked.
     */
    private void packEnter() {
        // Clearing lastSku restarts the by-each check for the new pack.
        lastSku = "";
        final String packId = packEdit.getText().toString().trim();
        if (StringUtil.isEmpty(packId)) {
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx?pack_type=" + getSubmitPackType(),
                    "NewPack", null, this, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            boolean flag = bundle.getBoolean("IsSuccess");
                            if (flag) {
                                // The field is set back to the value captured when the request was
                                // sent, which is empty on this branch.
                                packEdit.setText(packId);
                                isHaveBatch = false;
                                String remsg = bundle.getString("returnValue");
                                if (!StringUtil.isEmpty(remsg)) {
                                    // A returnValue starting with "E" is an error message, not a
                                    // pack id, so no active pack is set.
                                    if (remsg.startsWith("E")) {
                                        DialogJst.showError(mBaseActivity, remsg, 3);
                                        return false;
                                    }
                                    // With an empty field, returnValue is taken as the new pack
                                    // id. It becomes the active pack and is shown in the field.
                                    if (StringUtil.isEmpty(packEdit.getText().toString().trim())) {
                                        activePackId = remsg;
                                        packEdit.setText(remsg);
                                    } else {
                                        activePackId = packEdit.getText().toString().trim();
                                        packQty = BigDecimal.ZERO;
                                        JSONArray items = JSONObject.parseArray(remsg);
                                        for (Object item : items) {
                                            JSONObject jsonObject = (JSONObject) item;
                                            packQty = DecimalUtil.add(packQty, jsonObject.getBigDecimal("qty"));
                                        }
                                        packStockView.setText(String.valueOf(packQty));
                                    }
                                    setFocus(packEdit, false);
                                    setFocus(skuEdit, true);
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                            }
                            return false;
                        }
                    }));
        } else {
            String commandPackId = formatPackId(packId);
            // An empty formatted id means the scanned text is not a usable pack code.
            if (StringUtil.isEmpty(commandPackId)) {
                showToast("箱号扫描错误");
                setFocusAndSetTextNoDelay(packEdit, "");
                return;
            }

            // Outside packs skip the server check. The raw trimmed text, not the formatted id,
            // becomes the active pack.
            if (isOutside) {
                activePackId = packEdit.getText().toString().trim();
                setFocus(packEdit, false);
                setFocus(skuEdit, true);
                return;
            }
            // 检查箱号输入
            ErpToPackRequestModel model = new ErpToPackRequestModel();
            model.pack_id = commandPackId;
            model.pack_type = mPackType;
            // isOutside already returned above, so on this path isSysPackId is always true.
            model.isSysPackId = !isOutside;
            // 请求检查箱码
            List<Object> objList = new ArrayList<>();
            objList.add(JSONObject.toJSONString(model));
            packEnterCheck(objList);
        }
    }

    /**
     * 采购上架回车
     */
    private void packEnterByPurchase() {
        lastSku = "";
        String packId = mEtPack.getText().toString().trim();
        if (StringUtil.isEmpty(packId)) {
            showToast("请扫描箱号");
            return;
        }
        String commandPackId = formatPackId(packId);
        if (StringUtil.isEmpty(commandPackId)) {
            showToast("箱号扫描错误");
            setFocusAndSetTextNoDelay(packEdit, "");
            return;
        }
        // 检查箱号输入
        ErpToPackRequestModel model = new ErpToPackRequestModel();
        model.pack_id = commandPackId;
        model.pack_type = mPackType;
        // Unlike packEnter, there is no early return for outside packs here, so isSysPackId can be
        // false and the check request is still sent.
        model.isSysPackId = !isOutside;
        // 请求检查箱码
        List<Object> objList = new ArrayList<>();
        objList.add(JSONObject.toJSONString(model));
        packEnterCheck(objList);
    }

}
