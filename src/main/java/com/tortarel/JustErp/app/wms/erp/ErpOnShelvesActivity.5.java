package com.tortarel.JustErp.app.wms.erp;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.model.CheckPoId;
import com.tortarel.JustErp.app.wms.model.FastToBinRequest;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.app.wms.model.onshelves.PackInfoModel;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/***
 * 商品上架
 */
public class ErpOnShelvesActivity extends ErpBaseActivity {


    private EditText skuEdit;
    private EditText binEdit;
    private EditText qtyEdit;
    private EditText et_input_sn;
    private TextView multipleText;
    private String mType = "";
    private String mToBinType = "";
    private String mBinName = "";
    private String mPackId = "";
    private JSONArray mBinList = new JSONArray();
    private String mSkuId = "";
    private String mSkuSN = "";
    private String lastSkuid = "";
    private String lastBin = "";
    private String batchId = "";
    private String producedDate = "";
    private int step = 0;
    private ProductView mProductView;
    private View gysLayout;
    private EditText gysEdit;
    private int supplierId;
    private CheckPoId checkPoId;
    private TextView tv_batch_info;
    private String supplierName = "";
    private String uuid = UUID.randomUUID().toString();
    private Map<String, SkuInfoModel> mSkuInfoMap = new HashMap<>();
    private BinInfoModel mBinInfoModel;
    private String mSn = "";
    private boolean isPackToBin = false;
    private EditText backup_edit;
    private boolean isLockBin = false;
    private boolean isInit = false;
    private boolean isZu = false;
    private boolean isHaveBatch = false;

    /***
     * 上架保存方法
     *
     * @param qty 上架数量
     * @param type 触发保存的输入：1 商品，2 数量，3 仓位
     */
    private void save(int qty, final int type) {
        String url = "";
        String command = "";
        List<Object> dataList = new ArrayList<Object>();
        //箱规处理逻辑
        String multipleStr = this.multipleText.getText().toString();
        // The tag is unboxed to int, so it must always hold an Integer. Success and some failures
        // reset it to 0 rather than clearing it.
        int multiple = (int) this.multipleText.getTag();
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(multipleStr) && multiple > 0) {
            // Quantity is entered in cases and sent in units: 3 cases with a case size of 12
            // become 36. A tag of 0 or an empty label leaves qty as entered.
            qty = qty * multiple;
        }
        // In pack-to-bin mode the scanned bin name is sent in the SKU field.
        if (this.isPackToBin)
            this.mSkuId = this.mBinName;
        url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + this.mToBinType + "&type=" + (isInit ? "init" : "")
                + "&isCombine=" + isZu;
        FastToBinRequest fastToBinRequest = null;
        if (mType.equals("4")) {
            url = "/app/wms/ToPack/ToBin.aspx?isCombine=" + isZu;
            fastToBinRequest = new FastToBinRequest();
            if (this.checkPoId != null) {
                fastToBinRequest.PoId = this.checkPoId.getPo_id();
                fastToBinRequest.SupplierId = this.checkPoId.getSupplier_id();
            }
            // An explicitly chosen supplier overrides the one from the purchase order.
            if (supplierId > 0) {
                fastToBinRequest.SupplierId = supplierId;
            }
            fastToBinRequest.BinName = this.mBinName;
            fastToBinRequest.SkuId = this.mSkuId;
            // A serial scanned into the SN field takes precedence over the one from the SKU input.
            if (!StringUtil.isEmpty(this.mSn))
                fastToBinRequest.SkuSn = this.mSn;
            else
                fastToBinRequest.SkuSn = this.mSkuSN;

            fastToBinRequest.Qty = qty;
            fastToBinRequest.BAutoIn = false;
            fastToBinRequest.Remark = backup_edit.getText().toString();
            // Batch fields are attached only under either setting combination, and only while the
            // product view is GONE or VISIBLE, not INVISIBLE.
            if ((_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE)) || (!_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE))) {
                // Validation failures return before any request, so nothing is sent and the uuid
                // is unchanged.
                if (this.mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(this.batchId)) {
                    DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
                    return;
                } else if (this.mProductView.getVisibility() == View.VISIBLE && this.producedDate.length() == 0) {
                    DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                    return;
                }

                // When no bin is typed or the bin is locked, and the SKU matches the last
                // successful save, the previous batch is reused. It is sent as step 1 so it is not
                // asked for again.
                if ((StringUtil.isEmpty(binEdit.getText().toString()) || isLockBin) && this.lastSkuid.equalsIgnoreCase(this.mSkuId)) {
                    fastToBinRequest.BatchId = this.batchId;
                    fastToBinRequest.ProducedDate = getProductDate(this.mSkuId, this.producedDate);
                    fastToBinRequest.Step = 1;

                } else {
                    // A step of 1 means the user has just accepted or entered a batch for this
                    // SKU, so the batch is kept even though the SKU differs from the last saved
                    // one.
                    if (!this.lastSkuid.equalsIgnoreCase(this.mSkuId) && step == 0) {//如果前SKU和现在的SKU不一样,批次信息清空
                        this.batchId = "";
                        this.producedDate = "";
                    }
                    fastToBinRequest.BatchId = this.batchId;
                    fastToBinRequest.ProducedDate = getProductDate(this.mSkuId, this.producedDate);
                    fastToBinRequest.Step = step;
                }
            }
            dataList.add(JSON.toJSONString(fastToBinRequest));
            command = "FastToBin";
        } else if (mType.equals("14")) {
            int supplierId = 0;
            if (this.checkPoId != null) {
                supplierId = this.checkPoId.getSupplier_id();
            }
            if (this.supplierId > 0) {
                supplierId = this.supplierId;
            }
            // mBinInfoModel must be set before a type "14" save, because it is dereferenced here
            // without a check.
            if (mBinInfoModel.bin_type != null && mBinInfoModel.bin_type.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch) {
                if (this.mProductView.getVisibility() == View.VISIBLE && this.producedDate.length() == 0) {
                    DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                    return;
                }
                SkuInfoModel skuInfoModel = this.mSkuInfoMap.get(this.mSkuId + this.mBinName);
                // Merging into an existing entry needs no batch prompt; the qty and serial are
                // added to it.
                if (skuInfoModel != null && this.mBinName.equals(skuInfoModel.bin)) {
                    skuInfoModel.Qty += qty;
                    if (!StringUtil.isEmpty(this.mSkuSN))
                        skuInfoModel.SnList.add(this.mSkuSN);
                    this.reSetPage(false);
                } else {
                    // Only the first pack item with a matching SKU is considered, and the method
                    // returns after it whichever path is taken.
                    for (PackInfoModel pack : this.mBinInfoModel.Packs) {
                        for (SkuInfoModel sku : pack.items) {
                            if (sku.sku_id.equalsIgnoreCase(this.mSkuId)) {
                                // If the pack has no date and the batch panel is open, the entered
                                // batch is recorded. If the panel is closed, it is opened and the
                                // quantity is not recorded, so the save has to be repeated after
                                // filling it in.
                                if (StringUtil.isEmpty(pack.produce_date)) {
                                    if (this.mProductView.getVisibility() == View.VISIBLE) {
                                        SkuInfoModel skuInfoM = new SkuInfoModel();
                                        skuInfoM.SkuId = sku.sku_id;
                                        skuInfoM.BatchId = this.batchId;
                                        skuInfoM.ProducedDate = this.producedDate;
                                        skuInfoM.SupplierId = supplierId;
                                        skuInfoM.Qty = qty;
                                        skuInfoM.bin = this.mBinName;
                                        if (!StringUtil.isEmpty(this.mSkuSN))
                                            skuInfoM.SnList.add(this.mSkuSN);
                                        this.mSkuInfoMap.put(this.mSkuId + this.mBinName, skuInfoM);

                                        this.reSetPage(false);
                                    } else {
                                        this.mProductView.initOpen();
                                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                            this.gysEdit.setText("");
                                            this.gysLayout.setVisibility(View.VISIBLE);
                                        }
                                        this.mProductView.setIsChoose(true);
                                        setFocus(this.gysEdit, true);

                                    }
                                } else {
                                    // qty is reassigned by the case-size step above, so it is not
                                    // effectively final and cannot be captured by the handler;
                                    // this copy can.
                                    int finalQty = qty;
                                    // Accepting copies the pack's batch, date and supplier into
                                    // the entry. Declining only refreshes the page, so the
                                    // quantity is dropped.
                                    DialogJst.sendConfrimMessage(this, "已有生产日期：" + pack.produce_date + "，是否采用此日期?", new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            SkuInfoModel skuInfoM = new SkuInfoModel();
                                            skuInfoM.SkuId = sku.sku_id;
                                            skuInfoM.BatchId = pack.batch_id;
                                            skuInfoM.ProducedDate = pack.produce_date;
                                            skuInfoM.SupplierId = pack.supplier_id;
                                            skuInfoM.Qty = finalQty;
                                            skuInfoM.bin = ErpOnShelvesActivity.this.mBinName;
                                            if (!StringUtil.isEmpty(ErpOnShelvesActivity.this.mSkuSN))
                                                skuInfoM.SnList.add(ErpOnShelvesActivity.this.mSkuSN);
                                            ErpOnShelvesActivity.this.mSkuInfoMap.put(ErpOnShelvesActivity.this.mSkuId + ErpOnShelvesActivity.this.mBinName, skuInfoM);

                                            ErpOnShelvesActivity.this.reSetPage(false);
                                        }
                                    }, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);

                                            ErpOnShelvesActivity.this.reSetPage(false);

                                        }
                                    });
                                }
                                return;
                            }
                        }
                    }
                    // The SKU is in no pack of this bin. The same rule applies as above: record
                    // with the entered batch if the panel is open, otherwise open it and record
                    // nothing.
                    if (this.mProductView.getVisibility() == View.VISIBLE) {
                        SkuInfoModel skuInfoM = new SkuInfoModel();
                        skuInfoM.SkuId = this.mSkuId;
                        skuInfoM.BatchId = this.batchId;
                        skuInfoM.ProducedDate = this.getProductDate(this.mSkuId, this.producedDate);
                        skuInfoM.SupplierId = supplierId;
                        skuInfoM.Qty = qty;
                        skuInfoM.bin = this.mBinName;
                        if (!StringUtil.isEmpty(this.mSkuSN))
                            skuInfoM.SnList.add(this.mSkuSN);
                        this.mSkuInfoMap.put(this.mSkuId + this.mBinName, skuInfoM);

                        this.reSetPage(false);
                    } else {
                        this.mProductView.initOpen();
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            this.gysEdit.setText("");
                            this.gysLayout.setVisibility(View.VISIBLE);
                        }
                        this.mProductView.setIsChoose(true);
                        setFocus(this.mProductView.getBatchIdEditer(), true);

                    }
                }
            } else {
                // Without pack batch rules, quantities and serial numbers simply accumulate per
                // SKU and bin, with no batch check.
                SkuInfoModel skuInfoM = this.mSkuInfoMap.get(this.mSkuId + this.mBinName);
                if (skuInfoM == null) {
                    skuInfoM = new SkuInfoModel();
                    skuInfoM.SkuId = this.mSkuId;
                    skuInfoM.bin = this.mBinName;
                    this.mSkuInfoMap.put(this.mSkuId + this.mBinName, skuInfoM);

                }
                if (!StringUtil.isEmpty(this.mSkuSN))
                    skuInfoM.SnList.add(this.mSkuSN);
                skuInfoM.Qty += qty;
                this.reSetPage(false);
            }
            return;
        } else if (mType.equals("3")) {
            // Only the bin and serial number are sent; qty is not part of this request.
            dataList.add(this.mBinName);
            dataList.add(this.mSkuSN);
            command = "NumSkuToBin";
        } else if (mType.equals("2")) {
            if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(this.batchId)) {
                DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
                return;
            } else if (mProductView.getVisibility() == View.VISIBLE && this.producedDate.length() == 0) {
                DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                return;
            }

            JSONObject data = new JSONObject();
            data.put("bin", this.mBinName);
            data.put("fromPackId", this.mPackId);
            data.put("skuId", this.mSkuId);
            data.put("skuSn", this.mSkuSN);
            data.put("qty", qty);
            data.put("isLoadBinItem", true);
            data.put("isLoadSkuInfo", false);
            data.put("batchId", this.batchId);
            data.put("producedDate", this.getProductDate(this.mSkuId, this.producedDate));//生产日期
            data.put("step", step);
            data.put("supplierId", this.supplierId);
            data.put("remark", this.backup_edit.getText().toString());
            if ((_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE)) || (!_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE))) {
                // The hasProduce flag carries the supplier id, which is 0 if none was chosen.
                data.put("hasProduce", this.supplierId);
            }
            dataList.add(data.toJSONString());
            // The payload is the same as in the default branch; only the command differs.
            command = "SkuShelve";
        } else {
            if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(this.batchId)) {
                DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
                return;
            } else if (mProductView.getVisibility() == View.VISIBLE && this.producedDate.length() == 0) {
                DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                return;
            }

            JSONObject data = new JSONObject();
            data.put("bin", this.mBinName);
            data.put("fromPackId", this.mPackId);
            data.put("skuId", this.mSkuId);
            data.put("skuSn", this.mSkuSN);
            data.put("qty", qty);
            data.put("isLoadBinItem", true);
            data.put("isLoadSkuInfo", false);
            data.put("batchId", this.batchId);
            data.put("producedDate", this.getProductDate(this.mSkuId, this.producedDate));//生产日期
            data.put("step", step);
            data.put("supplierId", this.supplierId);
            data.put("remark", this.backup_edit.getText().toString());
            if ((_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE)) || (!_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE))) {
                data.put("hasProduce", this.supplierId);
            }
            dataList.add(data.toJSONString());
            command = "ToBinJSON";
        }

        // The same uuid header goes with every request until a save succeeds. It is regenerated
        // only at the end of a fully processed success, so a failure, a missing sku_items or a
        // thrown exception leaves it unchanged for the next attempt.
        HashMap<String, String> heads = new HashMap<>();
        heads.put("uuid", uuid);
        JustRequestUtil.post(this, url, command, dataList, heads, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject skuBins, String msg) {
                // Every success starts from step 0. Only the batch-prompt branches below set it
                // back to 1, so the next save carries the chosen batch.
                step = 0;
                String productDate = "";
                String batchInfo = "";
                // A Code key means the server wants batch information before it will shelve. Code
                // "2" asks the user first; any other code opens the batch input at once. Nothing
                // is shelved in either case.
                if (skuBins.containsKey("Code")) {
                    if (skuBins.getString("Code").equalsIgnoreCase("2")) {
                        DialogJst.sendConfrimMessage(ErpOnShelvesActivity.this, "当前仓位商品没有批次信息，是否输入批次信息?", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                gysLayout.setVisibility(View.GONE);
                                mProductView.initIncountOpen();
                                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    gysEdit.setText("");
                                    gysLayout.setVisibility(View.VISIBLE);
                                }
                                mProductView.setIsChoose(true);
                                setFocus(mProductView.getBatchIdEditer(), true);
                                isHaveBatch = false;
                                step = 1;
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });
                    } else {
                        gysLayout.setVisibility(View.GONE);
                        mProductView.initIncountOpen();
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            gysEdit.setText("");
                            gysLayout.setVisibility(View.VISIBLE);
                        }
                        mProductView.setIsChoose(true);
                        setFocus(mProductView.getBatchIdEditer(), true);
                        isHaveBatch = false;
                        step = 1;
                    }
                    return;
                } else if (skuBins.containsKey("Date")) {
                    batchInfo = "已有";
                    if (!StringUtil.isEmpty(skuBins.getString("BatchId"))) {
                        batchInfo += "生产批次号：" + skuBins.getString("BatchId") + ", ";
                    }
                    if (!StringUtil.isEmpty(skuBins.getString("Date"))) {
                        // Only the part before the first space is kept, which drops any time
                        // portion. With ENDDATE_PRODUCTDATE on, the date is converted by
                        // getEndDate and shown as an end date instead.
                        if (skuBins.getString("Date").contains(" ")) {
                            if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
                                productDate = getEndDate(mSkuId, skuBins.getString("Date").substring(0, skuBins.getString("Date").indexOf(" ")));
                                batchInfo += "截止日期：" + productDate + ", ";
                            } else {
                                productDate = skuBins.getString("Date").substring(0, skuBins.getString("Date").indexOf(" "));
                                batchInfo += "生产日期：" + productDate + ", ";
                            }
                        } else {
                            if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
                                productDate = getEndDate(mSkuId, skuBins.getString("Date"));
                                batchInfo += "截止日期：" + productDate + ", ";
                            } else {
                                productDate = skuBins.getString("Date");
                                batchInfo += "生产日期：" + productDate + ", ";
                            }
                        }
                    }
                    if (!StringUtil.isEmpty(skuBins.getString("SupplierName")) && _WMSSetting.ProducedBatchWarehouseRules == 2) {
                        batchInfo += "供应商名称：" + skuBins.getString("SupplierName") + ", ";
                    }
                    batchInfo += "是否采用此生产批次?";
                    final String finalProductDate = productDate;
                    DialogJst.sendConfrimMessage(ErpOnShelvesActivity.this, batchInfo, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Both branches assign the same value. If Date is absent or empty,
                            // producedDate keeps its current value.
                            if (skuBins.containsKey("Date") && !StringUtil.isEmpty(skuBins.getString("Date")) && skuBins.getString("Date").contains(" ")) {
                                producedDate = finalProductDate;
                            } else if (skuBins.containsKey("Date") && !StringUtil.isEmpty(skuBins.getString("Date"))) {
                                producedDate = finalProductDate;
                            }
                            if (_WMSSetting.ProducedBatchWarehouseRules == 2 && skuBins.containsKey("SupplierId")) {
                                supplierId = skuBins.getInteger("SupplierId");
                                supplierName = skuBins.getString("SupplierName");
                            }
                            if (skuBins.containsKey("BatchId") && !StringUtil.isEmpty(skuBins.getString("BatchId"))) {
                                batchId = skuBins.getString("BatchId");
                            }
                            isHaveBatch = false;
                            step = 1;//按确认键
                            toBin();

                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            setFocus(binEdit);
                        }
                    });
                    return;
                }
                mProductView.setVisibility(View.GONE);
                gysLayout.setVisibility(View.GONE);
                mProductView.reset(false);
                // With a locked bin the batch survives the save, so the next item on that bin can
                // reuse it through the lastSkuid check above.
                if (!isLockBin) {
                    batchId = "";
                    producedDate = "";
                }
                isHaveBatch = false;//是否有批次信息都清空
                if (!StringUtil.isEmpty(batchId)) {
                    tv_batch_info.setText(String.format("批次号: %s  生产日期: %s  供应商: %s", batchId, producedDate, supplierName));
                } else {
                    tv_batch_info.setText("");
                }
                // Reset so the next quantity is not multiplied by this item's case size.
                ErpOnShelvesActivity.this.multipleText.setTag(0);
                ErpOnShelvesActivity.this.multipleText.setText("");
                // These values feed the reuse check on the next save.
                lastSkuid = mSkuId;
                lastBin = mBinName;
                try {
                    // Returning here skips the focus change and keeps the uuid.
                    if (!skuBins.containsKey("sku_items")) {
                        DialogJst.showError(mBaseActivity, "操作提示:返回数据异常！", 3);
                        return;
                    }
                    JSONArray array = skuBins.getJSONArray("sku_items");
                    int i, j, qty;
                    JSONObject object = new JSONObject();
                    String binName;
                    for (i = 0; i < array.size(); i++) {
                        object = array.getJSONObject(i);
                        binName = object.getString("bin");
                        qty = object.getIntValue("qty");
                        object = null;
                        // Every list entry with the returned bin name gets the new qty, which
                        // replaces the old value rather than adding to it. An entry "A" with 5 and
                        // a returned "A" with 8 ends at 8. Bins not yet listed are appended.
                        for (j = 0; j < mBinList.size(); j++) {
                            JSONObject item = mBinList.getJSONObject(j);
                            if (item == null)
                                continue;
                            if (StringUtil.getString(item, "bin", "").equals(binName)) {
                                item.put("qty", qty);
                                object = item;
                            }
                        }
                        // 仓位不在列表中时新增
                        if (object == null) {
                            object = new JSONObject();
                            object.put("bin", binName);
                            object.put("qty", qty);
                            mBinList.add(object);
                        }
                    }
                    showBinList();
                    playEnd();
                    Toast.makeText(ErpOnShelvesActivity.this, "商品上架成功！", Toast.LENGTH_SHORT).show();
                    et_input_sn.setText("");
                    mSn = "";
                    // Focus moves according to the input that triggered the save: 1 goes back to
                    // SKU; 2 goes to bin if one is typed, otherwise to quantity; 3 goes to bin.
                    if (type == 1) {
                        setNextFocus("txtSkuId");
                    } else if (type == 2) {
                        if (!StringUtil.isEmpty(binEdit.getText().toString())) {
                            setNextFocus("txtBin");
                        } else {
                            setNextFocus("txtQty");
                        }
                    } else if (type == 3) {
                        setNextFocus("txtBin");
                    }
                    uuid = UUID.randomUUID().toString();
                } catch (Exception e) {
                    MyLog.e("error", e);

                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                // The case size is kept when the bin triggered the save or the bin is locked, so
                // the retry uses the same multiple.
                if (type != 3 && !isLockBin) {
                    ErpOnShelvesActivity.this.multipleText.setTag(0);
                    ErpOnShelvesActivity.this.multipleText.setText("");
                }
                // Only the field that triggered the save is cleared; with a locked bin, the SKU is
                // cleared instead of the bin.
                if (type == 1) {
                    skuEdit.setText("");
                    setFocus(skuEdit);
                } else if (type == 2) {
                    qtyEdit.setText("");
                    setFocus(qtyEdit);
                } else if (type == 3) {
                    if (!isLockBin) {
                        binEdit.setText("");
                        setFocus(binEdit);
                    } else {
                        skuEdit.setText("");
                        setFocus(skuEdit);
                    }
                }
            }
        });
    }

}
