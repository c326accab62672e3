/*
 * Fetches storage-bin information for a scanned barcode. calcScanSkuId first strips any
 * serial-number suffix according to the WMS settings. getSkuBinInfo then posts the result with the
 * seller id to a server method and passes success or failure straight to the caller's callback.
 */
package com.tortarel.JustErp.lib.logic.manager;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.SkuWareHouseModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品相关的api 获取储位列表
 */
public class SkuApiManager {

    /**
     * 获取条码扫码是储位列表
     * */
    public static void getSkuBinInfo( Activity context, String skuID, String sellerID, RequestCallBack<SkuWareHouseModel> callBack){
        String calcSkuID=calcScanSkuId(skuID);
        // The list is sent positionally, so this order is exactly what the request carries.
        List<Object> arr=new ArrayList<>();
        arr.add(false);
        arr.add(calcSkuID);
        arr.add("");
        arr.add(sellerID);
        arr.add(false);
        JustRequestUtil.post(context,"/app/wms/ToPack/ToBin.aspx","GetSkuBinInfoJson",arr,false, new RequestCallBack<SkuWareHouseModel>() {
            @Override
            public void onSuccess(SkuWareHouseModel response,String r) {
                // callBack is called directly, so it must not be null.
                callBack.onSuccess(response,r);
            }

            @Override
            public void onFailure(int code,String msg) {
                callBack.onFailure(code,msg);
            }
        });


    }

    /**
     * 计算存货编码
     * */
    public static String calcScanSkuId(String skuId) {
        String settingData=AppConfig.getMapVal("WMSSetting");
        String tempSkuId=skuId;
        // An empty id returns "" before the settings are parsed.
        if (StringUtil.isEmpty(tempSkuId)) {
            return "";
        }
        JSONObject setting=JSONObject.parseObject(settingData);
        // When serial numbers are enabled, the last NumSkuSNLength characters are removed, with a
        // default of 6. For example, "ABC123456789" becomes "ABC123". An id no longer than that
        // length, such as "123456", is returned unchanged.
        if (StringUtil.getBooleanValue(setting,"SkuSnActivated",false)) {
            int skuSNLength=StringUtil.getIntValue(setting,"NumSkuSNLength",6);
            int index=tempSkuId.length()-skuSNLength;
            if (index>0) {
                tempSkuId=tempSkuId.substring(0,index);
            }
        }
        return tempSkuId;
    }
}
