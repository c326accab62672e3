package com.tortarel.JustErp.app.wms.erp.topspeedsale.model;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.io.Serializable;

public class SpeedInReceiveRespBean implements Serializable {


    /**
     * bool isStock;  //是否需要入库
     * bool isSingle; //是否需要拆单
     * bool isWarning;//是否需要预警
     * String skuSn;//商品条码
     * String textMessage; //提示信息
     */
    public boolean isStock,isSingle,isWarning;
    /**
     * voiceMessage is a separate field from textMessage.
     */
    public String skuSn,textMessage,voiceMessage;
    public SpeedSkuInfo skuInfo;

    /**
     * Adds shop name, area and bindId to what SkuInfo already carries.
     */
    public static class SpeedSkuInfo extends SkuInfo {

        public String shopName;
        public String area;
        public String bindId;
    }
}
