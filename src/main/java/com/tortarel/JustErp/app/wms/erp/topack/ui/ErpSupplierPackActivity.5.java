package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.topack.presenter.ErpSupplierPackPresenter;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 供应商装箱
 */
public class ErpSupplierPackActivity extends ErpBaseActivity implements ErpSupplierPackView {
    private RelativeLayout mLayoutGysDst;
    private EditText mEtGys;
    private EditText mEtPackQty;
    private EditText skuEdit;
    private TextView subPackQtyText;//箱规标签
    private EditText qtyEdit;
    private ProductView mProductView;
    private ProductView mProductViewDst;
    private ErpToPackSkuAdapter skuAdapter;
    private String ibinId = "";
    private String activeSkuSn = null;
    private String activeSkuid = null;
    private long mPOId = 0L;
    private final List<String> skuSnList = new ArrayList<>();
    private final List<ErpToPackItem> mSkuItems = new ArrayList<>();
    private String lastSku = "";
    private final ArrayList<SkuInfo> skuInfoList = new ArrayList<>();
    private SkuInfo curSkuInfo = null;
    private String batchId = "";
    private String producedDate = "";
    private String expirationDate = "";
    private String supplierName = "";
    private String mCoId = "";
    private JSONArray mPOItems = new JSONArray();
    private ErpSupplierPackPresenter mPresenter = null;
    private boolean isPL = false;
    private boolean isMixed = false;
    private boolean isSkuSN = false;
    private boolean isChooseSkuCode = false;

    private void goodsIdEnter(String input) {
        String skuId = Utility.formatSkuId(skuEdit);
        // This local only guards against a serial that is already in skuSnList. The field of the
        // same name, which tracks the box's code kind, is set in analysisSkuInfo.
        boolean isSkuSN = CommonRequest.isSkuSN(Utility.formatSkuId(skuEdit), null);
        if (StringUtil.isEmpty(skuId)) {
            DialogJst.showError(mBaseActivity, "请先输入商品编码", 3);
            return;
        }

        // A repeated serial is rejected before any lookup or request is made.
        if (isSkuSN && skuSnList.contains(skuId)) {
            skuEdit.setText("");
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
            DialogJst.showError(mBaseActivity, "唯一码[" + skuId + "]已扫描", 3);
            return;
        }

        if (!StringUtil.isEmpty(skuId)) {
            if (!this.checkSkuId(skuId)) {
                skuEdit.setText("");
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
                return;
            } else {
                // Cleared so a failed lookup leaves no stale serial or SKU from the previous scan.
                activeSkuSn = null;
                activeSkuid = null;

                // A bin already set takes precedence over the purchase-order and supplier lookups.
                if (!StringUtil.isEmpty(ibinId)) {
                    loadSkuInfo(input, skuId);
                } else {
                    if (isPurchaseOrderOn()) {
                        if (StringUtil.isNotEmpty(mCoId)) {
                            // Every matching row overwrites mSkuInfo, so if a sku_id appears more
                            // than once in the order, the last row wins.
                            for (int i = 0; i < mPOItems.size(); i++) {
                                JSONObject jsonObject = mPOItems.getJSONObject(i);
                                if (TextUtils.equals(StringUtil.getString(jsonObject, "sku_id"), skuId)) {
                                    SkuInfo skuInfo = new SkuInfo();
                                    skuInfo.SkuId = StringUtil.getString(jsonObject, "sku_id");
                                    skuInfo.name = StringUtil.getString(jsonObject, "name");
                                    skuInfo.Qty = StringUtil.getBigDecimal(jsonObject, "qty");
                                    skuInfo.PropertiesValue = StringUtil.getString(jsonObject, "properties_value");
                                    skuInfo.pic = StringUtil.getString(jsonObject, "pic");
                                    skuInfo.IId = StringUtil.getString(jsonObject, "i_id");
                                    skuInfo.Price = StringUtil.getFloatValue(jsonObject, "price");
                                    skuInfo.IsEnableProductionBatch = StringUtil.getBooleanValue(jsonObject, "isEnableProductionBatch");
                                    mSkuInfo = skuInfo;
                                }
                            }
                            if (mSkuInfo == null) {//没有找到商品
                                showToast("商品不在采购单中");
                                return;
                            } else {
                                analysisSkuInfo();
                            }


                        } else {
                            // Without a supplier company, the server checks the SKU against
                            // purchase order mPOId.
                            mPresenter.checkPoSku(this, skuId, mPOId);
                        }
                    } else {
                        if (StringUtil.isNotEmpty(mCoId)) {
                            List<Object> obs = new ArrayList<>();
                            JSONObject param = new JSONObject();
                            param.put("sku_id", skuId);
                            param.put("mode", "scm");
                            param.put("co_id", mCoId);
                            // Only the first match is needed, since the callback uses item 0.
                            param.put("PageIndex", 1);
                            param.put("PageSize", 1);
                            obs.add(param.toJSONString());

                            JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "GetScmModeSkuList", obs, new RequestCallBack() {
                                @Override
                                public void onSuccess(Object readData, String returnString) {
                                    try {
                                        List<SkuInfo> skuInfoList = JSON.parseArray(readData.toString(), SkuInfo.class);
                                        // No SKU for this supplier company: clear the input and
                                        // rescan.
                                        if (skuInfoList.isEmpty()) {
                                            setFocusAndSetTextNoDelay(skuEdit, "");
                                            DialogJst.showError(ErpSupplierPackActivity.this, "该采购商不存在商品" + skuId + "，请重新扫描", 2);
                                        } else {
                                            SkuInfo skuInfo = skuInfoList.get(0);
                                            if (skuInfo == null)
                                                return;
                                            mSkuInfo = skuInfo;
                                            checkSkuEnableAndParse();

                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int request_code, String errorInfo) {
                                    setFocusAndSetTextNoDelay(skuEdit, "");
                                    DialogJst.showError(ErpSupplierPackActivity.this, errorInfo, 2);
                                }
                            });
                        } else {

                            CommonRequest.getSkuInfo(this, Scan.OnlyQuery, input, skuId, new CommonRequest.OnSkuLoadListener() {
                                @Override
                                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                                    if (ajaxInfo.IsSuccess) {
                                        SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                                        if (skuInfo == null)
                                            return;
                                        // With ONE_PACK, mixing is checked here before the item
                                        // reaches analysisSkuInfo. SKU ids are compared ignoring
                                        // case.
                                        if (JustSP.get().getBoolean("ONE_PACK", false)) {
                                            if (!isMixed && !StringUtil.isEmpty(lastSku)
                                                    && !skuInfo.SkuId.equalsIgnoreCase(lastSku)) {
                                                DialogJst.showError(mBaseActivity, "不允许混装", 2);
                                                skuEdit.setText("");
                                                return;
                                            }
                                        }
                                        mSkuInfo = skuInfo;
                                        checkSkuEnableAndParse();
                                    } else {
                                        setFocusAndSetTextNoDelay(skuEdit, "");
                                        subPackQtyText.setVisibility(View.GONE);
                                        subPackQtyText.setText("");
                                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                    }
                                }
                            });
                        }
                    }
                }

                // Runs for every code that passes checkSkuId, whichever lookup branch ran. It is
                // skipped only when the cached order items had no match.
                getSkuBinInfoJson(skuId);
            }
        }
    }

    /**
     * 是否开启采购单流程
     */
    private boolean isPurchaseOrderOn() {
        // Purchase-order flow switch, off by default.
        return JustSP.get().getBoolean("CHOOSE_PLUS_ORDER", false);
    }

    /**
     * 是否开启关联采购流程
     */
    private boolean isChoosePurchaseOn() {
        // Linked-purchase switch, off by default.
        return JustSP.get().getBoolean("CHOOSE_PURCHASE", false);
    }

    private void checkSkuEnableAndParse() {
        // "-1" marks a disabled SKU. Packing goes on only if the user confirms, and cancelling
        // clears the input.
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            skuEnableTip(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    analysisSkuInfo();
                }

                @Override
                public void onCancel() {
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }
            });
        } else {
            analysisSkuInfo();
        }
    }

    private void skuEnableTip(DialogJst.OnActionListener callback) {
        DialogJst.sendConfrimMessage(this, "商品禁用，确认要装箱吗？", new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    private void analysisSkuInfo() {
        // 如果有多个商品编码，进入列表选择
        if (null != mSkuInfo.skuCodeItems && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent it2 = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            it2.putExtras(bundle);
            it2.setClass(this, ErpSkuListActivity.class);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(it2, 105);
            setFocusAndSetTextNoDelay(skuEdit, "");
        } else {

            // Cleared here so that only the re-entry after a pick skips the list, and the next
            // scan asks again.
            isChooseSkuCode = false;

            // Mixing is refused once a different SKU has been packed. mSkuInfo is put back to
            // curSkuInfo so the product on screen still matches the last accepted one.
            if (!isMixed && !StringUtil.isEmpty(lastSku) && !mSkuInfo.SkuId.equalsIgnoreCase(lastSku)) {
                DialogJst.showError(mBaseActivity, "不允许混装", 2);
                setFocusAndSetTextNoDelay(skuEdit, "");
                mSkuInfo = curSkuInfo;
                return;
            }

            // In by-each mode, switching SKUs is blocked while qtyEdit still holds a count, unless
            // ONE_PACK is on.
            if (isByEach && (!lastSku.equalsIgnoreCase(mSkuInfo.SkuId))) {
                if (StringUtil.isNotEmpty(qtyEdit.getText().toString()) && !JustSP.get().getBoolean("ONE_PACK", false)) {
                    showToast("开启逐件扫描，请先操作完当前商品" + lastSku);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                    return;
                }
            }

            mProductView.setBatchEnableAndFormat(mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat, mSkuInfo.ExpirationDateFormat);//根据商品设置生产批号的可见性和日期控件的格式
            mProductViewDst.setBatchEnableAndFormat(mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat, mSkuInfo.ExpirationDateFormat);//根据商品设置生产批号的可见性和日期控件的格式

            mSkuInfo.skuSnsList.add(mSkuInfo.ScanSkuId);
            if (mSkuInfo.IsSkuSN) { // 扫到sku码是唯一码
                if (skuSnList.contains(mSkuInfo.ScanSkuId)) {
                    skuEdit.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                    DialogJst.showError(mBaseActivity, "唯一码[" + mSkuInfo.ScanSkuId + "]已扫描", 3);
                    return;
                } else {
                    skuSnList.add(mSkuInfo.ScanSkuId);
                    activeSkuSn = mSkuInfo.ScanSkuId;
                }

                // 混装时，不能混装唯一码或商品
                if (skuInfoList.isEmpty()) {
                    isSkuSN = true;
                } else if (!isSkuSN && isPL) {
                    showToast("唯一码与商品编码不能混装，请扫唯一码");
                    skuEdit.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                    return;
                }
            } else {
                // 扫到的是商品编码
                if (skuInfoList.isEmpty()) {
                    isSkuSN = false;
                } else if (isSkuSN && isPL) {
                    showToast("唯一码与商品编码不能混装，请扫商品编码");
                    skuEdit.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                    return;
                }
            }
            // 生产批号
            if (StringUtil.isNotEmpty(lastSku) && !isMixed && StringUtil.isNotEmpty(producedDate)
                    && isProducedBatchByDefaultPackOrAllowMultiple()) {// 有上次的sku和批号,没有开启混装条件
                mProductViewDst.initOpen();
                // Under this warehouse rule, the previous supplier is also prefilled and shown.
                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                    mEtGys.setText(supplierName);
                    mEtGys.setVisibility(View.VISIBLE);
                    setFocus(mEtGys, false);
                    mLayoutGysDst.setVisibility(View.VISIBLE);
                }
                mProductViewDst.setValue(batchId, producedDate, expirationDate);
                goQty();
            } else if (isProducedBatchByDefaultPackOrAllowMultiple() && mSkuInfo.IsEnableProductionBatch) {//开启多批次，没有上次的批号
                // Multi-batch is on but there is no earlier batch to reuse, so default batch info
                // is fetched instead of adding the item here.
                getDefaultPackItemsBatchInfo(new BatchIdInfoModel());
            } else {
                addSkuInfo();
                goQty();
            }
        }
    }


    private void addSkuInfo() {
        ErpToPackItem item = getErpToPackItem(mSkuInfo);
        if (mSkuInfo.IsSkuSN) {
            item.skuSn = Utility.formatSkuId(skuEdit);
        }
        // Newest first, so the last scan is at the top of the list.
        mSkuItems.add(0, item);// 最新加到列表
        skuAdapter.notifyDataSetChanged();
        // lastSku is what the mixing and by-each checks compare later scans against.
        lastSku = mSkuInfo.SkuId;
        activeSkuid = mSkuInfo.SkuId;
        curSkuInfo = mSkuInfo;//用来显示商品
        showSkuInfo(mSkuInfo);
    }

    /**
     * 跳转到数量里
     */
    private void goQty() {
        // Quantity embedded in the scanned code, if its scan rule carries one. It is used only
        // when greater than zero.
        BigDecimal qty = StringUtil.getBigDecimal(CommonRequest.skuScanInfoParse(mSkuInfo.ScanSkuId), "Qty");

        if (isByEach || mSkuInfo.IsSkuSN) {
            // Quantity per scan is the pack size when ProducedBatchSkuPack is on and SubPackQty is
            // above zero, otherwise 1. For example, SubPackQty 12 gives 12 per scan and the label
            // "X 12".
            curSkuInfo.Qty = DecimalUtil.toBigDecimal(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && (mSkuInfo.SubPackQty > 0) ? mSkuInfo.SubPackQty : 1);
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && (mSkuInfo.SubPackQty > 0)) {//带出箱规数
                // Shows the SKU id in the input so the pack-size label beside it has context.
                skuEdit.setText(mSkuInfo.SkuId);
                subPackQtyText.setVisibility(View.VISIBLE);
                String text = "X " + mSkuInfo.SubPackQty;
                subPackQtyText.setText(text);
            } else {
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
            }
            // In by-each mode qtyEdit counts scans, not units. Empty becomes "1" and "3" becomes
            // "4", even when each scan stands for SubPackQty units.
            if (isByEach) {
                if (StringUtil.isEmpty(qtyEdit.getText().toString())) {
                    qtyEdit.setText("1");
                } else {
                    BigDecimal tempText = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
                    qtyEdit.setText(DecimalUtil.getShowBigDecimal(DecimalUtil.add(tempText, 1)));
                }
                // Hint follows SKU_TOTAL_SKU_QTY, which decides which field Enter moves to.
                skuEdit.setHint(JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)?"按回车跳转到每箱数量输入框":"按回车跳转到箱数输入框");

                // Order matters: the scan is recorded before the quantity and batch fields are
                // reset and the input is cleared for the next scan.
                addScanItem();
                resetQtyAndProduct();
                setFocusAndSetTextNoDelay(skuEdit, "");


            } else {
                // A serial code outside by-each mode is always one unit and is committed at once.
                qtyEdit.setText("1");
                goodsQtyEnter();
            }
        } else {
            if (DecimalUtil.greaterThanZero(qty)) { // 扫描信息中带有数量
                curSkuInfo.Qty = qty;
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty));
                goodsQtyEnter();
            } else {
                // 如果二维码规则中不包含数量，手动输入数量
                if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {//焦点放在每箱数量
                    // No quantity was in the code. SKU_QTY_PACK_QTY sends focus to the per-box
                    // quantity, otherwise to the total quantity.
                    hideInputSoft(skuEdit);
                    setFocusAndSetTextNoDelay(mEtPackQty,"");
                } else {
                    hideInputSoft(skuEdit);
                    setFocusAndSetTextNoDelay(qtyEdit,"");
                }
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && (mSkuInfo.SubPackQty > 0)) {//带出箱规数
                    skuEdit.setText(mSkuInfo.SkuId);
                    subPackQtyText.setVisibility(View.VISIBLE);
                    String text = "X " + mSkuInfo.SubPackQty;
                    subPackQtyText.setText(text);
                } else {
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                }
            }
        }
    }


}
