package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.topack.model.BoxMarkPrint;
import com.tortarel.JustErp.app.wms.erp.topack.presenter.ErpSupplierPackPresenter;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.PrintBinListModel;
import com.tortarel.JustErp.app.wms.model.ToPack.SupplierPackInfo;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpSupplierPackActivity extends ErpBaseActivity implements ErpSupplierPackView {
    private EditText qtyEdit;
    private EditText skuEdit;
    private EditText mEtPlusOrder;
    private ErpToPackSkuAdapter skuAdapter;
    private ScanEditText mEtPack;
    private TextView mTvPackSkuQty;
    private TextView mTvPackQty;
    private EditText mEtPackQty;
    private EditText mEtPackSkuQty;

    private String activeSkuSn = null;
    private String activePackId;
    private long mPOId = 0;
    private int supplierId;
    private int mPoSupplierId;
    private BigDecimal packQty = BigDecimal.ZERO;   //总装箱量
    private final List<ErpToPackItem> mSkuItems = new ArrayList<>();
    private String lastSku = "";
    private ArrayList<String> packArray = new ArrayList<>();
    private SkuInfo curSkuInfo = null;
    private String batchId = "";
    private String producedDate = "";
    private String expirationDate = "";
    private String mPoSupplierName = "";
    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();
    private final ArrayList<SupplierPackInfo> mScanItems = new ArrayList<>();

    private ErpSupplierPackPresenter mPresenter = null;

    private ArrayList<String> mPackList = new ArrayList<>();
    private BigDecimal mPackSkuQty = BigDecimal.ZERO;
    private BigDecimal mPackQty = BigDecimal.ZERO;
    private long mPackStart = 0;

    private boolean isMixed = false;       // 可否混装
    private boolean isChooseSkuCode = false;        // 是否选过sku码
    private boolean isInitPrint = false;
    private boolean isFirstByEach = true;

    /**
     * 打印装箱信息
     * @param pack_id
     */
    private void printItemInfo(String pack_id){
        // Nothing is printed while the running total is zero or negative, so an empty pack never
        // reaches a printer.
        if (DecimalUtil.smallerAndEqualZero(packQty))
            return;
        List<Object> objects = new ArrayList<>();
        JSONArray ids = new JSONArray();
        ids.add(pack_id);
        PrintBinListModel printBinListModel = new PrintBinListModel();
        printBinListModel.packIds = ids.toString();
        objects.add(JSON.toJSONString(printBinListModel));
        this.printPack("/app/wms/print/ExpressPrint.aspx","GetPrintPackItemsCommand",objects,this,new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo response = (AjaxInfo) msg.obj;
                if(response.IsSuccess){
                    PrintUtil printUtil = (PrintUtil) response.Obj;
                    TaskPrint taskPrint = printUtil.GetTaskPrint();
                    if(taskPrint != null){
                        List<TaskPrint> taskPrintList = printUtil.GetTaskPrintList(taskPrint,1,5);
                        Map<String, TaskPrint> map = new HashMap<>();

                        // 按打印机ip合并打印内容
                        for (TaskPrint entryValue : taskPrintList) {
                            String key = entryValue.ip;
                            TaskPrint tp = new TaskPrint();
                            if (map.containsKey(key)) {
                                tp = map.get(key);
                                if(tp != null)
                                  tp.dataList.add(entryValue.printCode);

                            } else {
                                tp.ip = entryValue.ip;
                                tp.port = entryValue.port;
                                tp.printCode = "";
                                tp.dataList.add(entryValue.printCode);
                                map.put(key, tp);
                            }
                        }

                        for (String key : map.keySet()) {
                            TaskPrint entryValue = map.get(key);
                            if (entryValue != null) {
                                ServicesPrint.startPrint(mBaseContext, entryValue);
                            }
                        }
                        showToast("已发送装箱清单打印!");
                        // The page is reset only after a printer was found and the jobs were sent;
                        // errors leave the scanned data in place.
                        resetPage(false);
                    } else{
                        DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
                    }
                }else{
                    DialogJst.showError(mBaseActivity, response.ErrorMsg, 3);
                }
                return false;
            }
        }));
    }

    /**
     * 根据条码获取商品信息
     *
     * @param skuCode
     */
    private void loadSkuInfo(final String skuCode, final String scanSkuId) {
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, skuCode, scanSkuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo response) {
                if (response.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) response.Obj;
                    if (skuInfo == null) {
                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    // A barcode matching several SKU codes opens the picker (request 106) once,
                    // unless a code was already chosen. The candidate list travels through JustSP
                    // temp data, not the bundle.
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode && _WMSSetting.OneToMoreSkuPick) {
                        Intent intent = new Intent();
                        intent.setClass(ErpSupplierPackActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent.putExtras(bundle);
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(intent, 106);
                        setFocusAndSetTextNoDelay(skuEdit, "");
                        return;
                    }

                    skuEdit.setText(skuInfo.SkuId);
                    // When mixing is off, any SKU other than the last one is refused
                    // (case-insensitive), but only once a last SKU exists.
                    if (!isMixed && !StringUtil.isEmpty(lastSku) && !skuInfo.SkuId.equalsIgnoreCase(lastSku)) {
                        DialogJst.showError(mBaseActivity, "不允许混装", 2);
                        skuEdit.setText("");
                        return;
                    }
                    // Cleared on every accepted scan so the next multi-code barcode shows the
                    // picker again.
                    isChooseSkuCode = false;
                    mSkuInfo = skuInfo;
                    curSkuInfo = skuInfo;
                    goodsIdEnterByBin(mSkuInfo, scanSkuId);
                } else {
                    DialogJst.showError(mBaseActivity, response.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }


    @Override
    public void onCheckPo(JSONObject obj,String poId) {
        try{
            // A non-numeric poId throws here before purchaseObject changes, so the previous order
            // data is kept and the error is shown.
            mPOId = Long.parseLong(poId);
            purchaseObject = obj;
            parsePurchase();
            setFocusAndSetTextNoDelay(skuEdit, "");
        }catch (Exception e){
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    @Override
    public void onCheckPoSku(String poSku, String skuCode) {
        if (StringUtil.isEmpty(poSku)) {
            DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
        }
        mSkuInfo = CommonRequest.parseSkuInfo(poSku, skuCode, false);
        analysisSkuInfo();
    }

    private void parsePurchase() {
        if (purchaseObject == null)
            return;
        // Each key is read only if present, so a missing key keeps the value from the previous
        // order.
        if(purchaseObject.containsKey("pItems"))
            mPOItems =  purchaseObject.getJSONArray("pItems");
        if(purchaseObject.containsKey("SupplierId"))
            mPoSupplierId =  purchaseObject.getInteger("SupplierId");
        if(purchaseObject.containsKey("SupplierName"))
            mPoSupplierName =  purchaseObject.getString("SupplierName");
    }

    @Override
    public void onSavePackInfo(ArrayList<String> packInfoList, boolean isSuccess, String message) {
        try{
            if (!isSuccess) {
                DialogJst.showError(mBaseActivity, message, 3);
                // In continuous-pack mode a failed save also clears the pack input and the pending
                // pack list so the next pack starts empty.
                if (JustSP.get().getBoolean("PACK_SEND", false)) {
                    setFocusAndSetTextNoDelay(mEtPack, "");
                    mPackList.clear();
                }
                return;
            }
            List list = new ArrayList<>();
            if(!packInfoList.isEmpty()){
                for (int i = 0; i < packInfoList.size(); i++) {
                    BoxMarkPrint markPrint = new BoxMarkPrint();
                    JSONObject obj = JSONObject.parseObject(packInfoList.get(i));
                    packArray.add(obj.getString("pack_id"));
                    // With several packs returned, activePackId ends up as the last one, while
                    // packArray keeps them all.
                    activePackId = obj.getString("pack_id");
                    markPrint.QRCode = JSONObject.parseObject(obj.getJSONObject("pack_prekey").toJSONString(),new TypeReference<Map<String,String>>(){});
                    markPrint.PackageNo = obj.getString("pack_id");
                    List<BoxMarkPrint.SkuPrint> skuLists = new ArrayList<>();
                    JSONArray items = obj.getJSONArray("items");
                    // A pack without an items array is a single-SKU pack described by top-level
                    // fields. Those keys are lower-case, while item keys are PascalCase.
                    if(items == null || items.isEmpty()){
                        BoxMarkPrint.SkuPrint skuPrint = new BoxMarkPrint.SkuPrint();
                        skuPrint.SkuCode = obj.getString("skuid");
                        skuPrint.ColorCode = obj.getString("properties_value");
                        skuPrint.Qty = obj.getBigDecimal("qty");
                        skuLists.add(skuPrint);
                    }else{
                        for (int j = 0; j < items.size(); j++) {
                            JSONObject item = items.getJSONObject(j);
                            BoxMarkPrint.SkuPrint skuPrint = new BoxMarkPrint.SkuPrint();
                            skuPrint.SkuCode = item.getString("SkuId");
                            skuPrint.ColorCode = item.getString("PropertiesValue");
                            skuPrint.Qty = item.getBigDecimal("Qty");
                            skuLists.add(skuPrint);
                        }

                    }
                    markPrint.Skus = skuLists;
                    list.add(markPrint);
                }
            }
            showToast("装箱成功");
            // A start time of zero means no timing is running. The elapsed time is reported once,
            // then cleared. Math.abs keeps a clock moved backwards from giving a negative
            // duration.
            if (mPackStart > 0) {
                UMengEvent.supplierPack(Math.abs(System.currentTimeMillis() - mPackStart));
                mPackStart = 0;
            }
            // Both returns in this block skip the counter update and the page reset below.
            if(isInitPrint ){
                if(JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false)){
                    if(!JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false) || list.isEmpty())
                        return;
                    mPresenter.printByBluetooth(mBaseActivity, list);
                }else {
                    showToast("请先开启蓝牙打印");
                    return;
                }
            }

            if (JustSP.get().getBoolean("PACK_SEND", false)) {
                mTvPackSkuQty.setText(DecimalUtil.getShowBigDecimal(mPackSkuQty));
                // The pack counter rises by one per successful save, however many packs the
                // response held.
                mPackQty = DecimalUtil.add(mPackQty, 1);
                mTvPackQty.setText(DecimalUtil.getShowBigDecimal(mPackQty));
                setFocusAndSetTextNoDelay(mEtPack, "");
                mPackList.clear();
            } else {
                resetPage(false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 构建装箱单的子项
     */
    private void addScanItem() {
        // 按sku数量
        if (JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)) {
            BigDecimal mQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
            BigDecimal mSkuQty = DecimalUtil.toBigDecimal(mEtPackSkuQty.getText().toString());

            ErpToPackItem erpToPackItem = new ErpToPackItem();
            boolean isFirst = true;
            int index=1;
            // Boxes of the per-box quantity, with the remainder in the last box: a total of 25 at
            // 10 per box gives 10, 10 and 5. Each pass removes the full per-box quantity, so it
            // must be above zero for the loop to end.
            while (DecimalUtil.greaterThanZero(mQty)) {
                SupplierPackInfo supplierPackInfo = new SupplierPackInfo();
                supplierPackInfo.skuid = mSkuInfo.SkuId;
                // Scan rows take the supplier from the purchase order, while the list item below
                // uses the supplierId field.
                supplierPackInfo.supplierid = mPoSupplierId;
                supplierPackInfo.suppliername = mPoSupplierName;
                supplierPackInfo.batch_id = batchId;
                supplierPackInfo.produce_date = producedDate;
                supplierPackInfo.expiration_date = expirationDate;
                supplierPackInfo.color=mSkuInfo.PropertiesValue;
                supplierPackInfo.qty = mQty.min(mSkuQty);
                // index_id restarts at 1 on every call.
                supplierPackInfo.index_id = index++;
                supplierPackInfo.i_id = mSkuInfo.getIId();
                supplierPackInfo.bin = isPurchaseOrderOn() ? mEtPlusOrder.getText().toString().trim() : "";
                mScanItems.add(supplierPackInfo);
                if (isFirst) {
                    ErpToPackItem item = mSkuItems.get(0);
                    item.skuCount = mQty.min(mSkuQty);
                    item.qty = item.skuCount;
                    item.skuSn = activeSkuSn;
                    item.batchId = batchId;
                    item.producedDate = producedDate;
                    item.expirationDate = expirationDate;
                    item.supplierId = supplierId;
                    initErpToPack(erpToPackItem, item);
                    isFirst = false;
                } else {
                    addSkuItems(erpToPackItem, mQty.min(mSkuQty));
                }
                mQty = DecimalUtil.subtract(mQty, mSkuQty);
            }
        }

        // 装箱规则 按【商品总数除以装箱量】平均装箱
        if (JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)) {
            BigDecimal mQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
            // ONE_PACK forces a single pack, so the whole quantity goes into one row.
            BigDecimal mPackQty = DecimalUtil.toBigDecimal(JustSP.get().getBoolean("ONE_PACK", false) ? "1" : mEtPackQty.getText().toString());
            ErpToPackItem erpToPackItem = new ErpToPackItem();
            boolean isFirst = true;
            int index=1;

            // Each pass gives remaining quantity divided by remaining packs, and the last pass
            // divides by one, so it takes whatever is left: 12 over 3 packs gives 4, 4, 4.
            while (DecimalUtil.greaterThanZero(mPackQty)) {
                SupplierPackInfo info = new SupplierPackInfo();
                boolean isExist=false;
                for (int i = 0; i < mScanItems.size(); i++) {
                    // With ONE_PACK and isByEach, a repeated scan of the same SKU adds to its
                    // existing row instead of creating a new one.
                    if(TextUtils.equals(mScanItems.get(i).skuid,mSkuInfo.SkuId) && JustSP.get().getBoolean("ONE_PACK", false) && isByEach){
                        mScanItems.get(i).qty=DecimalUtil.add(mScanItems.get(i).qty,DecimalUtil.divide(mQty, mPackQty));
                        isExist=true;
                        break;
                    }
                }
                if(!isExist){
                    info.skuid = mSkuInfo.SkuId;
                    info.supplierid = mPoSupplierId;
                    info.suppliername = mPoSupplierName;
                    info.batch_id = batchId;
                    info.produce_date = producedDate;
                    info.expiration_date = expirationDate;
                    info.qty = DecimalUtil.divide(mQty, mPackQty);
                    // index_id advances only when a new row is added, not when a quantity is
                    // merged.
                    info.index_id=index++;
                    info.i_id = mSkuInfo.getIId();
                    mScanItems.add(info);
                }

                if (isFirst) {
                    ErpToPackItem item = mSkuItems.get(0);
                    item.skuCount = DecimalUtil.divide(mQty, mPackQty);
                    item.qty = item.skuCount;
                    item.skuSn = activeSkuSn;
                    item.batchId = batchId;
                    item.producedDate = producedDate;
                    item.expirationDate = expirationDate;
                    item.supplierId = supplierId;
                    initErpToPack(erpToPackItem, item);
                    isFirst = false;
                } else {
                    addSkuItems(erpToPackItem, DecimalUtil.divide(mQty, mPackQty));
                }
                mQty = DecimalUtil.subtract(mQty, DecimalUtil.divide(mQty, mPackQty));
                mPackQty = DecimalUtil.subtract(mPackQty,1);
            }
            sortSkuItems();
        }

        // 按数量装箱
        if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
            BigDecimal mSkuQty = DecimalUtil.toBigDecimal(mEtPackSkuQty.getText().toString());
            BigDecimal mPackQty = DecimalUtil.toBigDecimal(mEtPackQty.getText().toString());
            ErpToPackItem erpToPackItem = new ErpToPackItem();
            boolean isFirst = true;
            int index=1;
            // Every pack gets exactly the per-pack quantity, so 3 packs of 6 give 18 units. A
            // fractional pack count still runs whole passes: 2.5 gives three packs (2.5, 1.5,
            // 0.5).
            while (DecimalUtil.greaterThanZero(mPackQty)) {
                SupplierPackInfo info = new SupplierPackInfo();
                info.skuid = mSkuInfo.SkuId;
                info.supplierid = mPoSupplierId;
                info.suppliername = mPoSupplierName;
                info.batch_id = batchId;
                info.produce_date = producedDate;
                info.expiration_date = expirationDate;
                info.qty = mSkuQty;
                info.index_id = index++;
                info.i_id = mSkuInfo.getIId();
                info.bin = isPurchaseOrderOn() ? mEtPlusOrder.getText().toString().trim() : "";
                mScanItems.add(info);
                if (isFirst) {
                    ErpToPackItem item = mSkuItems.get(0);
                    item.skuCount = mSkuQty;
                    item.qty = item.skuCount;
                    item.skuSn = activeSkuSn;
                    item.batchId = batchId;
                    item.producedDate = producedDate;
                    item.expirationDate = expirationDate;
                    item.supplierId = supplierId;
                    initErpToPack(erpToPackItem, item);
                    isFirst = false;
                } else {
                    addSkuItems(erpToPackItem, mSkuQty);
                }
                mPackQty = DecimalUtil.subtract(mPackQty, 1);
            }
        }
        // Set to false only when ONE_PACK is on.
        isFirstByEach = !JustSP.get().getBoolean("ONE_PACK", false);
        skuAdapter.notifyDataSetChanged();
    }

}
