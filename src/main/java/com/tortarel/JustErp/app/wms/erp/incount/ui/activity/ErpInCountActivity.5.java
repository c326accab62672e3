package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.incount.model.LackNumModel;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @description 收货
 */
public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener{
    private CheckSupplierPresent checkSupplierPresent;

    private String mPOId;

    private MinLifecyclePresent minLifecyclePresent;

    private TextView msgTxt;

    private EditText skuEdit;     //码

    private ProductViewV2 mProductView;

    private JSONArray mPOItems       = new JSONArray();    //采购单中的item
    private JSONArray mScanItems     = new JSONArray();    //已采购入库的item
    /**
     * These are serial codes already scanned in this receipt, used to reject a repeated scan.
     */
    private final Set<Object> mSkuSNList = new HashSet<>();          //已经扫码的唯一码
    private List<SkuInfo>   mScanSkuInfoList   = new ArrayList<>();         //已经扫码的商品
    private String             mPackId        = "";
    private String             mBatchId      = "";        //批次号
    private int                mSupplierId    = 0;     //供应商编号
    private String overMsgStr = "";

    /**
     * Lack-order counts by skuId, with the time they were fetched.
     */
    private final HashMap<String, LackNumModel> mLackOrderCache = new HashMap<>();

    private boolean isInByPO     = false; //是否是从采购单选择页面进入的
    private boolean isInOnShelves = false;// 是否是从上下架界面进来
    /**
     * This is set while a second pass follows a sku-code choice, so the picker is not opened
     * again.
     */
    private boolean isChooseSkuCode = false; //是否是组合打开的sku选择

    private void checkSku(String scanStrType, String scanStr, boolean isChooseItem) {

        //采购单商品选择
        if (!isChooseItem && StringUtil.isNotEmpty(mPOId) && _WMSSetting.OneToMoreSkuPick && mPOItems.size() > 0) {
            JSONArray skuInfoArray = new JSONArray();
            for (int i = 0; i < mPOItems.size(); i++) {
                JSONObject object = mPOItems.getJSONObject(i);
                String skuCode = StringUtil.getString(object, "sku_code", "");
                if (skuCode.equalsIgnoreCase(scanStr)) {
                    skuInfoArray.add(object);
                }
            }
            // A single PO match swaps the scanned code for its sku_id before parsing.
            if (skuInfoArray.size() == 1) {
                JSONObject object = skuInfoArray.getJSONObject(0);
                scanStr = StringUtil.getString(object, "sku_id", "");
            } else if (skuInfoArray.size() > 0) {
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("skuCodeItems", "1");
                intent1.putExtras(bundle);
                intent1.setClass(this, ErpSkuListActivity.class);
                // The candidate list goes through JustSP temp data, not the intent. Both pickers
                // share request code 105.
                JustSP.get().saveTempData(skuInfoArray.toJSONString());
                startActivityForResult(intent1, 105);
                setFocusAndSetText(skuEdit, "");
                return;
            }
        }

        BigDecimal qtyNum = BigDecimal.ZERO;//扫的码解析可能带的数量
        JSONObject scanInfo = CommonRequest.parsePurchaseInSkuScanInfo(scanStr);
        if (scanInfo == null) {
            setErrorInfo("条码解析失败");
            skuEdit.setText("");
            return;
        }
        String skuSnOrId = scanStr;
        if (scanInfo.containsKey("SkuId")) {
            skuSnOrId = scanInfo.getString("SkuId");
        }
        // The duplicate check runs on the parsed SkuId when present, otherwise on the raw scan
        // text.
        if (mSkuSNList.contains(skuSnOrId)) {
            showToast("唯一码已扫描");
            skuEdit.setText("");
            return;
        }
        if (scanInfo.containsKey("Qty"))          qtyNum = StringUtil.getBigDecimal(scanInfo, "Qty");
        if (scanInfo.containsKey("SupplierId")) {
            // The supplier is fixed by the first scan that carries one, and 0 means not fixed yet.
            // A mismatch returns without clearing the input.
            if (mSupplierId > 0 && mSupplierId != StringUtil.getIntValue(scanInfo, "SupplierId", 0)) {
                setErrorInfo("商品的供应商不匹配");
                return;
            }
            mSupplierId = StringUtil.getIntValue(scanInfo, "SupplierId", 0);
        }

        if (scanInfo.containsKey("BatchId")) {
            // The batch follows the same rule as the supplier: the first non-empty batch fixes it
            // for the rest of the receipt.
            if (!StringUtil.isEmpty(mBatchId) && !mBatchId.equalsIgnoreCase(StringUtil.getString(scanInfo, "BatchId", ""))) {
                setErrorInfo("批次号不同");
                return;
            }
            mBatchId = StringUtil.getString(scanInfo, "BatchId", "");
        }
        checkSupplierPresent.setCode("" + mSupplierId, skuSnOrId);

        //在已经加载过的商品中查找码对应的商品
        SkuInfo skuInfo = null;
        // Serial codes, server-side supplier checks and pack serial mode always go to the server.
        // Local reuse is skipped so each code is validated.
        if (isSkuSN(skuSnOrId, "") || isCheckSupplierIdByServer() || WmsConfig.getInstance().getConfig().PackSkuSnActivated) {
            skuSnOrId = Utility.formatSkuSn(skuSnOrId);
        } else {
            for (int i = 0; i < mScanSkuInfoList.size(); i++) {
                SkuInfo info = mScanSkuInfoList.get(i);
                // Only SKUs with at most one sku code are reused locally. Per-scan fields are
                // overwritten so nothing from the earlier scan carries over.
                if (info.SkuId.equalsIgnoreCase(skuSnOrId) && (info.skuCodeItems == null || info.skuCodeItems.size() <= 1)) {
                    info.ScanSkuId    = skuSnOrId;
                    info.scanQty  = qtyNum;
                    info.IsSkuSN      = false;
                    info.isSn         = false;
                    info.srcScanTxt   = skuSnOrId;
                    info.SubPackQty   = 0;
                    info.subPackUnit  = "";
                    isChooseSkuCode   = false;
                    skuInfo           = info;
                    break;
                }
            }
        }

        if (skuInfo == null) {
            int checkSupplierId = 0;
            // The supplier id is sent only when the server checks it, otherwise 0.
            if (isCheckSupplierIdByServer()) checkSupplierId = mSupplierId;
            if (isInByPO && mPOItems != null && !mPOItems.isEmpty()) {

            }
            // Copies are needed because scanStr and qtyNum are reassigned and cannot be captured
            // by the lambda.
            final String finalScanStr = scanStr;
            final BigDecimal finalQtyNum = qtyNum;
            CommonRequest.getSkuInfo(this, Scan.Incount, scanStrType, skuSnOrId, "", checkSupplierId, ajaxInfo -> {
                if (ajaxInfo.IsSuccess) {
                    SkuInfo loadedSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if(null == loadedSkuInfo){
                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试",3);
                        setFocusAndSetText(skuEdit,"");
                        return;
                    }
                    mSkuInfo = loadedSkuInfo;
                    minLifecyclePresent.setShelfLife(mSkuInfo.ShelfLife);
                    //商品有多个sku码且尚未选择时，先打开sku码选择
                    if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Intent intent2 = new Intent();
                        intent2.setClass(ErpInCountActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent2.putExtras(bundle);
                        JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(intent2, 105);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    isChooseSkuCode = false;
                    // A combo adds its component items, not itself, so later local lookups match
                    // the components.
                    if ("combine".equalsIgnoreCase(mSkuInfo.sku_type)) {
                        if (mSkuInfo.items != null) mScanSkuInfoList.addAll(mSkuInfo.items);
                    } else {
                        mScanSkuInfoList.add(mSkuInfo);
                    }
                    skuEdit.setText(mSkuInfo.SkuId);
                    if(!mSkuInfo.IsEnableProductionBatch){
                        mProductView.init(false);
                    }
                    judgeSkuInfo(mSkuInfo,finalScanStr,finalQtyNum);
                }else{
                    isChooseSkuCode = false;
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg,3);
                    skuEdit.setText("");
                }
            });
        } else {
            judgeSkuInfo(skuInfo, scanStr, qtyNum);
        }
    }

    private void judgeSkuInfo(SkuInfo info, String scanStr, BigDecimal qtyNum){
        // Production-batch SKUs need a shelf life when the end-date/produce-date option is on.
        if(mSp.getBoolean("ENDDATE_PRODUCTDATE", false)
                && _WMSSetting.EnableProducedBatch
                && info.IsEnableProductionBatch
                && info.ShelfLife == 0){
            DialogJst.showError(mBaseActivity, "请先设置保质期" ,3);
        } else if(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && (!info.isSn && !info.IsSkuSN && !isByEach) && info.Weight == 0) {
            DialogJst.showError(mBaseActivity, "商品编码：" + info.SkuId + "，无重量，请在商品资料中维护商品净重",3);
            setFocusAndSetTextNoDelay(skuEdit, "");
        } else {
            // checkEnable runs when checkGoods returns false or when the server checks the
            // supplier.
            if (!checkSupplierPresent.checkGoods(info.SupplierId + "") || isCheckSupplierIdByServer()) {
                checkEnable(scanStr, qtyNum, info);
            }
        }
    }

    private void updateScanItemsQty(SkuItem skuItem) {
        if(null == skuItem){
            return;
        }
        // Only the first row with this sku_id is updated.
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject object = mScanItems.getJSONObject(i);
            if (TextUtils.equals(object.getString("sku_id"), skuItem.skuId)) {
                object.put("qty", skuItem.qty);
                break;
            }
        }
    }

    private void InCount(List<Object> paramList, final JSONArray items_product) {

        post("/app/wms/InCount/InCount.aspx", "InCount", paramList, new Handler(msg -> {
            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
            if (!ajaxInfo.IsSuccess) {
                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg,3);
            } else {
                try {
                    JSONObject object = (JSONObject) ajaxInfo.Obj;
                    if (object == null) return true;
                    mPackId = StringUtil.getString(object, "pack_id");
                    JSONObject snSkusEcho = object.getJSONObject("snskus_echo");
                    String echoSnAllowIn = object.getString("echoSnAllowIn");
                    // enterForceCheckOrderProcess runs on both branches. On a serial-code failure
                    // it returns before the over-in message, the finish sound and reset.
                    if (!handleEchoSnsList(echoSnAllowIn, snSkusEcho)){//唯一码不通
                        enterForceCheckOrderProcess();
                        return true;
                    }
                    enterForceCheckOrderProcess();
                    JSONArray outSkus = object.getJSONArray("overInSkus");
                    if (outSkus.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < outSkus.size(); i++) {
                            JSONObject outsku = outSkus.getJSONObject(i);
                            sb.append("商品[");
                            sb.append(outsku.getString("sku_id"));
                            sb.append("]的入库数超过采购数[");
                            // The server reports the over-received amount as a negative qty, so -3
                            // is shown as 3.
                            sb.append(DecimalUtil.multiply(-1, outsku.getBigDecimal("qty")));
                            sb.append("]个");
                        }
                        DialogJst.showError(mBaseActivity, sb, 2);
                    }
                    if(!isInOnShelves){
                        playEnd(msgTxt,"保存成功");//完成
                    }else{
                        // When opened from shelving, goes on to shelving only if no serial codes
                        // were returned for printing. Otherwise it stays here.
                        if(snSkusEcho.isEmpty()){//没有生产序列码需要打印
                            goOnShelves(items_product);//上架
                        }
                    }
                    if (_WMSSetting.OverInSetting.equals("not_allow") && !overMsgStr.equals("")) {
                        DialogJst.sendConfrimMessage(this, overMsgStr, new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                            }
                            @Override
                            public void onCancel() {
                            }
                        });
                    }

                    // Reset runs last, after the messages, using the pack id this save returned.
                    reset(mPackId, false);
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }
            // Returning true marks the message handled for every outcome.
            return true;
        }));

    }

    private boolean isNeedLack(String skuId) {
        boolean isEnableProduct = WmsConfig.getInstance().getConfig().EnableProducedBatch;
        // An entered production batch switches lack-order matching off before any other check.
        if (isEnableProduct && JustSP.get().getString("isProduct_1").equalsIgnoreCase("true")) {//生产批次已经录入
            return false;
        }
        if (StringUtil.isEmpty(skuId)) {
            return false;
        }
        // Matching needs both the server config flag and the local preference
        // "incount_match_lack_order".
        if (WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder) {
            return JustSP.get().getBoolean("incount_match_lack_order", false);
        }
        return false;
    }

    /**
     * 获取缺货订单数
     *
     * @param skuId
     */
    private void loadLackOrder(final String skuId, final BigDecimal qtyNum) {
        if (!isNeedLack(skuId)) {
            playEnd();
            return;
        }
        long nowT = System.currentTimeMillis();
        // Cached counts are reused for 3 * 60 * 1000 = 180000 ms. Math.abs keeps a clock moved
        // backwards inside the window.
        if (mLackOrderCache.containsKey(skuId)
                && mLackOrderCache.get(skuId) != null
                && Math.abs(nowT - mLackOrderCache.get(skuId).ts) <= 3 * 60 * 1000) {//间隔小于3分钟，采用本地
            //本地刷新
            updateLackOrder(skuId, mLackOrderCache.get(skuId).outSingleOrderCount, mLackOrderCache.get(skuId).outMultiplyOrderSkuCount, qtyNum);
            updateScanitemInfo();
        } else {//间隔大于3分钟，调用接口
            List<Object> outParam = new ArrayList<>();
            JSONObject param = new JSONObject();
            param.put("SkuId", skuId);
            outParam.add(param.toJSONString());

            JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx?isAllowReturnValue=true", "GetOutSingleOrderCount", outParam, new RequestCallBack() {
                @Override
                public void onSuccess(Object o, String message) {
                    try {
                        if (o != null && StringUtil.isNotEmpty(o.toString())) {
                            JSONObject object = JSONObject.parseObject(o.toString());

                            int outSingleOrderCount = StringUtil.getIntValue(object, "outSingleOrderCount");
                            int outMultiplyOrderSkuCount = StringUtil.getIntValue(object, "outMultiplyOrderSkuCount");
                            LackNumModel lacknum = new LackNumModel(System.currentTimeMillis(), outSingleOrderCount, outMultiplyOrderSkuCount);
                            mLackOrderCache.put(skuId, lacknum);

                            updateLackOrder(skuId, outSingleOrderCount, outMultiplyOrderSkuCount, qtyNum);
                            updateScanitemInfo();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {

                }
            });
        }
    }

    /**
     * 更新缓存
     *
     * @param skuId
     */
    private void updateLackCache(String skuId) {
        List<Object> outParam = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("SkuId", skuId);
        outParam.add(param.toJSONString());                                //调用接口

        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx?isAllowReturnValue=true", "GetOutSingleOrderCount", outParam, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String message) {
                try {
                    if (o != null && StringUtil.isNotEmpty(o.toString())) {
                        JSONObject object = JSONObject.parseObject(o.toString());

                        int outSingleOrderCount = StringUtil.getIntValue(object, "outSingleOrderCount");
                        int outMultiplyOrderSkuCount = StringUtil.getIntValue(object, "outMultiplyOrderSkuCount");
                        LackNumModel lacknum = new LackNumModel(System.currentTimeMillis(), outSingleOrderCount, outMultiplyOrderSkuCount);
                        mLackOrderCache.put(skuId, lacknum);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }
        });
    }

    /**
     * 本地刷新
     *
     * @param skuId
     * @param outSingleOrderCount
     * @param outMultiplyOrderSkuCount
     * @param qtyNum
     */
    private void updateLackOrder(String skuId, int outSingleOrderCount, int outMultiplyOrderSkuCount, BigDecimal qtyNum) {
        if (outSingleOrderCount <= 0) {
            playEnd();
            return;
        }

        // If no row in mScanItems has this sku, qty1 stays 0, nothing matches and the normal sound
        // plays.
        BigDecimal qty1 = BigDecimal.ZERO;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject item = mScanItems.getJSONObject(i);
            if (!TextUtils.equals(item.getString("sku_id"), skuId)) {
                continue;
            }
            item.put("multiOrderQty", outMultiplyOrderSkuCount);

            qty1 = StringUtil.getBigDecimal(item, "qty");
            // If the received qty does not exceed the multi-sku order count, this returns with no
            // sound played here. The row keeps multiOrderQty but not lackOrder.
            if (DecimalUtil.smallerOrEqualThan(qty1, outMultiplyOrderSkuCount)) {
                return;
            }
            item.put("lackOrder", outSingleOrderCount);
            break;
        }

        BigDecimal lackNum = BigDecimal.ZERO;

        //计算匹配到的单品种订单数
        if (DecimalUtil.greaterOrEqualThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount))) {
            lackNum = DecimalUtil.toBigDecimal(outSingleOrderCount);
        } else if (DecimalUtil.greaterThan(qty1, outMultiplyOrderSkuCount) && DecimalUtil.smallerThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount))) {
            lackNum = DecimalUtil.subtract(qty1, outMultiplyOrderSkuCount);
        }

        if (DecimalUtil.greaterThanZero(lackNum)) {
            ToastUtil.getInstance().showToast("匹配到订单数：" + lackNum);
        }

        //满足以下条件时播放叮叮声，否则播放普通提示音
        BigDecimal qty2 = DecimalUtil.subtract(qty1, qtyNum); //所有实际入库数 - 本次扫码数
        // Plays the ding only when this scan lands in the single-order range. Example: multi 2,
        // single 3. A scan of 4 that brings qty1 to 6 gives qty2 = 2 ≤ 2, so it dings because this
        // scan crossed into the single orders. A scan of 1 that brings qty1 to 7 gives qty2 = 6
        // and the normal sound.
        if ((
                DecimalUtil.greaterThan(qty1, outMultiplyOrderSkuCount)
                        && DecimalUtil.smallerOrEqualThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount)))
                || (
                DecimalUtil.greaterThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount))
                        && (
                        DecimalUtil.smallerOrEqualThan(qty2, outMultiplyOrderSkuCount)
                                || (DecimalUtil.greaterThan(qty2, outMultiplyOrderSkuCount)
                                && DecimalUtil.smallerOrEqualThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount)))
                ))) {
            playDingding();
        } else {
            playEnd();
        }
    }

}
