package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {
    private EditText skuEdit;
    private ProductViewV2 mProductView;

    private JSONArray mPOItems = new JSONArray();
    private String mPOId;

    private JSONArray mScanItems = new JSONArray();
    private Set<Object> mSkuSNList = new HashSet<>();
    private List<SkuInfo> mScanSkuInfoList = new ArrayList<>();

    private MinLifecyclePresent minLifecyclePresent;
    private String mPackId = "";
    private String mBatchId = "";
    private String mPackIds = "";

    private int mSupplierId = 0;
    private CheckSupplierPresent checkSupplierPresent;

    private boolean isInByPO = false;
    private boolean isInByMuch = false;
    private boolean isChooseSkuCode = false;

    /* 旧版箱唛打印 */
    private void printBoxMark_old() {
        // Qty is the sum over all scanned rows; rows of 3 and 2 print 5.
        BigDecimal qty = BigDecimal.ZERO;
        String skuId = "";
        String text = "";
        // One row prints its sku_id. Several rows print the first row's sku_id labelled 混装. No
        // rows prints nothing.
        if (mScanItems.size() == 1) {
            skuId = mScanItems.getJSONObject(0).getString("sku_id");
        } else if (mScanItems.size() > 1) {
            skuId = mScanItems.getJSONObject(0).getString("sku_id");
            text = "混装";
        } else {
            setErrorInfo("箱唛打印失败，扫描商品后再打印");
            return;
        }
        for (int i = 0; i < mScanItems.size(); i++) {
            qty = DecimalUtil.add(qty, StringUtil.getBigDecimal(mScanItems.getJSONObject(i), "qty"));
        }
        // In multi-pack mode the comma list is split, so "a,b" becomes ["a","b"]. An empty list
        // falls back to the single mPackId.
        if (isInByMuch && mPackIds.length() > 0) {
            CommonRequest.boxMarkPrint(mPackIds.split(","), skuId, qty, text, this);
        } else {
            CommonRequest.boxMarkPrint(new String[]{mPackId}, skuId, qty, text, this);
        }
    }

    private void checkSku(final String shopId, String skuCode, boolean isFromOnState) {
        // Narrowing against the PO runs only for a fresh scan (not one replayed from saved state)
        // with a loaded PO and OneToMoreSkuPick on. Codes match sku_code ignoring case. With no
        // match, the scanned code goes on unchanged.
        if (!isFromOnState && StringUtil.isNotEmpty(mPOId) && _WMSSetting.OneToMoreSkuPick && mPOItems.size() > 0) {
            JSONArray jsons = new JSONArray();
            for (int count = 0; count < mPOItems.size(); count++) {
                JSONObject jsObject = mPOItems.getJSONObject(count);
                if (StringUtil.getString(jsObject, "sku_code", "").equalsIgnoreCase(skuCode)) {
                    jsons.add(jsObject);
                }
            }
            // One match swaps the scanned code for that PO line's sku_id. Several matches open the
            // picker under request code 105 and stop this scan.
            if (jsons.size() == 1) {//单个直接走后续
                skuCode = StringUtil.getString(jsons.getJSONObject(0), "sku_id", "");
            } else if (jsons.size() > 0) {//多个去选择
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("skuCodeItems", "1");
                intent.putExtras(b);
                intent.setClass(this, ErpSkuListActivity.class);
                // The picker gets its list from JustSP temp data, not from the intent, so this
                // must be saved before the activity starts.
                JustSP.get().saveTempData(jsons.toJSONString());
                startActivityForResult(intent, 105);
                setFocusAndSetText(skuEdit, "");
                return;
            }
        }

        BigDecimal qtyNum = BigDecimal.ZERO;
        JSONObject purchaseSkuScanInfo = CommonRequest.parsePurchaseInSkuScanInfo(skuCode);
        if (purchaseSkuScanInfo == null) {
            setErrorInfo("条码解析失败");
            skuEdit.setText("");
            return;
        }
        String skuId;
        if (purchaseSkuScanInfo.containsKey("SkuId")) {
            skuId = purchaseSkuScanInfo.getString("SkuId");
        } else {
            skuId = skuCode;
        }
        // A skuId already in mSkuSNList is rejected, so the same unique code is never counted
        // twice.
        if (mSkuSNList.contains(skuId)) {
            showToast("唯一码已扫描");
            skuEdit.setText("");
            return;
        }

        if (purchaseSkuScanInfo.containsKey("Qty")) {
            qtyNum = purchaseSkuScanInfo.getBigDecimal("Qty");
        }
        if (purchaseSkuScanInfo.containsKey("SupplierId")) {
            // The first scan carrying a SupplierId fixes mSupplierId. A later scan with a
            // different value, including 0, is refused while one is set.
            if (mSupplierId > 0 && mSupplierId != StringUtil.getIntValue(purchaseSkuScanInfo, "SupplierId", 0)) {
                setErrorInfo("商品的供应商不匹配");
                return;
            }
            mSupplierId = StringUtil.getIntValue(purchaseSkuScanInfo, "SupplierId", 0);
        }

        if (purchaseSkuScanInfo.containsKey("BatchId")) {
            // The batch works the same way: the first BatchId is kept, and a later one that
            // differs, ignoring case, is refused.
            if (!StringUtil.isEmpty(mBatchId) && !mBatchId.equalsIgnoreCase(StringUtil.getString(purchaseSkuScanInfo, "BatchId", ""))) {
                setErrorInfo("批次号不同");
                return;
            } else {
                mBatchId = StringUtil.getString(purchaseSkuScanInfo, "BatchId", "");
            }
        }
        checkSupplierPresent.setCode(mSupplierId + "", skuId);
        SkuInfo cachedInfo = null;
        // The local list is reused only for plain SKUs when the server supplier check is off. The
        // entry must have at most one code, so the picker is never skipped. Per-scan fields are
        // reset so nothing from the previous scan carries over.
        if (!isSkuSN(skuId, "") && !isCheckSupplierIdByServer()) {
            for (int i = 0; i < mScanSkuInfoList.size(); i++) {
                SkuInfo info = mScanSkuInfoList.get(i);
                if (info.SkuId.equalsIgnoreCase(skuId) && (info.skuCodeItems == null || info.skuCodeItems.size() <= 1)) {
                    info.ScanSkuId = skuId;
                    info.scanQty = qtyNum;
                    info.IsSkuSN = false;
                    info.isSn = false;
                    info.srcScanTxt = skuId;
                    info.SubPackQty = 0;     //子件数
                    info.subPackUnit = "";   //子件单位
                    isChooseSkuCode = false;
                    cachedInfo = info;
                    break;
                }
            }
        } else {
            skuId = Utility.formatSkuSn(skuId);
        }
        // Copies for the anonymous listener, since skuCode is reassigned above.
        final String _skuCode = skuCode;
        final BigDecimal _qtyNum = qtyNum;
        if (cachedInfo == null) {
            int servicSupplierId = 0;
            // 是否开启到服务器核对商品档案
            if (isCheckSupplierIdByServer()) {
                servicSupplierId = mSupplierId;
            }
            if (isInByPO && mPOItems != null && !mPOItems.isEmpty()) {

            }
            CommonRequest.getSkuInfo(this, Scan.Incount, shopId, skuId, "", servicSupplierId, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo info) {
                    if (info.IsSuccess) {
                        SkuInfo skuInfo = (SkuInfo) info.Obj;
                        if (skuInfo == null) {
                            DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                        mSkuInfo = skuInfo;
                        minLifecyclePresent.setShelfLife(mSkuInfo.ShelfLife);

                        // Several codes open the picker unless isChooseSkuCode is set. It is
                        // cleared right after, so the flag covers one lookup only.
                        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                            Intent intent = new Intent();
                            intent.setClass(ErpInCountToPackActivity.this, ErpSkuListActivity.class);
                            Bundle b = new Bundle();
                            b.putString("skuCodeItems", "1");
                            intent.putExtras(b);
                            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                            startActivityForResult(intent, 105);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                        isChooseSkuCode = false;
                        // For a combine SKU the component items are cached, not the combine, so
                        // the lookup above matches components.
                        if ("combine".equalsIgnoreCase(mSkuInfo.sku_type)) {
                            if (mSkuInfo.items != null)
                                mScanSkuInfoList.addAll(mSkuInfo.items);
                        } else {
                            mScanSkuInfoList.add(mSkuInfo);
                        }
                        skuEdit.setText(mSkuInfo.SkuId);
                        if (!mSkuInfo.IsEnableProductionBatch)
                            mProductView.init(false);
                        judgeSkuInfo(mSkuInfo, _skuCode, _qtyNum);
                    } else {
                        isChooseSkuCode = false;
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        skuEdit.setText("");
                    }
                }
            });
        } else {
            judgeSkuInfo(cachedInfo, _skuCode, _qtyNum);
        }
    }

    private void judgeSkuInfo(SkuInfo skuInfo, String skuCode, BigDecimal qtyNum) {
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && _WMSSetting.EnableProducedBatch && skuInfo.IsEnableProductionBatch && skuInfo.ShelfLife == 0) {
            DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
        } else if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && (!skuInfo.isSn && !skuInfo.IsSkuSN) && !isByEach && skuInfo.Weight == 0) {
            DialogJst.showError(mBaseActivity, "商品编码：" + skuInfo.SkuId + "，无重量，请在商品资料中维护商品净重", 3);
            setFocusAndSetTextNoDelay(skuEdit, "");
        } else if (!checkSupplierPresent.checkGoods(skuInfo.SupplierId + "") || isCheckSupplierIdByServer()) {
            checkEnable(skuCode, qtyNum, skuInfo);
        }
    }

    // 更新扫码列表
    private void updateScanItemsQty(SkuItem skuItem) {
        if (skuItem == null) return;
        // Only the first row with the same sku_id is changed. Its qty is replaced, not added to.
        // With no match nothing changes.
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject object = mScanItems.getJSONObject(i);
            if (TextUtils.equals(object.getString("sku_id"), skuItem.skuId)) {
                object.put("qty", skuItem.qty);
                return;
            }
        }
    }
}
