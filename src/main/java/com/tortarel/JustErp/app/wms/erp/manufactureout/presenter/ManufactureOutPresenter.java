/*
 * Drives the manufacture-out (material pick) screen. It checks a supplier code, checks a scanned
 * bin or pack, looks up each scanned SKU, can pull a whole bin or pack into the list, and submits
 * the collected lines, reporting each outcome through IProcessOutView callbacks. checkBinOrPack
 * has to run before SKU scanning. It sets mIsBin and mBinName, which loadSkuInfo compares scans
 * against and which searchBinOrPack uses to pick how to parse its reply. Serial-number scans are
 * tracked in mSkuSnRecord, so a repeated code is refused until deleteSkuSnMap releases it.
 * Requests run asynchronously, and their callbacks read the shared fields when the reply arrives.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.BinCheckResult;
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureEntity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureSkuItem;
import com.tortarel.JustErp.app.wms.model.BinMsgModel;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.app.wms.model.SupplierBaseInfo;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.Sku;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.BaseTaskPresenter;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 加工领料-业务处理
 */
public class ManufactureOutPresenter extends BaseTaskPresenter {

    private static final String TAG = "ManufactureOutPresenter";
    private IProcessOutView mView;
    /**
     * Set from the classification in each checkBinOrPack call with non-empty input. The reply
     * handlers there and in searchBinOrPack read the current value when the reply arrives, not the
     * value at request time.
     */
    private boolean mIsBin;// true:库位 false:箱号
    /**
     * Holds the last formatted bin or pack code that passed the empty and pack-format checks. It
     * is set before the server answers, so it keeps that code even when the check then fails, and
     * it stays null until the first such scan.
     */
    private String mBinName;// 扫描框位置
    /**
     * Keys are lowercased scanned codes and values are the SkuId they resolved to; entries remain
     * until deleteSkuSnMap removes them.
     */
    private Map<String, String> mSkuSnRecord;// 记录唯一码商品，存放集合结构：Map<唯一码，skuId>

    public ManufactureOutPresenter(IProcessOutView view) {
        this.mSkuSnRecord = new HashMap<>();
        this.mView = view;
    }

    public String getBinName() {
        return mBinName;
    }

    /**
     * 校验供应商信息
     *
     * @param supplierCode 供应商编码
     */
    public void loadSupplierInfo(String supplierCode) {
        List<Object> param = new ArrayList<>();
        param.add(supplierCode);
        // Sends the code as the only parameter. The Handler is built without a Looper argument, so
        // it binds to the calling thread's Looper and the reply is handled on that thread.
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckSupplier", param, mView.getContext(),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            try {
                                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) ajaxInfo.Obj;
                                SupplierBaseInfo supplierBaseInfo = JSON.toJavaObject(jsonObject,
                                        SupplierBaseInfo.class);
                                // A success reply with no object, or with an empty supplier name,
                                // still reports success as true; only the message and the null
                                // info set it apart from a valid supplier.
                                if (null == jsonObject) {
                                    mView.onSupplierCheck(true, "供应商信息为空!", null);
                                } else if (StringUtil.isEmpty(supplierBaseInfo.SupplierName)) {
                                    mView.onSupplierCheck(true, "供应商名称不能为空!", null);
                                } else {
                                    mView.onSupplierCheck(true, "", supplierBaseInfo);
                                }
                            } catch (Exception e) {
                                // A failure while reading the reply is only printed, and the view
                                // gets no onSupplierCheck call in that case.
                                e.printStackTrace();
                            }
                        } else {
                            mView.onSupplierCheck(false, ajaxInfo.ErrorMsg, null);
                        }
                        return true;
                    }
                }));
    }

    /**
     * 校验箱号或库位
     *
     * @param ScanBin
     */
    public void checkBinOrPack(String ScanBin) {
        String method;
        String binName = StringUtil.formatInput(ScanBin);
        // Empty after formatting means nothing usable was scanned; "-" is the quantity text sent
        // with every failed check.
        if (TextUtils.isEmpty(binName)) {
            mView.onBinCheck(false, "请扫描箱或者库位", true, binName, "", "-", null, "");
            return;
        }

        mIsBin = CommonRequest.isBin(binName);
        if (mIsBin) {// 库位
            method = "CheckBin";
        } else {
            // Any code not classed as a bin is treated as a pack code and normalized with the
            // configured maximum pack id length.
            binName = Utility.formatPackId(binName, WmsConfig.getInstance().getConfig().MaxPackIdLength);
            if (StringUtil.isEmpty(binName)) {// 格式化箱号以后为空，说明输入的箱号有误
                mView.onBinCheck(false, "扫描箱号错误", mIsBin, binName, "", "-", null, "");
                return;
            }
            method = "CheckPack";
        }

        List<Object> params = new ArrayList<>();
        params.add(binName);
        // Recorded before the request completes, so loadSkuInfo compares scans against this code
        // even while the check is pending.
        mBinName = binName;
        // Copy for the anonymous callback, since binName is reassigned above and so cannot be
        // captured directly.
        final String finalBinName = binName;
        JustRequestUtil.post(mView.getContext(), "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", method, params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject =
                                    com.alibaba.fastjson.JSONObject.parseObject(result.toString());
                            final BinCheckResult binCheckResult =
                                    JSON.toJavaObject(jsonObject, BinCheckResult.class);
                            if (null != binCheckResult) {
                                // 开启补货库升级时，补货暂存位的箱号禁止在此操作
                                if (WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade && !mIsBin
                                        && StringUtil.equalsIgnoreCase(binCheckResult.wh_type, "bin.1.add")) {
                                    mView.onBinCheck(false, "禁止操作，当前箱号在补货暂存位，请使用补货上架操作对应箱号。",
                                            mIsBin, finalBinName, binCheckResult.pack_id, "-", null,
                                            binCheckResult.pack_type);
                                } else {
                                    // On success the view gets the server's total quantity as text
                                    // and the stock lines converted by transferData.
                                    mView.onBinCheck(true, "", mIsBin, finalBinName, binCheckResult.pack_id,
                                            String.valueOf(binCheckResult.TotalQty),
                                            transferData(finalBinName, binCheckResult), binCheckResult.pack_type);
                                }
                            } else {
                                mView.onBinCheck(false, "返回信息错误", mIsBin, finalBinName, "", "-", null, "");
                            }
                        } catch (Throwable e) {
                            // Any parse or conversion error, including a null result, is reported
                            // with the exception's message as the error text.
                            mView.onBinCheck(false, e.getMessage(), mIsBin, finalBinName, "", "-", null, "");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        mView.onBinCheck(false, strMsg, mIsBin, finalBinName, "", "-", null, "");
                    }
                });
    }

    /**
     * 暂存箱/库位 格式化数据
     *
     * @param binName
     * @param data
     * @return
     */
    private ManufactureEntity transferData(String binName, BinCheckResult data) {
        // Builds an entity whose only filled field is items, while supplierId and remark stay
        // null. Each stock line is copied with the scanned code as its binName.
        ManufactureEntity manufactureEntity = new ManufactureEntity();
        List<ManufactureSkuItem> skuItems = new ArrayList<>();
        try {
            if (data.items != null) {
                for (BinSkuItem skuItem : data.items) {
                    ManufactureSkuItem manufactureSkuItem = new ManufactureSkuItem();
                    manufactureSkuItem.binName = binName;
                    manufactureSkuItem.qty = skuItem.qty;
                    manufactureSkuItem.skuId = skuItem.sku_id;
                    manufactureSkuItem.iId = skuItem.iId;
                    manufactureSkuItem.propertiesvalue = skuItem.propertiesValue;
                    manufactureSkuItem.name = skuItem.name;
                    manufactureSkuItem.freezeQty = skuItem.freeze_qty;
                    // Only lines with a positive quantity are kept: lines with quantities 5, 0 and
                    // 3 yield two items.
                    if (DecimalUtil.greaterThanZero(skuItem.qty)) {
                        skuItems.add(manufactureSkuItem);
                    }
                }
            }
        } catch (Throwable e) {
            // An error mid-loop is printed, and the lines copied so far are still returned.
            e.printStackTrace();
        }
        manufactureEntity.items = skuItems;

        return manufactureEntity;
    }


    /**
     * 校验sku
     *
     * @param binName 扫描框位置
     * @param skuId   商品编码
     */
    public void loadSkuInfo(String binName, final String skuId) {
        DebugLog.d(TAG, "loadSkuInfo: " + skuId);
        // 换框，和整仓
        if (TextUtils.equals(skuId, mBinName)) {
            if (WmsConfig.getInstance().getConfig().WmsClosePackToBin) {
                mView.onWholeBinCheck(false, "不支持整仓操作！", skuId, null);
            } else {
                searchBinOrPack(mBinName);
            }
            return;
        }

        // 唯一码重复扫描校验
        if (WmsConfig.getInstance().getConfig().SkuSnActivated && mSkuSnRecord.containsKey(skuId.toLowerCase())) {
            mView.onSkuCheck(false, "唯一码或序列号重复扫描", 1, true, mBinName, null);
            return;
        }

        // Asks the server for the SKU as an outbound scan against the given location.
        CommonRequest.getSkuInfo(mView.getContext(), Scan.Out, binName, skuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                DebugLog.d(TAG, "getSkuInfo: " + skuId);
                try {
                    // Error number 3 covers both a missing reply and a server-side failure.
                    if (ajaxInfo == null) {
                        mView.onSkuCheck(false, "数据异常，请稍候重试", 3, false, mBinName, null);
                    } else if (!ajaxInfo.IsSuccess) {// 请求真实商品信息失败
                        mView.onSkuCheck(false, ajaxInfo.ErrorMsg, 3, false, mBinName, null);
                    } else {
                        SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                        // Only serial or unique-code SKUs with a non-empty scanned code are
                        // recorded. Each is keyed by that code and mapped to the real SkuId, so
                        // deleteSkuSnMap can release it by SkuId.
                        if ((skuInfo.IsSkuSN || skuInfo.isSn) && !StringUtil.isEmpty(skuInfo.ScanSkuId)) {
                            String skuSnKey = skuInfo.ScanSkuId.toLowerCase();
                            mSkuSnRecord.put(skuSnKey, skuInfo.SkuId);
                        }
                        // Success uses error number 0, and the flag tells the view whether the
                        // scan was a serial code.
                        mView.onSkuCheck(true, "", 0, skuInfo.IsSkuSN || skuInfo.isSn, mBinName, skuInfo);
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "getSkuInfo: " + e.toString());
                    // Error number 4 marks an exception raised while handling the reply, such as a
                    // reply object that is not a SkuInfo.
                    mView.onSkuCheck(false, e.getMessage(), 4, false, mBinName, null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 转换SkuInfo对象 to ManufactureSkuItem对象
     *
     * @param binName 扫描框位置
     * @param skuInfo 商品对象
     * @return ManufactureSkuItem对象
     */
    public ManufactureSkuItem transferSkuInfo2Item(String binName, SkuInfo skuInfo) {
        // Copies only the display fields and quantity. supplierId stays 0, freezeQty stays zero
        // and the batch and date fields stay empty, so two items made from the same SkuId compare
        // equal regardless of case.
        ManufactureSkuItem skuItem = new ManufactureSkuItem();
        skuItem.skuId = skuInfo.SkuId;
        skuItem.qty = skuInfo.Qty;
        skuItem.propertiesvalue = skuInfo.PropertiesValue;
        skuItem.binName = binName;
        skuItem.iId = skuInfo.IId;
        skuItem.pic = skuInfo.pic;
        skuItem.name = skuInfo.name;
        return skuItem;
    }

    /**
     * 获取单商品可输入的上限数量
     * <p>
     *
     * @return
     */
    public int getQtyLimit() {
        // Default cap when no AUTO_MAX_NUMBER preference is stored; a stored 500 makes the limit
        // 500.
        int result = 999999;
        String data = JustSP.get().getString("AUTO_MAX_NUMBER");

        if (!TextUtils.isEmpty(data)) {
            result = Integer.valueOf(JustSP.get().getString("AUTO_MAX_NUMBER"));
        }
        return result;
    }

    /**
     * 整仓拉取
     * <p>
     *
     * @param ScanBin 扫描数据
     */
    private void searchBinOrPack(String ScanBin) {
        String method;
        String binName = StringUtil.formatInput(ScanBin);
        if (StringUtil.isEmpty(binName)) {
            return;
        }

        // Utility.isBin picks the endpoint method: LoadPackInfo for a pack, with the code
        // normalized as in checkBinOrPack, or NewLook for a bin.
        if (!Utility.isBin(binName)) {// 箱号拉整仓
            method = "LoadPackInfo";
            binName = Utility.formatPackId(binName, WmsConfig.getInstance().getConfig().MaxPackIdLength);
        } else {// 库位拉整仓
            method = "NewLook";
        }

        List<Object> param = new ArrayList<>();
        param.add(binName);
        final String finalBinName = binName;
        JustRequestUtil.post(mView.getContext(), "/app/wms/Combine.aspx", method, param, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject =
                            com.alibaba.fastjson.JSONObject.parseObject(result.toString());
                    // The reply model is chosen by mIsBin from the last checkBinOrPack, not by the
                    // classification just made above.
                    if (mIsBin) { // 库位拉整仓
                        BinMsgModel data = JSON.toJavaObject(jsonObject, BinMsgModel.class);
                        // If the reply or its list is null, no callback is made.
                        if (null != data && null != data.skuList) {
                            ArrayList<ManufactureSkuItem> skuItems = new ArrayList<>();
                            for (Sku sku : data.skuList) {
                                ManufactureSkuItem skuItem = new ManufactureSkuItem();
                                skuItem.skuId = sku.skuId;
                                // Bin quantities are converted through DecimalUtil, while pack
                                // quantities below are copied as they are. Neither path drops
                                // zero-quantity lines as transferData does.
                                skuItem.qty = DecimalUtil.toBigDecimal(sku.qty);
                                skuItem.propertiesvalue = sku.propertiesValue;
                                skuItem.name = sku.name;
                                skuItem.iId = sku.i_id;
                                skuItem.pic = sku.pic;
                                skuItem.binName = finalBinName;
                                skuItems.add(skuItem);
                            }
                            mView.onWholeBinCheck(true, "", finalBinName, skuItems);
                        }
                    } else { // 箱号拉整仓
                        PackSearchModel data = JSON.toJavaObject(jsonObject, PackSearchModel.class);
                        if (data != null && data.pack_items != null) {
                            ArrayList<ManufactureSkuItem> skuItems = new ArrayList<>();
                            for (PackSearchModel.PackItemsBean packItemsBean : data.pack_items) {
                                ManufactureSkuItem skuItem = new ManufactureSkuItem();
                                skuItem.skuId = packItemsBean.sku_id;
                                skuItem.qty = packItemsBean.qty;
                                skuItem.propertiesvalue = packItemsBean.properties_value;
                                skuItem.name = packItemsBean.name;
                                skuItem.binName = finalBinName;
                                skuItem.iId = packItemsBean.i_id;
                                skuItems.add(skuItem);
                            }
                            mView.onWholeBinCheck(true, "", finalBinName, skuItems);
                        }
                    }
                } catch (Throwable e) {
                    // On a parse error the view receives the request's own message, not the
                    // exception text.
                    mView.onWholeBinCheck(false, msg, finalBinName, null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mView.onWholeBinCheck(false, strMsg, finalBinName, null);
            }
        });
    }

    /**
     * 提交
     *
     * @param mSupplierId     供应商编码
     * @param mEtManufactureRemark 备注信息
     * @param mAdapterData    商品数据
     */
    public void submit(String mSupplierId, String mEtManufactureRemark, List<ManufactureSkuItem> mAdapterData) {
        // The caller's list is set directly as items, not copied.
        ManufactureEntity manufactureEntity = new ManufactureEntity();
        manufactureEntity.supplierId = mSupplierId;
        manufactureEntity.remark = mEtManufactureRemark;
        manufactureEntity.items = mAdapterData;
        // The entity is wrapped in BaseReqBean for the web API call.
        BaseReqBean params = new BaseReqBean<>(manufactureEntity);
        JustRequestUtil.postWebapi(mView.getContext(), "/webapi/WmsApi/Manufacture/CreateManufactureOut", params,
                new DataListener<String>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            // The server message is shown when present; otherwise a default
                            // success or failure text is used.
                            mView.onSubmitCallback(true, TextUtils.isEmpty(response.msg) ? "操作成功" : response.msg);
                        } else {
                            mView.onSubmitCallback(false, TextUtils.isEmpty(response.msg) ? "操作失败，请稍候再试" : response.msg);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<String> response) {
                        DebugLog.e(TAG, response.code + " / " + response.msg);
                        mView.onSubmitCallback(false, TextUtils.isEmpty(response.msg) ? "操作失败，请稍候再试" : response.msg);
                    }
                });
    }

    /**
     * 删除唯一码保存的值
     *
     * @param skuId
     */
    public void deleteSkuSnMap(String skuId) {
        // Removes every entry mapped to the given SkuId, compared exactly. For example, if codes
        // a1 and a2 both resolved to S1, deleteSkuSnMap(S1) frees both for rescanning.
        if (mSkuSnRecord == null) return;
        Iterator<Map.Entry<String, String>> iterator = mSkuSnRecord.entrySet().iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getValue(), skuId)) {
                iterator.remove();
            }
        }
    }


    /**
     * view层回调接口
     */
    public interface IProcessOutView {
        /**
         * Activity used as the context for every request this presenter makes.
         */
        Activity getContext();

        /**
         * 供应商校验结果
         *
         * @param success      校验状态
         * @param message      异常提示
         * @param supplierBaseInfo 供应商信息
         */
        void onSupplierCheck(boolean success, String message, SupplierBaseInfo supplierBaseInfo);

        /**
         * 箱码、库位校验结果
         *
         * @param success      校验状态
         * @param message      异常提示
         * @param isBin        true-库位 false-箱码
         * @param binName      箱码或库位
         * @param packId       箱号
         * @param qty          数量
         * @param dataSource   数据源
         * @param packType     箱类型
         */
        void onBinCheck(boolean success, String message, boolean isBin, String binName, String packId,
                        String qty, ManufactureEntity dataSource, String packType);

        /**
         * sku校验结果
         *
         * @param success      校验状态
         * @param message      异常提示
         * @param errorNo      错误码[ 1=扫描唯一码或序列号重复，3-请求网络异常， 4-代码执行异常]
         * @param isSkuSN      true-唯一码或序列号真码 false-不是唯一码或序列号真码
         * @param binName      扫描框位置
         * @param skuInfo      sku信息
         */
        void onSkuCheck(boolean success, String message, int errorNo, boolean isSkuSN, String binName, SkuInfo skuInfo);

        /**
         * 拉取整仓校验结果
         *
         * @param success      校验状态
         * @param message      异常提示
         * @param binName      箱码或库位
         * @param skuItems     整仓数据集合
         */
        void onWholeBinCheck(boolean success, String message, String binName, ArrayList<ManufactureSkuItem> skuItems);

        /**
         * 提交回调
         *
         * @param success 成功、失败
         * @param message 提示内容
         */
        void onSubmitCallback(boolean success, String message);
    }
}
