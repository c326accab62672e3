package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.incount.model.LackNumModel;
import com.tortarel.JustErp.app.wms.erp.incount.model.LackSkuInfo;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseInReqBean;
import com.tortarel.JustErp.app.wms.erp.incount.ui.dialog.LackOrderTipDialog;
import com.tortarel.JustErp.app.wms.model.InCountModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Purchase receiving screen. Scanned rows in mScanItems are turned into an InCount submission,
 * which may first be checked against purchase-order quantities. It can also print SKU labels and
 * submit lack-order confirmations.
 */
public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener {

    private JSONArray mScanItems = new JSONArray();

    private final List<String> mLockWhIdList = new ArrayList<>();
    private String mPackId = "";

    private long mQcId = 0;// 质检单id
    private int mSupplierId = 0;// 供应商id
    private String overMsgStr = "";
    private List<SkuItem> mMenuList = new ArrayList<>();
    private EditText deliverynoEdit, backup_edit;// 供货单号、备注
    private String mPOId;
    private ProductViewV2 mProductView;
    private Spinner mSpinnerWhName;
    private String mWhId = "";
    private final HashMap<String, LackNumModel> mLackOrderCache = new HashMap<>();
    private boolean isInputLock = false, isInputWarehouse = false, isInByPO = false, isMo = false, isBio = false, isLid = false,isDynamicBin;
    private boolean isByIId;
    private EditText gycEdit;
    private TextView mTvByIId, mTvBySku;
    private EditText mEtDynamicBin;

    /**
     * Keeps exactly one of the two mode tabs selected, following isByIId.
     */
    private void initByStatus() {
        if (isByIId) {
            mTvByIId.setSelected(true);
            mTvBySku.setSelected(false);
        } else {
            mTvByIId.setSelected(false);
            mTvBySku.setSelected(true);
        }
    }

    /**
     * Print type "2" uses the server-side template route; any other value, including unset, uses
     * the older purchase print string route.
     */
    public void printSkuInfo() {
        if (TextUtils.equals("2", JustSP.get().getPrintType())) {
            printSkuInfoByNewBth();
        } else {
            printSkuInfoByOldBtn();
        }
    }

    public void printSkuInfoByNewBth() {
        String templateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("商品条码"));
        String brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"));
        String modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("商品条码"));
        JSONObject jsonObject = new JSONObject();
        // All three template settings stored under the "商品条码" label are required. If any is empty,
        // nothing is sent and the print settings screen is opened instead.
        if (!StringUtil.isEmpty(templateId) && !StringUtil.isEmpty(brandId) && !StringUtil.isEmpty(modelId)) {
            jsonObject.put("ptId", StringUtil.toInt(templateId));
            jsonObject.put("factoryId", StringUtil.toInt(brandId));
            jsonObject.put("deviceId", modelId);
            jsonObject.put("copies", "1");
            jsonObject.put("stype", "商品条码");
            String key_in_count_print_num = JustSP.get().getString("key_in_count_print_num");
            JSONArray items = new JSONArray();
            for (SkuItem skuItem : mMenuList) {
                JSONObject item = new JSONObject();
                item.put("sku_id", skuItem.skuId);
                item.put("skuId", skuItem.skuId);
                item.put("name", skuItem.name);
                item.put("spec", skuItem.properties);
                // A saved print count that parses as an int overrides each SKU's own quantity. For
                // example, a saved "3" prints 3 labels per SKU even if 10 were scanned; otherwise
                // the scanned qty is used.
                item.put("qty", StringUtil.isInt(key_in_count_print_num) ? key_in_count_print_num : DecimalUtil.getShowBigDecimal(skuItem.qty));
                item.put("i_id", skuItem.iId);

                // The supplier name is printed only while the supplier field is shown to the user.
                if (gycEdit.getVisibility() == View.VISIBLE)
                    item.put("supplier_name", gycEdit.getText().toString());
                item.put("i_id",skuItem.iId);
                items.add(item);
            }
            jsonObject.put("skuIds", items);
            List<Object> list = new LinkedList<>();
            list.add(jsonObject.toJSONString());
            JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true", "GetPdaPrintCmd", list, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(Object obj, String message) {
                    // A null or blank result means there are no commands, so the server message is
                    // shown instead of printing.
                    if (obj != null && !StringUtil.isEmpty(obj.toString())) {
                        JSONArray jsonArray = JSON.parseArray(obj.toString());
                        ArrayList<String> list1 = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String cmd = json.getString("PrintCmd");
                            boolean isB64 = StringUtil.getBooleanValue(json, "IsBase64Data");
                            // Each command is decoded only when the server flags it as Base64;
                            // other commands are passed to the printer as they are.
                            if (isB64) {
                                cmd = StringUtil.decodeBase64(cmd);
                            }
                            list1.add(cmd);
                        }
                        print(list1);
                    } else {
                        showToast(message);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    DialogJst.showError(ErpInCountActivity.this, message, 3);
                }
            });
        } else {
            ToastUtil.getInstance().showToast("请配置打印信息");
            RouterUtil.gotoPrintSetting(this);
        }
    }

    public void printSkuInfoByOldBtn() {
        JSONObject jObj_print = new JSONObject();
        // Zero ids are sent for both fields because these labels are not tied to a purchase order
        // or company record.
        jObj_print.put("po_id", "0");
        jObj_print.put("co_id", "0");
        // 每个单据的商品
        JSONArray items = new JSONArray();
        for (SkuItem skuItem : mMenuList) {
            JSONObject jObj_print_item = new JSONObject();
            jObj_print_item.put("sku_id", skuItem.skuId);
            jObj_print_item.put("name", skuItem.name);
            jObj_print_item.put("spec", skuItem.properties);
            String key_in_count_print_num = JustSP.get().getString("key_in_count_print_num");
            jObj_print_item.put("qty", StringUtil.isInt(key_in_count_print_num) ? key_in_count_print_num : DecimalUtil.getShowBigDecimal(skuItem.qty));

            if (gycEdit.getVisibility() == View.VISIBLE)
                jObj_print_item.put("supplier_name", gycEdit.getText().toString());
            jObj_print_item.put("i_id", skuItem.iId);
            items.add(jObj_print_item);
        }
        jObj_print.put("JsonData", items);
        List<Object> list = new LinkedList<>();
        list.add(jObj_print.toJSONString());
        JustRequestUtil.post(this, "/mobile/service/scm/purchase.aspx", "GetPrintString", list, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject obj, String message) {
                try {
                    JSONArray array = obj.getJSONArray("data");
                    // A response without "data" prints nothing and shows no message. Parse errors
                    // are only logged.
                    if (array != null) {
                        ArrayList<String> cmdList = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            cmdList.add(array.getString(i));
                        }
                        print(cmdList);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.showError(ErpInCountActivity.this, message, 3);
            }

        });
    }

    // 提交
    private void doSubmitBtn() {
        // Rows with zero qty are dropped. If every row is zero, the same "nothing scanned" toast
        // is shown as for an empty list.
        try {
            // Cleared on each submit so that text from an earlier attempt is not carried over.
            overMsgStr = "";
            if (mScanItems.size() < 1) {
                showToast("当前没有扫描商品");
                return;
            }

            JSONArray items = new JSONArray();
            JSONArray items_product = new JSONArray();
            JSONObject skusnList = new JSONObject();
            JSONArray packSnItems = new JSONArray();

            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject item = new JSONObject();
                JSONObject product_item = new JSONObject();
                JSONArray snList = new JSONArray();
                JSONObject skuItem = mScanItems.getJSONObject(i);

                JSONArray onceSkus = skuItem.getJSONArray("OnceSkus");
                String sku_id = StringUtil.getString(skuItem, "sku_id", "");
                String batchId = StringUtil.getString(skuItem, "batchId", "");
                String scannedPrd = StringUtil.getString(skuItem, "producedDate", "");
                String expirationDate = StringUtil.getString(skuItem, "expirationDate", "");
                String property = StringUtil.getString(skuItem, "property", "");
                String price = StringUtil.getString(skuItem, "price", "");
                String bindSkuBin = StringUtil.getString(skuItem, "bindSkuBin", "");
                BigDecimal qty = StringUtil.getBigDecimal(skuItem, "qty");

                // Both objects carry the same fields. "items" goes to the CheckPurchaseIn
                // pre-check, while "items_product" also carries PropertiesValue and goes into the
                // InCount model.
                if (!DecimalUtil.equalToZero(qty)) {
                    item.put("SkuId", sku_id);
                    item.put("Price", price);
                    item.put("BindSkuBin", bindSkuBin);
                    item.put("Qty", qty);
                    item.put("BatchId", batchId);
                    item.put("ProducedDate", scannedPrd);
                    if (!StringUtil.isEmpty(expirationDate))
                        item.put("ExpirationDate", expirationDate);
                    item.put("OnceSkus", onceSkus);

                    product_item.put("SkuId", sku_id);
                    product_item.put("Price", price);
                    product_item.put("BindSkuBin", bindSkuBin);
                    product_item.put("Qty", qty);
                    product_item.put("BatchId", batchId);
                    product_item.put("ProducedDate", scannedPrd);
                    if (!StringUtil.isEmpty(expirationDate))
                        product_item.put("ExpirationDate", expirationDate);
                    product_item.put("OnceSkus", onceSkus);
                    product_item.put("PropertiesValue", property);

                    // "sn" holds this row's sku_sns serials followed by its snCode serials.
                    // skusnList maps every serial to its SKU, and a serial seen twice keeps the
                    // SKU of the last row that had it.
                    if (skuItem.containsKey("sku_sns") && skuItem.getJSONArray("sku_sns").size() > 0) {
                        snList = skuItem.getJSONArray("sku_sns");
                        for (int j = 0; j < snList.size(); j++) {
                            skusnList.put(snList.getString(j), sku_id);
                        }
                    }

                    // Pack serial objects from all rows are flattened into one list for the whole
                    // submission.
                    if (skuItem.containsKey("pack_sns") && skuItem.getJSONArray("pack_sns").size() > 0) {
                        for (int k = 0; k < skuItem.getJSONArray("pack_sns").size(); k++) {
                            JSONObject packItem = skuItem.getJSONArray("pack_sns").getJSONObject(k);
                            packSnItems.add(packItem);
                        }
                    }

                    if (skuItem.containsKey("snCode") && skuItem.getJSONArray("snCode").size() > 0) {
                        JSONArray snCodes = skuItem.getJSONArray("snCode");
                        for (int s = 0; s < snCodes.size(); s++) {
                            String snCode = snCodes.getString(s);
                            snList.add(snCode);
                            skusnList.put(snCode, sku_id);
                        }
                    }

                    product_item.put("sn", snList);
                    item.put("sn", snList);
                    items.add(item);
                    items_product.add(product_item);
                }
            }

            // Re-checked because every scanned row may have had zero qty.
            if (items.size() < 1) {
                showToast("当前没有扫描商品");
                return;
            }
            // The pack quantity is fixed at 1 for the InCount model.
            saveData(deliverynoEdit.getText().toString(), backup_edit.getText().toString(), 1, skusnList, items, items_product, packSnItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveData(String DeliveryNo, String Remark, int PackQty, JSONObject SkuSns, JSONArray items, JSONArray items_product, JSONArray packSnItems) {
        List<Object> paramsList = new ArrayList<>();
        int selectedItemPosition = mSpinnerWhName.getSelectedItemPosition();
        // Position 0 of the warehouse spinner counts as "nothing chosen" when a locked virtual
        // warehouse is required.
        if (selectedItemPosition == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }

        InCountModel inCountModel = new InCountModel();
        // The source id goes into bioId, lid or poId depending on the mode. In plain purchase mode
        // inType is left unset.
        if (isBio) {
            inCountModel.bioId = mPOId;
            inCountModel.inType = "bio";
        } else if (isMo) {
            inCountModel.inType = "mo";
            inCountModel.poId = mPOId;
        } else if (isLid) {
            inCountModel.inType = "lid";
            inCountModel.lid = mPOId;
        } else {
            inCountModel.poId = mPOId;
        }
        inCountModel.batchId = mProductView.getBatchId();
        inCountModel.supplierId = mSupplierId;
        inCountModel.packId = mPackId;
        inCountModel.producedDate = mProductView.getProducedDate();
        if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
            inCountModel.expirationDate = mProductView.getExpirationDate();
        }
        inCountModel.items = items_product;
        inCountModel.packSnItems = packSnItems;
        inCountModel.packQty = PackQty;
        inCountModel.inByPack = false;
        inCountModel.qcId = mQcId;
        inCountModel.inId = "0";
        inCountModel.deliveryNo = DeliveryNo;
        inCountModel.remark = Remark;
        // A custom label is sent only for automatic purchase receiving that is not tied to a
        // chosen PO. The "match all purchase orders" label sends nothing, so every order can be
        // matched.
        if (WmsConfig.getInstance().getConfig().PurchaseAutoIn && !isInByPO) {
            if (StringUtil.isNotEmpty(JustSP.get().getString("key_incount_custom_label")) && !StringUtil.equalsIgnoreCase("匹配所有采购单", JustSP.get().getString("key_incount_custom_label"))) {
                inCountModel.MatchLabelGroup = JustSP.get().getString("key_incount_custom_label");
            }
        }
        //锁定仓id
        if (isInputLock && mLockWhIdList.size() > 0) {
            // This relies on mLockWhIdList being in the same order as the spinner entries, so the
            // spinner position indexes the right id.
            inCountModel.LockWhId = mLockWhIdList.get(selectedItemPosition);
        }
        //入库仓id
        if (!"".equalsIgnoreCase(mWhId) && isInputWarehouse) {
            inCountModel.whId = mWhId;
        }
        if (isDynamicBin)
            inCountModel.mobileBin = mEtDynamicBin.getText().toString().trim();
        paramsList.add(JSONObject.toJSONString(inCountModel));

        PurchaseInReqBean purchaseInReqBean = new PurchaseInReqBean();
        // For bio mode the source id goes into BioId and PoId is sent as "0". Every other mode
        // sends it as PoId.
        if (isBio) {
            purchaseInReqBean.BioId = mPOId;
            purchaseInReqBean.PoId = "0";
        } else
            purchaseInReqBean.PoId = mPOId;

        purchaseInReqBean.IsBulkPack = false;
        // The pre-check always uses PackQty 0 and no bulk pack, unlike the model's packQty of 1.
        purchaseInReqBean.PackQty = 0;
        purchaseInReqBean.InType = inCountModel.inType;
        // An empty serial map is left out rather than sent as "{}".
        if (!SkuSns.isEmpty())//筛去空值
            purchaseInReqBean.SkuSns = SkuSns.toJSONString();
        purchaseInReqBean.Items = items.toJSONString();
        purchaseInReqBean.SupplierId = mSupplierId;


        // Receiving a lid against a PO skips the CheckPurchaseIn over-quantity check and submits
        // at once.
        if (isInByPO && isLid) {//直接调入库接口，不做前置查询
            InCount(paramsList, items_product);
        } else {
            calculatePurchaseIn(purchaseInReqBean, paramsList, items_product);
        }
    }


    //开启自动匹配缺货订单时，按扫描数量提交可配齐的缺货订单
    private void enterForceCheckOrderProcess() {
        // Lack-order matching is skipped entirely when produced batches are enabled and the local
        // "isProduct_1" flag is "true".
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch && JustSP.get().getString("isProduct_1").equalsIgnoreCase("true")) {
            return;
        }
        if (WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder) {
            boolean key = JustSP.get().getBoolean("incount_match_lack_order", false);
            if (key) {
                // The map is keyed by sku_id, so when several scanned rows share a SKU only the
                // last row's target is kept.
                Map<String, LackSkuInfo> map = new HashMap<>();
                for (int i = 0; i < mScanItems.size(); i++) {
                    JSONObject jsonObject = mScanItems.getJSONObject(i);
                    LackSkuInfo info = new LackSkuInfo();
                    info.skuId = StringUtil.getString(jsonObject, "sku_id");
                    info.qty = StringUtil.getBigDecimal(jsonObject, "qty");
                    info.lackOrder = StringUtil.getIntValue(jsonObject, "lackOrder");
                    info.multiLackOrder = StringUtil.getIntValue(jsonObject, "multiOrderQty");
                    info.color = StringUtil.getString(jsonObject, "property");
                    if (info.lackOrder > 0) {
                        // The target is the lack count capped by what is left after multi-item
                        // orders. For example, lackOrder 5, qty 8 and multiOrderQty 4 give min(5,
                        // 4) = 4. With qty 3 the result is -1, and the SKU is skipped.
                        info.target = DecimalUtil.toBigDecimal(info.lackOrder).min(DecimalUtil.subtract(info.qty, info.multiLackOrder));
                        if (DecimalUtil.greaterThanZero(info.target))
                            map.put(info.skuId, info);
                    }
                }
                forceCheckOrder(map);
            }
        }
    }

    /**
     * Sends sku_id→target counts for confirmation. An empty map sends nothing.
     */
    private void forceCheckOrder(final Map<String, LackSkuInfo> commitMap) {
        if (commitMap == null || commitMap.isEmpty()) return;
        List<Object> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        String method = "OutOrderConfirms";
        for (Map.Entry<String, LackSkuInfo> entry : commitMap.entrySet()) {
            map.put(entry.getKey(), entry.getValue().target);
        }
        if (map.isEmpty()) return;

        // The V2 method wraps the counts with the chosen express code. It is used only when
        // express selection is allowed and a code is saved.
        if (WmsConfig.getInstance().getConfig().PdaAllowSetExpress) {
            if (StringUtil.isNotEmpty(JustSP.get().getString("incount_express_code"))) {
                JSONObject object = new JSONObject();
                object.put("LcId", JustSP.get().getString("incount_express_code"));
                object.put("Data", map);
                method = "OutOrderConfirmsV2";
                list.add(object.toJSONString());
            } else {
                list.add(JSONObject.toJSONString(map));
            }
        } else {
            list.add(JSONObject.toJSONString(map));
        }

        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx?isAllowReturnValue=true", method, list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj, String message) {
                try {
                    // The cached lack counts are cleared on both success and failure, so later
                    // lookups start fresh.
                    if (mLackOrderCache != null)
                        mLackOrderCache.clear();
                    if (obj != null && !StringUtil.isEmpty(obj.toString())) {
                        Map<String,LackSkuInfo> sourceMap = new HashMap<>();
                        //返回的是要处理未配齐的单
                        Set<Map.Entry<String, Object>> entrySet = obj.entrySet();
                        for (Map.Entry<String, Object> entry : entrySet) {
                            String skuId = entry.getKey();
                            // Each returned value is read as an int count of orders still not
                            // filled. A non-integer value throws, and the catch below then only
                            // logs it, so no tips are shown.
                            int value = (int) entry.getValue();
                            LackSkuInfo info = commitMap.get(skuId);
                            // Returned SKUs that were not submitted are ignored. Matched entries
                            // have their target overwritten in place with the unfilled count.
                            if (info != null) {
                                info.target = DecimalUtil.toBigDecimal(value);
                                sourceMap.put(skuId, info);
                            }
                        }
                        showForceTips(sourceMap);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (mLackOrderCache != null)
                    mLackOrderCache.clear();
                String msg = message;
                // The generic "try again later" wording is replaced with a message saying that
                // single-item orders may not be approved.
                if (msg.contains("请稍候再试")) {
                    msg = msg.replace("请稍候再试", "不允许审核单件订单，请稍后再试。");
                }
                // Retry resends the same commitMap, including any targets already overwritten by
                // an earlier successful response.
                DialogJst.sendConfrimMessage(ErpInCountActivity.this, msg, "重试", () -> forceCheckOrder(commitMap));
            }
        });
    }

    /**
     * An empty map means every order was filled, so no dialog is shown.
     */
    private void showForceTips(Map<String, LackSkuInfo> map) {
        if (map.isEmpty()) return;
        LackOrderTipDialog dialog = new LackOrderTipDialog(this, new ArrayList<>(map.values()));
        dialog.show();
    }

    /**
     * Runs the over-quantity pre-check before InCount is called.
     */
    private void calculatePurchaseIn(PurchaseInReqBean purchaseInReqBean, final List<Object> paramsList, final JSONArray items_product) {
        List<Object> params = new ArrayList<>();
        params.add(JSON.toJSONString(purchaseInReqBean));
        JustRequestUtil.post(ErpInCountActivity.this, "/app/wms/InCount/InCount.aspx",
                "CheckPurchaseIn", params, new RequestCallBack<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject obj, String message) {
                        JSONArray array = obj.getJSONArray("notinsku");
                        // A response without "notinsku" is treated as passing and submits at once.
                        if (array == null) {
                            InCount(paramsList, items_product);
                            return;
                        }
                        // Lists every SKU over its PO quantity and asks before receiving it
                        // anyway.
                        if (array.size() > 0) {
                            StringBuilder msg = new StringBuilder();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                msg.append("【").append(json.getString("sku_id")).append("】").append("已超采购单数量")
                                        .append(json.getBigDecimal("qty")).append("\n");
                            }
                            msg.append("是否允许入库？");
                            DialogJst.sendConfrimMessage(ErpInCountActivity.this, msg.toString(), new DialogJst.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    InCount(paramsList, items_product);
                                }

                                // Declining leaves the scan list as it is and submits nothing.
                                @Override
                                public void onCancel() {
                                }
                            });
                        } else {
                            // An empty list means nothing exceeds the PO, so the submission goes
                            // ahead without asking.
                            InCount(paramsList, items_product);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        DialogJst.showError(ErpInCountActivity.this, message, 4);
                    }

                });
    }
}
