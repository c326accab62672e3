package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.os.Handler;
import android.os.Message;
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
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseInReqBean;
import com.tortarel.JustErp.app.wms.model.InCountModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen for receiving scanned goods into packs (boxes). A save can create one or several packs,
 * then prints box marks and can move on to shelving.
 */
public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {

    private Spinner mSpinnerWhName;
    private TextView msgTxt;
    private EditText mEtPrint;
    private EditText mEtDynamicBin;

    private String mPOId;
    private String mPackId = "";
    /**
     * Filled from the "packIds" field of the save reply. In multi-pack mode printBoxMark splits it
     * on commas, so "A,B" gives two print requests.
     */
    private String mPackIds = "";      //多箱处理 多个箱号用逗号分隔


    private ProductViewV2 mProductView;
    private JSONArray mScanItems = new JSONArray();
    private List<String> mLockWhIdList = new ArrayList<>();
    /**
     * Receipt id sent with the next save. saveData reuses it only while the supplier matches the
     * one of the last successful save.
     */
    private String mInId = "0";
    private int mLastSupplierId = 0;
    private EditText packQtyEdit;
    private EditText deliverynoEdit;
    private EditText backup_edit;
    private long mQcId = 0;
    private int mSupplierId = 0;   //采购单的供应商
    private String overMsgStr = "";  //是否超过采购数量的提示
    private String mWhId = "";    //指定仓库id
    private boolean isInByPO = false;   //入库是定义是否是匹配的采购单入库
    private boolean isAllowMix = false;
    private boolean isInByMuch = false;   //是否多箱入库
    private boolean isInOnShelves = false;   //入库后是否上架
    private boolean isInPrintPackList = false; //打印包装列表
    private boolean isBio = false;
    private boolean isMo = false;
    private boolean isLid = false;
    private boolean isOuterPoId = false;
    private boolean isInputLock = false;
    private boolean isInputWarehouse = false;
    private boolean isDynamicBin = false;
    private boolean isScanPrint = true;


    /**
     * 提交扫描的商品
     */
    private void doSubmitBtn() {
        try {
            overMsgStr = "";
            // An empty box count means 1 box. "3" gives 3 boxes, and "2.5" or "abc" stops the
            // submit with a toast.
            String qty = packQtyEdit.getText().toString();
            int qty_i = 1;
            if (!StringUtil.isEmpty(qty)) {
                if (StringUtil.isInteger(qty)) {
                    qty_i = StringUtil.toInt(qty);
                } else {
                    showToast("箱数请输入数量");
                    return;
                }
            }

            if (mScanItems.size() < 1) {
                showToast("当前没有扫描商品");
                return;
            }

            JSONArray items_purchase = new JSONArray();
            JSONArray items_product = new JSONArray();
            JSONObject snskusList = new JSONObject();

            // Builds two parallel arrays from the same scan rows: one for the over-purchase check
            // and one for the actual save. They hold the same SkuId, Price, Qty, BatchId, dates,
            // OnceSkus and sn list.
            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject item_purchse = new JSONObject();
                JSONObject item_product = new JSONObject();
                JSONArray snList = new JSONArray();
                JSONObject itemObj = mScanItems.getJSONObject(i);
                JSONArray oneceSkus = itemObj.getJSONArray("OnceSkus");
                String skuId = StringUtil.getString(itemObj, "sku_id", "");
                String batchId = StringUtil.getString(itemObj, "batchId", "");
                String produceDate = StringUtil.getString(itemObj, "producedDate", "");
                String endDate = StringUtil.getString(itemObj, "expirationDate", "");
                String propertyValue = StringUtil.getString(itemObj, "property", "");
                String price = StringUtil.getString(itemObj, "price", "");
                BigDecimal qty_bd = StringUtil.getBigDecimal(itemObj, "qty");
                // Rows with zero quantity are left out of both arrays. If every row is zero, the
                // check below stops the submit.
                if (DecimalUtil.equalToZero(qty_bd)) {
                    continue; //数量为0的商品跳过
                }
                item_purchse.put("SkuId", skuId);
                item_purchse.put("Price", price);
                item_purchse.put("Qty", qty_bd);
                item_purchse.put("BatchId", batchId);
                item_purchse.put("ProducedDate", produceDate);
                // ExpirationDate is only sent when it is present, never as an empty string.
                if (!StringUtil.isEmpty(endDate))
                    item_purchse.put("ExpirationDate", endDate);
                item_purchse.put("OnceSkus", oneceSkus);
                item_product.put("SkuId", skuId);
                item_product.put("Price", price);
                item_product.put("Qty", qty_bd);
                item_product.put("BatchId", batchId);
                item_product.put("ProducedDate", produceDate);

                if (!StringUtil.isEmpty(endDate))
                    item_product.put("ExpirationDate", endDate);

                item_product.put("OnceSkus", oneceSkus);
                item_product.put("PropertiesValue", propertyValue);

                /*判断是否含有sn信息*/
                if (itemObj.containsKey("sku_sns")) {
                    if (itemObj.getJSONArray("sku_sns").size() > 0) {
                        JSONArray snSkuIds = itemObj.getJSONArray("sku_sns");
                        snList = snSkuIds;
                        for (int j = 0; j < snSkuIds.size(); j++) {
                            // Maps each SN to its sku id. If the same SN appears under two rows,
                            // the later row's sku wins.
                            snskusList.put(snSkuIds.getString(j), skuId);
                        }
                    }
                }
                /*扫描的SN码*/
                if (itemObj.containsKey("snCode")) {
                    if (itemObj.getJSONArray("snCode").size() > 0) {
                        JSONArray sns = itemObj.getJSONArray("snCode");
                        for (int j = 0; j < sns.size(); j++) {
                            String sn = sns.getString(j);
                            snList.add(sn);
                            snskusList.put(sn, skuId);
                        }
                    }
                }


                item_product.put("sn", snList);
                item_purchse.put("sn", snList);

                items_purchase.add(item_purchse);
                items_product.add(item_product);
            }
            // Needed in addition to the earlier size check, because skipped zero-quantity rows can
            // leave nothing to submit.
            if (items_purchase.size() < 1) {
                showToast("当前没有扫描商品");
                return;
            }

            String delivery_no = deliverynoEdit.getText().toString();
            String remark = backup_edit.getText().toString();

            saveData(delivery_no, remark, qty_i, snskusList, items_purchase, items_product);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 保存数据
     */
    private void saveData(String delivery_no, String remark, int qty, JSONObject snskusList, JSONArray items_purchase, JSONArray items_product) {
        // With a purchase id and more than one box, the bulk check must pass before anything is
        // built or sent.
        if (StringUtil.isNotEmpty(mPOId) && qty > 1) {  //批量入库
            if (!checkInEnabledByMuch(qty)) {
                return;
            }
        }
        List<Object> paramList_product = new ArrayList<>();
        int whPos = mSpinnerWhName.getSelectedItemPosition();
        // Position 0 of the warehouse spinner means no selection, so a virtual warehouse must be
        // picked when lock input is on.
        if (whPos == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }
        InCountModel inCountModel = new InCountModel();
        // The flags are checked in this order, so bio wins over mo and mo wins over lid. In the
        // last two branches inType stays unset.
        if (isBio) {
            inCountModel.bioId = mPOId;
            inCountModel.inType = "bio";
        } else if (isMo) {
            inCountModel.inType = "mo";
            inCountModel.poId = mPOId;
        } else if (isLid) {
            inCountModel.inType = "lid";
            inCountModel.lid = mPOId;
        } else if (isOuterPoId) {
            inCountModel.poId = mPOId;
        } else {
            inCountModel.poId = mPOId;
        }
        // Batch id and produced date come from the first submitted row only. The product view is
        // used only when there are no rows.
        inCountModel.batchId = items_product.size() > 0 ? items_product.getJSONObject(0).getString("BatchId") : mProductView.getBatchId();
        inCountModel.supplierId = mSupplierId;
        inCountModel.packId = mPackId;
        inCountModel.producedDate = items_product.size() > 0 ? items_product.getJSONObject(0).getString("ProducedDate") : mProductView.getProducedDate();
        if (!StringUtil.isEmpty(mProductView.getExpirationDate()))
            inCountModel.expirationDate = mProductView.getExpirationDate();
        inCountModel.items = items_product;
        inCountModel.packQty = qty;  //箱数
        inCountModel.inByPack = true;
        inCountModel.qcId = mQcId;
        // The mixed-pack check is sent as the inverse of the allow-mix switch.
        inCountModel.IsCheckMixPack = !isAllowMix;
        // Reuse the previous receipt only when both supplier ids are positive and equal. Otherwise
        // start a new one ("0") and forget the old id.
        if (mLastSupplierId > 0 && mSupplierId > 0 && mLastSupplierId == mSupplierId) {
            inCountModel.inId = mInId;
        } else {
            inCountModel.inId = "0";
            mInId = "0";
        }
        inCountModel.deliveryNo = delivery_no;
        inCountModel.remark = remark;
        if (isInputLock && mLockWhIdList.size() > 0) {
            // Assumes the lock warehouse list lines up with the spinner positions.
            inCountModel.LockWhId = mLockWhIdList.get(whPos);
        }
        if (!"".equalsIgnoreCase(mWhId) && isInputWarehouse) {  //指定了仓库

            inCountModel.whId = mWhId;
        }
        //动态仓位
        if (isDynamicBin) {
            String bin = mEtDynamicBin.getText().toString().trim();
            inCountModel.mobileBin = bin;


        }

        paramList_product.add(JSONObject.toJSONString(inCountModel));

        PurchaseInReqBean purchaseInReqBean = new PurchaseInReqBean();
        if (isBio) {
            purchaseInReqBean.BioId = mPOId;
            // For bio saves the purchase id is sent as "0" and the id goes in BioId.
            purchaseInReqBean.PoId = "0";
        } else
            purchaseInReqBean.PoId = mPOId;
        // More than one box marks the request as a bulk pack. For example, 3 boxes gives
        // IsBulkPack true and PackQty 3.
        purchaseInReqBean.IsBulkPack = qty > 1;
        purchaseInReqBean.PackQty = qty;
        purchaseInReqBean.InType = inCountModel.inType;
        // SkuSns is only sent when at least one SN was collected.
        if (!snskusList.isEmpty()) {
            purchaseInReqBean.SkuSns = snskusList.toJSONString();
        }
        purchaseInReqBean.Items = items_purchase.toJSONString();
        purchaseInReqBean.SupplierId = mSupplierId;

        // A lid save that is matched to a document skips the purchase quantity check and saves at
        // once.
        if (isInByPO && isLid) {//匹配单据的lid入库不检查采购数量
            InCount(paramList_product, items_product);
        } else {
            calculatePurchaseIn(purchaseInReqBean, paramList_product, items_product);
        }
    }

    /**
     * 检查是否超过采购数量
     */
    private void calculatePurchaseIn(PurchaseInReqBean purchaseInReqBean, final List<Object> paramList_product, final JSONArray items_product) {
        List<Object> paramList_purchase = new ArrayList<>();
        paramList_purchase.add(JSON.toJSONString(purchaseInReqBean));
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "CheckPurchaseIn", paramList_purchase, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                JSONArray unSkus = result.getJSONArray("notinsku");

                // No "notinsku" list, or an empty one, means nothing is over the purchase
                // quantity, so the save goes ahead directly.
                if (unSkus == null) {
                    InCount(paramList_product, items_product);
                    return;
                }
                if (unSkus != null && unSkus.size() > 0) {
                    String tip = "";
                    for (int i = 0; i < unSkus.size(); i++) {
                        JSONObject skuObj = unSkus.getJSONObject(i);

                        tip += "【" + skuObj.getString("sku_id") + "】已超采购单数量" + skuObj.getBigDecimal("qty") + "\n";
                    }
                    tip += "是否允许入库？";
                    // Lists every sku over its purchase quantity. The save only runs if the user
                    // confirms, and cancelling sends nothing.
                    DialogJst.sendConfrimMessage(ErpInCountToPackActivity.this, tip, new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            InCount(paramList_product, items_product);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    InCount(paramList_product, items_product);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(ErpInCountToPackActivity.this, msg, 4);
            }
        });
    }

    /**
     * 入库
     *
     * @param paramList_product
     */
    private void InCount(List<Object> paramList_product, final JSONArray items_product) {
        post("/app/wms/InCount/InCount.aspx", "InCount", paramList_product, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                // On a failed save only the error is shown. Pack id, receipt id and last supplier
                // stay as they were.
                if (!ajaxInfo.IsSuccess) {

                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    return true;
                }
                try {
                    JSONObject result = (JSONObject) ajaxInfo.Obj;
                    if (result == null)
                        return true;

                    // These ids drive the next save (receipt reuse) and the printing below.
                    mPackId = StringUtil.getString(result, "pack_id");
                    mInId = StringUtil.getString(result, "ioId");
                    // Recorded only after a successful save, so the next save for the same
                    // supplier reuses mInId.
                    mLastSupplierId = mSupplierId;
                    JSONObject snList2 = result.getJSONObject("snskus_echo");
                    result.getString("echoSnAllowIn");

                    JSONArray overDepotLocations = result.getJSONArray("overInSkus");
                    if (overDepotLocations.size() > 0) {
                        StringBuffer overLocationMsgStr = new StringBuffer();
                        for (int i = 0; i < overDepotLocations.size(); i++) {
                            JSONObject skuObject = overDepotLocations.getJSONObject(i);
                            overLocationMsgStr.append("商品["
                                    + skuObject.getString("sku_id") + "]的入库数超过采购数["
                                    + DecimalUtil.multiply(-1, skuObject.getBigDecimal("qty"))
                                    + "]个");
                        }
                        DialogJst.showError(mBaseActivity, overLocationMsgStr, 2);
                    }
                    mPackIds = result.getString("packIds");
                    // Printing is tried only when a printer is configured. The data is already
                    // saved either way.
                    if(!checkPrintSetting()){
                        showToast("打印箱唛需要先设置打印机！");
                    }else{
                        printBoxMark(); //打印箱唛

                        if (isInPrintPackList) {
                            printItemInfo(mPackIds);
                        }
                    }

                    if (!isInOnShelves) {
                        if (!StringUtil.isEmpty(mPackId))
                            playEnd(msgTxt, "保存成功，箱号为：" + mPackId);
                        else
                            playEnd(msgTxt, "保存成功");
                    } else {
                        // Shelving only starts when the reply echoes no SN entries.
                        if (snList2.isEmpty())
                            goOnShelves(items_product);
                    }


                    if (_WMSSetting.OverInSetting.equals("not_allow") && !overMsgStr.equals("")) {  //单据超过采购单数量
                        DialogJst.sendConfrimMessage(mBaseActivity, overMsgStr, new DialogJst.OnActionListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        });
                    }
                    // With scan printing on, the form is kept and focus moves to the print field.
                    // Otherwise the form is reset with the new pack id.
                    if(isScanPrint){
                        setFocus(mEtPrint);
                    }else{
                        reset(mPackId, false); //扫码打印时不重置
                    }

                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
                return true;
            }
        }));
    }

    /**
     * 检查打印设置
     */
    private boolean checkPrintSetting() {

        // With Bluetooth printing turned on, a printer MAC must be stored. Without Bluetooth,
        // PrinterSetting must hold a "PACK" entry.
        if (!StringUtil.isEmpty(mBaseActivity.mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT"))) {
            if (StringUtil.isEmpty(mBaseActivity.mSp.getString("BLUETH_PRINTER_MAC_ADDRESS"))) {
                DialogJst.sendConfrimMessage(mBaseActivity, "未指定蓝牙打印机，是否现在指定打印机？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        RouterUtil.gotoBthPrinterSet(ErpInCountToPackActivity.this);
                    }
                });

                // Returns false even when the user chooses to go and set a printer. The dialog
                // only opens the settings screen.
                return false;
            } else {

                return true;
            }
        } else {
            String printerSetting = AppConfig.getMapVal("PrinterSetting");
            JSONObject objPrinter = JSONObject.parseObject(printerSetting);
            if (objPrinter == null || objPrinter.size() <= 0) {
                showSetPrint();
                return false;
            } else {
                try {
                    String printerName = "PACK";
                    if (!objPrinter.containsKey(printerName)) {
                        showSetPrint();
                        return false;
                    }
                } catch (
                        Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * 打印箱唛
     */
    private void printBoxMark() {
        // Print type "2" uses the template path, which needs the template, brand and model ids
        // stored under the box-mark key. Any other type uses the older path.
        if (TextUtils.equals("2", JustSP.get().getPrintType())) {
            String templateVal = JustSP.get().getString(QrSettingBean.getKeyTemplateId("箱唛"));
            String factoryId = JustSP.get().getString(QrSettingBean.getKeyBrandId("箱唛"));
            String deviceId = JustSP.get().getString(QrSettingBean.getKeyModelId("箱唛"));
            if (StringUtil.isEmpty(templateVal) || StringUtil.isEmpty(factoryId) || StringUtil.isEmpty(deviceId)) {
                ToastUtil.getInstance().showToast("请配置打印信息");
                RouterUtil.gotoPrintSetting(this);
                return;
            }
            String[] packs = {mPackId};
            // In multi-pack mode one print request is sent per pack id. Otherwise only the current
            // pack is printed.
            if (isInByMuch && mPackIds.length() > 0) {
                packs = mPackIds.split(",");
            }
            // Shared by all request callbacks, and it collects the commands from every reply.
            final ArrayList<Object> items = new ArrayList<>();
            String copiesNum = JustSP.get().getString("key_in_count_topack_print_num");

            for (int i = 0; i < packs.length; i++) {
                List<Object> param = new LinkedList<>();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ptId", StringUtil.toInt(templateVal));
                jsonObject.put("factoryId", StringUtil.toInt(factoryId));
                jsonObject.put("deviceId", deviceId);
                // Uses the stored copy count when it is an integer, otherwise 1 copy.
                jsonObject.put("copies", StringUtil.isInt(copiesNum) ? copiesNum : 1);
                jsonObject.put("stype", "箱唛");
                jsonObject.put("packId", packs[i]);
                param.add(jsonObject.toJSONString());
                int finalI = i;
                int len = packs.length;
                JustRequestUtil.postNoCheck(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true", "GetPdaPrintCmd", param, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        if (result == null || StringUtil.isEmpty(result.toString())) {
                            showToast(msg);
                            return;
                        }
                        JSONArray resultArray = JSON.parseArray(result + "");
                        for (int i = 0; i < resultArray.size(); i++) {
                            JSONObject item = resultArray.getJSONObject(i);
                            String print = item.getString("PrintCmd");
                            // Commands flagged as Base64 are decoded before they are queued.
                            if (StringUtil.getBooleanValue(item, "IsBase64Data")) {
                                print = StringUtil.decodeBase64(print);
                            }
                            items.add(print);
                        }
                        // Printing is started from the reply to the request for the last pack in
                        // the array.
                        if (finalI == len - 1) {
                            print(items);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(ErpInCountToPackActivity.this, msg, 3);
                    }
                });
            }
        } else {
            printBoxMark_old();
        }
    }

}
