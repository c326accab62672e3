package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener{

    private EditText skuEdit, poEdit, deliverynoEdit, qcEdit, backup_edit, gycEdit;
    private View gyclayout;


    private ProductViewV2 mProductView;
    private MinLifecyclePresent minLifecyclePresent;
    private  EditText etMinLifecycle;
    private RelativeLayout rlMinLifecycle;

    // 采购单
    private JSONArray mPOItems =  new JSONArray();

    private CheckSupplierPresent checkSupplierPresent;





    private ErpIncountListViewExAdapter mAdapter;
    private JSONObject mUnIoItems = new JSONObject();
    private JSONArray mScanItems = new JSONArray();
    private int mSupplierId = 0;
    private String mSupplierCode = "";
    private final HashMap<String, String> bins = new HashMap<String, String>();
    private List<SkuItem> mMenuList = new ArrayList<SkuItem>();
    private String mWhId = "";
    private boolean isInByPO = false,
            isAdjust = false,
            isInputQc = false,
            isInSupplier = false,
            isInProduct = false,
            isInOnShelves = false,
            isDeliveryNo = false,
            isBackup = false,
            isMo = false,
            isBio = false,
            isLid = false,
            isOuterPoId = false,
            isScanSkuSn = false,
            isChooseSkuCode = false,
            isInputSn = false,
            isInputLock = false,
            isDefaultNum = false,
            isInputWarehouse = false,
            recordPrice = true;

    private TextView totalTxt, selectTxt, orderTxt;
    BigDecimal total = BigDecimal.ZERO;
    private View selectOrderBtn;
    private TextView confirmBtn;

    private TextView mTvChooseWarehouse;

    private Spinner mSpinnerWhName;
    private TextView mTvWhValue;

    private TextView mTvExpress;

    private RelativeLayout mRlChooseWarehouse;
    private LinearLayout mLayoutLockWhId;

    private RelativeLayout backupLayout;


    private RelativeLayout deliverynoLayout;

    private RelativeLayout mRlBindBin;

    private TextView mPurchaseTipTV;

    private RelativeLayout mRlDynamicBin;
    private boolean isBindBin, isShowPoRemark, isDynamicBin;


    /**
     * Adds every comma-separated SKU from a multi-select result at once. Each SKU must be on the
     * loaded purchase order and still have an open quantity. An empty argument does nothing. Any
     * exception is printed and swallowed, so the list can be left half updated.
     */
    private void multiSkuChoiced(String skuArray) {
        if (!StringUtil.isEmpty(skuArray)) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, skuArray.split(","));
            try {
                JSONArray array = new JSONArray();
                JSONObject resultObject = null, sysObject = null;
                if (mPOItems.size() > 0)
                    for (int i = 0; i < mPOItems.size(); i++) {
                        sysObject = mPOItems.getJSONObject(i);
                        // Only lines where the received quantity ioQty is still below the ordered
                        // qty are taken. The match against the chosen ids is case-sensitive,
                        // unlike the merge below.
                        if (list.contains(sysObject.getString("sku_id")) && DecimalUtil.smallerThan(sysObject.getString("ioQty"), sysObject.getString("qty"))) {
                            resultObject = new JSONObject();
                            resultObject.put("sku_id", sysObject.getString("sku_id"));
                            // The suggested quantity is the remainder still to receive. For
                            // example, qty 10 with ioQty 3 gives 7.
                            resultObject.put("qty", DecimalUtil.subtract(sysObject.getString("qty"), sysObject.getString("ioQty")));
                            resultObject.put("name", sysObject.getString("name"));
                            resultObject.put("pic", sysObject.getString("pic"));
                            resultObject.put("property", sysObject.getString("properties_value"));
                            resultObject.put("iId", sysObject.getString("i_id"));
                            resultObject.put("sku_sns", new JSONArray());
                            resultObject.put("pack_sns", new JSONArray());
                            // Every item built in this pass gets nearly the same sort value, so
                            // their relative order after sorting depends on SkuItem's ordering.
                            resultObject.put("sort", System.currentTimeMillis());
                            resultObject.put("batchId", mProductView.getBatchId());
                            resultObject.put("producedDate", mProductView.getProducedDate());
                            if (!StringUtil.isEmpty(mProductView.getExpirationDate()))
                                resultObject.put("expirationDate", mProductView.getExpirationDate());
                            resultObject.put("IsEnableProductionBatch", false);
                            resultObject.put("ProductionBatchFormat", "");
                            resultObject.put("ShelfLife", 0);
                            resultObject.put("snCode", new JSONArray());
                            resultObject.put("skuCode", sysObject.getString("sku_code"));
                            array.add(resultObject);
                        }
                    }
                if (!array.isEmpty()) {
                    for (int i = 0; i < array.size(); i++) {
                        boolean isExistInScan = isExistInScanItems(array.getJSONObject(i).getString("sku_id"));
                        // The SKU is already scanned. Its quantity is only raised to the
                        // remainder, never lowered, so a larger count entered earlier is kept.
                        if (isExistInScan) {
                            for (int j = 0; j < mScanItems.size(); j++) {
                                JSONObject obj = mScanItems.getJSONObject(j);
                                if (StringUtil.equalsIgnoreCase(array.getJSONObject(i).getString("sku_id"), obj.getString("sku_id"))) {
                                    BigDecimal oldV = obj.getBigDecimal("qty"), newV = array.getJSONObject(i).getBigDecimal("qty");
                                    if (DecimalUtil.smallerThan(oldV, newV))
                                        obj.put("qty", newV);
                                    break;
                                }
                            }
                        } else {
                            mScanItems.add(array.getJSONObject(i));
                        }
                    }
                }

                // The menu list and total are rebuilt from mScanItems every time, even when no PO
                // line matched.
                total = BigDecimal.ZERO;
                mMenuList.clear();
                for (int i = 0; i < mScanItems.size(); i++) {
                    SkuItem item = new SkuItem();
                    JSONObject obj = mScanItems.getJSONObject(i);
                    item.name = obj.getString("name");
                    item.properties = obj.getString("property");
                    item.skuId = obj.getString("sku_id");
                    item.qty = obj.getBigDecimal("qty");
                    item.pic = obj.getString("pic");
                    item.sort = obj.getLongValue("sort");
                    item.snQty = obj.getJSONArray("snCode").size();
                    item.lackOrder = obj.getIntValue("lackOrder");
                    item.skuCode = obj.getString("skuCode");
                    item.iId = obj.getString("iId");
                    item.batchInfo = showBatchInfo(obj);
                    // The header total is the sum of all scanned quantities. For example, 7 and 3
                    // give "入库清单（10）".
                    total = DecimalUtil.add(total, item.qty);
                    mMenuList.add(item);
                }
                String totalInfo = "入库清单（" + DecimalUtil.getShowBigDecimal(total) + "）";
                totalTxt.setText(totalInfo);
                Collections.sort(mMenuList);
                // Quantities are editable only when serial numbers are not scanned and the local
                // "in_count_can_edit_qty" preference is on.
                mAdapter.setCanEditNum(!isScanSkuSn && JustSP.get().getBoolean("in_count_can_edit_qty", false));
                mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
                setFocusAndSetText(skuEdit, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isExistInScanItems(String value) {
        boolean result = false;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject obj = mScanItems.getJSONObject(i);
            if (StringUtil.equalsIgnoreCase(value, obj.getString("sku_id"))) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view consumes its own results first. Only unhandled results that are
        // RESULT_OK with data reach the switch below.
        if (mProductView.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 2:
                PhotoSearchHelper.getInstance(ErpInCountActivity.this).onActivityResult(requestCode, resultCode, data);
                break;
            case 33:
                if (StringUtil.isEmpty(data.getStringExtra("skuid"))) {
                    return;
                }
                String appId = data.getStringExtra("skuid");
                // A comma means several SKUs were picked and goes to the bulk path. A single id is
                // checked as if it had been typed.
                if (appId.contains(",")) {
                    multiSkuChoiced(appId);
                } else if (!StringUtil.isEmpty(appId)) {
                    skuEdit.setText(appId);
                    isChooseSkuCode = true;
                    if (isInByPO && mPOItems != null && !mPOItems.isEmpty()) {

                    }
                    checkSku(appId, appId, true);
                }

                break;
            case 105:
                if (StringUtil.isEmpty(data.getStringExtra("skuid"))) {
                    return;
                }
               String skuId = data.getStringExtra("skuid");
                if (skuId.contains(",")) {
                    multiSkuChoiced(skuId);
                } else if (!StringUtil.isEmpty(skuId)) {
                    skuEdit.setText(skuId);
                    isChooseSkuCode = true;
                    if (isInByPO && mPOItems != null && !mPOItems.isEmpty()) {

                    }
                    checkSku(skuId, skuId, true);
                }
                break;
            case 301:
                String supplyCode = data.getStringExtra("supplyCode");
                String name = data.getStringExtra("name");

                int supplyId = StringUtil.toInt(data.getStringExtra("supplyId"));
                searchGyc(supplyId, name, supplyCode);
                break;
            case 205:
                String poNo = data.getStringExtra("poId");
                if (!StringUtil.isEmpty(poNo)) {
                    poEdit.setText(poNo);
                    // This passes 66 as the action code, the same value case 7 uses, so the editor
                    // listener processes the chosen PO number as if it had been entered.
                    poEdit.onEditorAction(66);
                }
                PhotoSearchHelper.getInstance(ErpInCountActivity.this).onActivityResult(requestCode, resultCode, data);
                break;
            case 100:
                boolean isUpdatePrinter = data.getBooleanExtra("isChangeSetting", false);
                // Settings were changed, so the flags are re-read before the screen is redrawn.
                // Scanned data is reset only when the result reports isChangeSetting.
                initConfig();
                showSettingInfo(isUpdatePrinter);
                if (isInputLock) {
                    mSpinnerWhName.performClick();
                }
                break;
            case 120:
                WhInfo info = (WhInfo) data.getSerializableExtra("wh_info");
                if (info == null) {
                    return;
                }
                // mWhId takes the new id even when it matches the displayed one. The stored
                // selection and reset only happen when the numeric id actually changes.
                mWhId = info.wh_id;
                String newId = info.wh_id, oldId = mTvWhValue.getText().toString();
                if (StringUtil.toInt(newId) != StringUtil.toInt(oldId)) {
                    int item = StringUtil.toInt(newId);
                    String whName = info.name;
                    mTvChooseWarehouse.setText("当前：" + whName);
                    mTvWhValue.setText(String.valueOf(item));
                    // The chosen warehouse is saved per user. The key is suffixed with the MD5 of
                    // the user id.
                    JustSP.get().putString("custom_wh_onshelves" + MD5Utils.md5(JustSP.get().getUserID()), JSONObject.toJSONString(info));
                    reset();
                }
                break;
            case 7:
                String text = data.getStringExtra("text");
                skuEdit.setText(text);
                skuEdit.onEditorAction(66);

                break;
            case 400://物流选择
                String express_name = data.getStringExtra("express_name");
                String express_code = data.getStringExtra("express_code");
                mTvExpress.setText(express_name);
                JustSP.get().putString("incount_express", express_name);
                JustSP.get().putString("incount_express_code", express_code);
                break;
            default:
                break;
        }

    }

    /**
     * This stores the picked supplier and moves focus to the next required field, in the order QC,
     * then SKU, then the SKU with auto-submit.
     */
    private void searchGyc(int supplyId, String name, String supplycode) {
        try {
            mSupplierId = supplyId;
            mSupplierCode = supplycode;
            gycEdit.setText(name);
            if (isInputQc) {
                setFocus(qcEdit);
            } else if (isInProduct) {
                setFocus(skuEdit);
            } else {

                setFocusAndSetText(skuEdit, skuEdit.getText().toString());
                // With prefix codes on, an already typed SKU is submitted at once, but only when
                // both the SKU and supplier fields are non-blank.
                if (_WMSSetting.PrefixCode
                        && skuEdit.getText().toString().trim().length() > 0
                        && gycEdit.getText().toString().trim().length() > 0)
                    triggerEnter();
            }

        } catch (Exception e) {
            DialogJst.showError(
                    mBaseActivity, e, 4);
            if (_WMSSetting.PrefixCode
                    && skuEdit.getText().toString().trim().length() > 0
                    && gycEdit.getText().toString().trim().length() > 0) {
                setFocusAndSetText(skuEdit, "");
                // On failure, the supplier row is shown again only when supplier input is enabled
                // and receiving is not by PO.
                isInSupplier = mSp.getString("isSupplier_1")
                        .equalsIgnoreCase("true");
                if (!isInSupplier || isInByPO)
                    gyclayout.setVisibility(View.GONE);
                else {
                    // 供应商
                    setFocus(gycEdit);
                    gyclayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When products default to production batches, the flag is written to preferences before
     * initConfig reads it.
     */
    private void getSetting() {
        if (isProducedBatchByDefaultPack()) {
            isInProduct = true;
            mSp.putString("isProduct_1", "true");
        }
        initConfig();
        showSettingInfo();

    }

    /**
     * Each flag combines a local preference with server config where one exists. This runs again
     * after every settings change.
     */
    private void initConfig() {
        isDefaultNum = mSp.getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
        // Without permission to receive outside a purchase order, by-PO mode is forced into
        // preferences before it is read.
        if (!WmsConfig.getInstance().getConfig().AddInWithoutPurchase) {
            mSp.putString("isByPo_1", "true");
        }
        isInByPO = mSp.getString("isByPo_1").equalsIgnoreCase("true");
        isAdjust = mSp.getString("isAdjust_1").equalsIgnoreCase(
                "true");
        isInputQc = mSp.getString("inputQC_1").equalsIgnoreCase(
                "true");
        isInSupplier = mSp.getString("isSupplier_1")
                .equalsIgnoreCase("true");
        isInOnShelves = mSp.getString("isOnShelves_1")
                .equalsIgnoreCase("true");
        isDeliveryNo = mSp.getString("isDeliveryNo_1")
                .equalsIgnoreCase("true");
        isBackup = mSp.getString("isBackup_1").equalsIgnoreCase(
                "true");
        isMo = mSp.getString("isMo_1").equalsIgnoreCase("true");

        isBio = mSp.getString("isBio_1").equalsIgnoreCase("true");

        isLid = mSp.getString("in_count_is_lid_1").equalsIgnoreCase("true");
        isOuterPoId = mSp.getString("in_count_is_outer_po_id_1").equalsIgnoreCase("true") && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery;
        isInputSn = mSp.getString("isInputSn_1").equalsIgnoreCase(
                "true") && _WMSSetting.GetSeriesNumberSku;
        // The earlier preference alone is not enough: production batch is off unless the server
        // also enables EnableProducedBatch.
        isInProduct = mSp.getString("isProduct_1").equalsIgnoreCase(
                "true") && _WMSSetting.EnableProducedBatch;
        isInputLock = mSp.getString("isInputLock_1").equalsIgnoreCase(
                "true");
        isInputWarehouse = mSp.getString("isInputWarehouse_1").equalsIgnoreCase(
                "true");
        minLifecyclePresent.setMinLifecycle(mSp.getString("isMinLifecycle_1").equalsIgnoreCase(
                "true"));
        checkSupplierPresent.checkSupplier(mSp.getString("isCheckSupplier_1").equalsIgnoreCase(
                "true"));
        // The price is recorded only when both the local and the remote switch are on.
        recordPrice=JustSP.get().getBoolean("key_incount_price_local_1")&& JustSP.get().getBoolean("key_incount_price_remote");

        // Bin binding needs packing to be inactive, the bind-only server option, the local switch
        // and the "chushihua-cwspbd" menu entry.
        isBindBin= !WmsConfig.getInstance().getConfig().PackActivated
                && WmsConfig.getInstance().getConfig().IsOnlyShowBindBin
                && JustSP.get().getBoolean("key_incount_input_bind_bin") && mWMSMenus.containsKey("chushihua-cwspbd");

        isShowPoRemark = JustSP.get().getBoolean("incount_purchase_ordermark",false);

        // Dynamic bins are never used together with receive-and-shelve or manual warehouse input.
        isDynamicBin = WmsConfig.getInstance().getConfig().isDynamicBinSupport() && JustSP.get().getBoolean("key_incount_dynamic_bin_1") && !isInOnShelves && !isInputWarehouse;
    }



    private boolean needCheckSn() {
        return JustSP.get().getString("isCheckSn_1").equalsIgnoreCase(
                "true")
                && WmsConfig.getInstance().getConfig().GetSeriesNumberSku;
    }

    /**
     * The no-argument form always resets the scanned data after refreshing.
     */
    private void showSettingInfo() {
        showSettingInfo(true);
    }

    /**
     * This builds the mode summary label and syncs each optional row's visibility with the current
     * flags.
     */
    private void showSettingInfo(boolean isUpdatePrinter) {
        StringBuffer sb = new StringBuffer();
        sb.append("当前:");
        if (isInByPO)
            sb.append("采购入库");
        else
            sb.append("无采购入库");
        if (isInSupplier && !isInByPO) {
            sb.append(",供应商");
        }
        if (isDeliveryNo) {
            sb.append(",送货单号");
        }
        if (isInProduct) {
            sb.append(",生产批次号");
        }
        if (isInProduct && minLifecyclePresent.isMinLifecycle()) {
            if (rlMinLifecycle == null) {
                // The min-lifecycle row is inflated from its stub only the first time. After that
                // it is only shown or hidden, so the listeners are added once.
                rlMinLifecycle = (RelativeLayout) ((ViewStub) findViewById(R.id.stub_minlifecycle)).inflate();
                etMinLifecycle = rlMinLifecycle.findViewById(R.id.et_minlifecycle);
                addEditChangNumTextListener(etMinLifecycle);
                etMinLifecycle.setOnEditorActionListener(mEditEnterListener);
                etMinLifecycle.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence paramCharSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence paramCharSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable paramEditable) {
                        // keep at most two digits after the decimal point
                        String str1 = paramEditable.toString();
                        int i = str1.indexOf('.');
                        if (i != -1) {
                            String str2 = str1.substring(i, str1.length());
                            int j = i + 2;
                            if (j + 1 < str1.length()) {
                                int k = j + 1;
                                paramEditable.delete(k, str2.length() + i);
                            }
                        }

                    }
                });
            } else {
                rlMinLifecycle.setVisibility(View.VISIBLE);
                etMinLifecycle.setOnEditorActionListener(mEditEnterListener);
            }
        } else {
            if (rlMinLifecycle != null) {
                rlMinLifecycle.setVisibility(View.GONE);
                // The enter listener is detached while the field is hidden, so the field cannot
                // take part in enter handling.
                etMinLifecycle.setOnEditorActionListener(null);
            }
        }
        if (isInputSn) {
            // Serial-number input forces per-piece entry. Nothing here sets isByEach back to
            // false.
            isByEach = true;
            sb.append(",序列号");
        }
        // The button is made visible first, so only the logistics-number and outer-order modes end
        // up hiding it.
        selectOrderBtn.setVisibility(View.VISIBLE);

        // Label priority: processing order, then appointment, then logistics number, then outer
        // order, then purchase order.
        if (isMo) {
            orderTxt.setText("加工单");
        } else if (isBio) {
            orderTxt.setText("预约单");
        } else {
            if (isLid) {
                selectOrderBtn.setVisibility(View.GONE);
                orderTxt.setText("物流单号");
            } else {
                if (isOuterPoId) {
                    selectOrderBtn.setVisibility(View.GONE);
                    orderTxt.setText("外部单号");
                } else {
                    orderTxt.setText("采购单");
                }
            }
        }

        selectTxt.setText(sb);
        if (isInOnShelves)
            confirmBtn.setText("入库并上架");
        else
            confirmBtn.setText("入库");
        // This only runs when automatic purchase receiving is configured and the screen is not in
        // by-PO mode.
        if (WmsConfig.getInstance().getConfig().PurchaseAutoIn && !isInByPO) {
            getLabel();
        }

        mRlChooseWarehouse.setVisibility(isInputWarehouse ? View.VISIBLE : View.GONE);
        mLayoutLockWhId.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        backupLayout.setVisibility(isBackup ? View.VISIBLE : View.GONE);
        // The backup and delivery-number fields are cleared on every refresh, even when their rows
        // stay visible.
        backup_edit.setText("");
        deliverynoLayout.setVisibility(isDeliveryNo ? View.VISIBLE : View.GONE);
        deliverynoEdit.setText("");

        mRlBindBin.setVisibility(isBindBin ? View.VISIBLE : View.GONE);
        mPurchaseTipTV.setVisibility(isShowPoRemark ? View.VISIBLE : View.GONE);
        mRlDynamicBin.setVisibility(isDynamicBin ? View.VISIBLE : View.GONE);

        // Passing false keeps the scanned items, for example after a settings change that did not
        // report isChangeSetting.
        if (isUpdatePrinter) {
            reset();
        }

    }

}
