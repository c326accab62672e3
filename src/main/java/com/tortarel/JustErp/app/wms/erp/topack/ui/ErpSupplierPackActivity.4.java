package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ErpSupplierPackActivity extends ErpBaseActivity implements
        ErpSupplierPackView {

    private EditText skuEdit, qtyEdit, packCountEdit, binEdit, mEtPackQty, mEtPackSkuQty, mEtGys;

    private RelativeLayout gysLayout, mLayoutGysDst;

    private ProductView mProductView, mProductViewDst;

    private String activeSkuSn = null, activeSkuid = null;

    private TextView packStockView, subPackQtyText;

    private BigDecimal packQty = BigDecimal.ZERO, scanQty = BigDecimal.ZERO, mBatchPackQty = BigDecimal.ZERO;

    private ErpToPackSkuAdapter skuAdapter;

    private final List<ErpToPackItem> mSkuItems = new ArrayList<>();

    private final ArrayList<SkuInfo> skuInfoList = new ArrayList<>();

    private int supplierId;

    private String lastSku = "";

    private long _QcId = 0l;
    private BigDecimal sub_qty = BigDecimal.ZERO;

    private String batchId = "", producedDate = "", expirationDate = "";

    private boolean isNegative;

    private boolean isInit = false, isPL = false, isQC = false, isMixed = false, isChooseBatch = false;

    private void goodsQtyEnter() {
        String sQty = qtyEdit.getText().toString().trim();
        if (StringUtil.isQtyIncludeMinus(sQty) == false) {
            showToast("请输入正确的数量！");
            qtyEdit.setText("");
            return;
        }

        BigDecimal mQty = DecimalUtil.toBigDecimal(sQty);
        // The sub-package label reads "X <factor>". For label "X 12" and input 3, mQty becomes 36.
        // Every later check runs on this converted quantity.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            mQty = DecimalUtil.multiply(mQty, subPackQtyText.getText().toString().replace("X ", ""));
            // sub_qty keeps the converted quantity for the isPL branch below. submit() resets it
            // to zero.
            sub_qty = mQty;
        }
        // With isNegative set, both sign checks are skipped and any value passing the format check
        // goes through.
        if (!isNegative) {
            // A negative entry may only take back what is already packed. With packQty 5, an entry
            // of -6 gives -1 and is rejected.
            if (DecimalUtil.smallerThanZero(DecimalUtil.add(mQty, packQty))) {
                showToast("当前可操作数量不足！");
                qtyEdit.setText("");
                return;
            }
            // 判断是负数
            if (DecimalUtil.smallerThanZero(mQty) && !isInit) {
                showToast("入库数量必须大于0");
                qtyEdit.setText("");
                return;
            }
        }

        /** 判断商品是否启用生产批次 **/
        if (mProductViewDst.isEnableProductionBatch()) {
            //默认装箱和允许多批次时，装箱的数量不能大于批次数量
            if (isProducedBatchByDefaultPackOrAllowMultiple()) {
                // The entry may not exceed the batch quantity held in mBatchPackQty. isInit lifts
                // this limit.
                if (DecimalUtil.greaterThan(mQty, mBatchPackQty) && !isInit) {
                    qtyEdit.setText("");
                    showToast("装箱数量必须小于暂存位商品批次数量");
                    return;
                }
            }

        }
        // The cap applies after conversion, so a small entry times a large factor can still be
        // refused.
        if (DecimalUtil.greaterThan(mQty, StringUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            qtyEdit.setText("");
            return;
        }
        if (isPL) {
            // 有子包装数量时取换算后的数量
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                curSkuInfo.Qty = sub_qty;
            } else {
                curSkuInfo.Qty = DecimalUtil.toBigDecimal(sQty);
            }
            addSkuToList(curSkuInfo);

            // Here isProducedBatchByDefaultPackOrAllowMultiple() is false, so the supplier row
            // shows only under warehouse rule 2. The sku and quantity fields are kept while focus
            // moves to the batch id.
            if (_WMSSetting.EnableProducedBatch && mProductView.isEnableProductionBatch()
                    && !isProducedBatchByDefaultPackOrAllowMultiple()) {// 启用生产批次且不按默认装箱/多批次处理
                setFocus(qtyEdit, false);
                setFocus(skuEdit, false);
                gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules != 2 ||
                        isProducedBatchByDefaultPackOrAllowMultiple() ? View.GONE : View.VISIBLE);
                setFocus(mProductView.getBatchIdEditer(), true);
            } else {
                skuEdit.setText("");
                qtyEdit.setText("");
                mProductViewDst.reset();
                mProductViewDst.setVisibility(View.GONE);
                mLayoutGysDst.setVisibility(View.GONE);
                mEtGys.setText("");
                setFocus(qtyEdit, false);
                setFocus(skuEdit, true);
            }

            updateScanitemInfo();
        } else {
            // Precedence is ONE_PACK, then SKU_TOTAL_SKU_QTY, then SKU_TOTAL_PACK_QTY. With none
            // set, focus is left where it is.
            boolean isAddScnaitem = JustSP.get().getBoolean("ONE_PACK", false);
            if (isAddScnaitem) {
                // 直接加到装箱明细中
                addScanItem();

                resetQtyAndProduct();
                mProductViewDst.reset();
                mProductViewDst.setVisibility(View.GONE);
                mLayoutGysDst.setVisibility(View.GONE);
                mEtGys.setText("");
                setFocusAndSetTextNoDelay(skuEdit, "");
            } else {
                boolean isMultiScan = JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false);
                if (isMultiScan) {
                    setFocusAndSetTextNoDelay(mEtPackSkuQty, "");
                } else {
                    boolean packByQty = JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false);
                    if (packByQty) {
                        setFocusAndSetTextNoDelay(mEtPackQty, "");
                    }
                }
            }

        }
    }

    /**
     * Adds the entered quantity to the pack, merging it into a matching row of mSkuItems or
     * appending a new row, then clears the inputs for the next scan.
     */
    private void submit() {
        sub_qty = BigDecimal.ZERO;
        boolean found = false;  // 标记是否已找到相同项

        BigDecimal qQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            qQty = DecimalUtil.multiply(qQty, subPackQtyText.getText().toString().replace("X ", ""));
        }
        // packQty and scanQty grow by the converted quantity, not the typed one.
        packQty = DecimalUtil.add(packQty, qQty);
        scanQty = DecimalUtil.add(scanQty, qQty);
        packStockView.setText(DecimalUtil.getShowBigDecimal(packQty));
        ErpToPackItem item = new ErpToPackItem();
        // Only the first matching row is updated, because every merge breaks out of the loop.
        for (ErpToPackItem mSkuItem : mSkuItems) {
            // 根据货位批次规则过滤--允许在相同货位存储多个生产日期的商品
            if (isAllowMultipleBatchByBinAndEnable()) {
                // && binds tighter than ||, so when the list holds exactly one row with an empty
                // batch, that row is merged whatever its sku, batch or produced date.
                if (mSkuItems.size() == 1 && StringUtil.isEmpty(mSkuItem.batchId)
                        || (activeSkuid.equals(mSkuItem.skuId) && TextUtils.equals(mSkuItem.batchId, batchId) && TextUtils.equals(mSkuItem.producedDate, producedDate))) {
                    found = true;  // 标记为已找到相同项
                    mSkuItem.skuCount = DecimalUtil.add(mSkuItem.skuCount, qQty);
                    mSkuItem.skuSn = activeSkuSn;
                    mSkuItem.batchId = batchId;
                    mSkuItem.producedDate = producedDate;
                    mSkuItem.expirationDate = expirationDate;
                    mSkuItem.supplierId = supplierId;
                    skuAdapter.notifyDataSetChanged();
                    break;
                }
            } else if (isProducedBatchByDefaultPackOrAllowMultiple() && mProductViewDst.isEnableProductionBatch()) {
                // 启用了默认装箱规则或多批次，并且商品启用了生产批次
                if (mSkuItems.size() == 1 || (activeSkuid.equals(mSkuItem.skuId) && TextUtils.equals(mSkuItem.batchId, batchId) && TextUtils.equals(mSkuItem.producedDate, producedDate))) {
                    found = true;  // 标记为已找到相同项
                    /**如果之前输入的批次为空，则更新一下批次**/
                    if (StringUtil.isEmpty(mSkuItem.batchId)) {
                        mSkuItem.skuCount = DecimalUtil.add(mSkuItem.skuCount, qQty);
                        mSkuItem.skuSn = activeSkuSn;
                        mSkuItem.batchId = batchId;
                        mSkuItem.producedDate = producedDate;
                        mSkuItem.expirationDate = expirationDate;
                        mSkuItem.supplierId = supplierId;
                        skuAdapter.notifyDataSetChanged();
                        break;
                    } else {
                        mSkuItem.skuCount = DecimalUtil.add(mSkuItem.skuCount, qQty);
                        mSkuItem.skuSn = activeSkuSn;
                        skuAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                //不同批次下，如果以前有扫描过这个商品，则后生成另一个记录
                else if (activeSkuid.equals(mSkuItem.skuId)) {
                    item.skuColor = mSkuItem.skuColor;
                    item.skuName = mSkuItem.skuName;
                    item.skuPicture = mSkuItem.skuPicture;
                    item.skuStyle = mSkuItem.skuStyle;
                    item.skuStandardNum = mSkuItem.skuStandardNum;
                    skuAdapter.notifyDataSetChanged();
                }
            } else {
                if (activeSkuid.equals(mSkuItem.skuId)) {
                    found = true;  // 标记为已找到相同项
                    mSkuItem.skuCount = DecimalUtil.add(mSkuItem.skuCount, qQty);
                    mSkuItem.skuSn = activeSkuSn;
                    mSkuItem.appendSkusn(activeSkuSn);
                    skuAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // The new row takes its id and count from the input fields and its name, color, style and
        // bin from mSkuInfo.
        if (!found) {
            item.skuId = skuEdit.getText().toString().trim();
            item.skuSn = activeSkuSn;
            item.skuCount = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
            item.batchId = batchId;
            item.producedDate = producedDate;
            item.expirationDate = expirationDate;
            item.supplierId = supplierId;
            item.skuName = mSkuInfo.Name;
            item.skuColor = mSkuInfo.PropertiesValue;
            item.skuStyle = mSkuInfo.IId;
            item.bin = mSkuInfo.bin;
            mSkuItems.add(item);

            skuAdapter.notifyDataSetChanged();
        }

        //还原成默认状态 供应商和供应商编辑框影藏
        mProductViewDst.reset();
        mProductViewDst.setVisibility(View.GONE);
        mLayoutGysDst.setVisibility(View.GONE);
        mEtGys.setText("");

        qtyEdit.setText("");
        skuEdit.setText("");
        setFocus(skuEdit);
        // Clearing the label turns off sub-package conversion for the next entry until it is
        // filled again.
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
    }

    /**
     * 供应商
     */
    private String supplierName = "";

    /*
     * 获取json数据
     */
    private String getArgjson() {
        // Builds the submit body. Lines come from skuInfoList, not from the displayed mSkuItems.
        JSONObject jo_arg = new JSONObject();

        jo_arg.put("fromPackId", "");

        jo_arg.put("packQty", packCountEdit.getText().toString());

        JSONArray ja_skuList = new JSONArray();
        for (int i = 0; i < skuInfoList.size(); i++) {
            SkuInfo mItem = this.skuInfoList.get(i);
            JSONObject jo_skuobj = new JSONObject();
            jo_skuobj.put("skuId", mItem.SkuId);
            jo_skuobj.put("qty", mItem.Qty);

            JSONArray ja_skuSns = new JSONArray();
            ja_skuSns.addAll(mItem.skuSnsList);
            jo_skuobj.put("skuSns", ja_skuSns);

            ja_skuList.add(jo_skuobj);
        }

        jo_arg.put("skuList", ja_skuList);
        // Batch, produced date and expiration date are sent only when batchId is non-empty.
        if (StringUtil.isNotEmpty(batchId)) {
            jo_arg.put("batchId", batchId);
            //判断是否开启生产批次，未开启且未选择批次时，生产日期默认为当前日期
            if (!_WMSSetting.EnableProducedBatch) {
                // With production batches off and no batch chosen, the current time is sent as
                // produced date.
                String mProducedDate = this.isChooseBatch ? producedDate : getNowTime();
                jo_arg.put("producedDate", mProducedDate);
            } else {
                // With production batches on, the stored producedDate is sent whether or not a
                // batch was chosen.
                String mProducedDate = this.isChooseBatch ? producedDate : producedDate;
                jo_arg.put("producedDate", mProducedDate);
            }
            //开启有效期提交
            if (JustSP.get().getBoolean("key_expiration_date", false)
                    || this.isChooseBatch) {
                jo_arg.put("expirationDate", expirationDate);
            }

        }
        jo_arg.put("supplierId", supplierId);
        // qcId is 0 unless the pack comes from QC.
        jo_arg.put("qcId", isQC ? _QcId : 0L);
        return jo_arg.toJSONString();
    }

    private SkuInfo curSkuInfo = null;
    private JSONObject mSkuBinInfo = new JSONObject();


    /**
     * Asks the server whether the scanned code can be packed from the entered bin. The argument
     * order bin, scanned code, sku id is positional.
     */
    private void goodsIdEnterByBin(final SkuInfo skuInfo, final String scanSkuId) {

        List<Object> argList = new ArrayList<Object>();
        argList.add(StringUtil.formatInput(binEdit.getText().toString()));
        argList.add(scanSkuId);
        argList.add(skuInfo.SkuId);
        CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBinSku",
                argList, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        Bundle bundle = msg.getData();
                        boolean isSuccess = bundle.getBoolean("IsSuccess");
                        if (!isSuccess) {
                            DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                            return;
                        }

                        String result = bundle.getString("returnValue");
                        // An empty reply ends the scan with no message. A reply starting with "E"
                        // is an error text.
                        if (StringUtil.isEmpty(result)) return;

                        if (result.startsWith("E")) {
                            DialogJst.showError(mBaseActivity, result, 3);
                        } else {
                            // 解析该货位上的商品信息
                            mSkuBinInfo = JSONObject.parseObject(result);
                            // The scanned code is kept as the serial number only for
                            // serial-tracked SKUs.
                            if (skuInfo.IsSkuSN) {
                                mSkuBinInfo.put("skuSn", scanSkuId);
                            }
                            mSkuBinInfo.put("IsSkuSN", skuInfo.IsSkuSN);
                            // Without mixing, a bin SKU other than the last one is refused. The
                            // sku field is cleared and lastSku stays unchanged.
                            if (!isMixed && !StringUtil.isEmpty(lastSku)
                                    && !mSkuBinInfo.getString("SkuId").equalsIgnoreCase(lastSku)) {
                                DialogJst.showError(mBaseActivity, "不允许混装", 2);

                                skuEdit.setText("");
                                return;
                            }

                            // lastSku comes from mSkuInfo, not from the bin reply.
                            lastSku = mSkuInfo.SkuId;

                            // An existing batch is reused first. Otherwise the bin's multi-batch
                            // rule loads batch info. Only then is the SKU added directly.
                            if (StringUtil.isNotEmpty(lastSku) && !isMixed && StringUtil.isNotEmpty(batchId)) {//存在生产批次
                                mProductViewDst.initOpen();
                                // 开启占用展现供应商
                                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    mEtGys.setText(supplierName);
                                    mEtGys.setVisibility(View.VISIBLE);
                                    setFocus(mEtGys, false);
                                    mLayoutGysDst.setVisibility(View.VISIBLE);
                                }
                                mProductViewDst.setValue(batchId, producedDate, expirationDate);
                                goQty();
                            } else if (isAllowMultipleBatchByBin() && StringUtil.getBooleanValue(mSkuBinInfo, "IsEnableProductionBatch", false)) {
                                BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
                                getDefaultPackItemsBatchInfo(mBatchModel);
                            } else {
                                addSkuInfo();
                                goQty();
                            }
                        }

                    }
                });
    }

}
