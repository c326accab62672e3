/*
 * Request body for saving after-sale goods. Each SkuItemBean carries the identifying ids of one
 * document, what was scanned, and its SkuItemInfoBean goods lines. The MessageBean carries the
 * shared options and the original search value. source defaults to 3 unless the caller changes it.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExpressSaveGoodsReqBean implements Serializable {

    public List<SkuItemBean> items;
    public MessageBean message;
    public int source = 3;
    public boolean isConfirm;

    /**
     * One document entry. scanField, scanValue and scanFieldText record which field was scanned,
     * its value and its label. items starts as an empty list, so lines can be added without a null
     * check.
     */
    public static class SkuItemBean {
        public String type;
        public String oId;
        public String asId;
        public String coId;
        public long ownerCoId;
        public String soId;
        public String scanField;
        public String scanValue;
        public String scanFieldText;
        public List<SkuItemInfoBean> items = new ArrayList<>();

        /**
         * One goods line. qty and currentQty are separate counts, and defectiveQty and
         * defectiveBuId describe the defective part. Price and amount use BigDecimal so decimal
         * values stay exact. skuSns and packSns stay null until assigned, unlike the parent's
         * items list.
         */
        public static class SkuItemInfoBean {
            public String type;
            public String skuId;
            public String skuType;
            public String iId;
            public String name;
            public long oiId;
            public int qty;
            public int currentQty;
            public String pic;
            public String des;
            public BigDecimal price;
            public BigDecimal amount;
            public String LId;
            public String defectiveBuId;
            public int defectiveQty;

            public List<String> skuSns;
            public List<String> packSns;
            public int printId;
            public boolean create;
            public boolean isGift;
            public String propertiesValue;

            public String combineSkuId;
            public int supplierId;
            public String supplierName;

            public String buId;
            public String expirationDate;
            public String producedDate;
            public long asIId;
            public String batchId;

            public int custom10Qty;
            public int custom1Qty;
            public int custom2Qty;
            public int custom3Qty;
            public int custom4Qty;
            public int custom5Qty;
            public int custom6Qty;
            public int custom7Qty;
            public int custom8Qty;
            public int custom9Qty;
        }
    }

    /**
     * Options sent with the save. The flags default to false and the strings to null, so only the
     * options the caller sets are included.
     */
    public static class MessageBean {
        public String type;//连接类型

        public String goodsBox;
        public String goodsSku;
        public String coId;
        public String lId;
        public String shopId;
        public String shopBuyerId;
        public String receiverName;
        public String receiverMobile;

        public boolean bindOrder;
        public boolean showBigImg;
        public boolean isModifyLId;
        public boolean IsModifyQuestionType;//是否修改

        public boolean isInfoOrder;
        public boolean AllowRepeat;//是否允许重复添加

        public boolean confirmRefund;
        public boolean confirmChange;
        public boolean defaultOriginalWarehouse;//是否使用原仓入库,默认假

        public String remark;
        public String questionType;
        /**
         * Created eagerly, so callers can set its type and value without creating the object
         * first.
         */
        public SearchValueBean searchValue = new SearchValueBean();

        //添加/编辑单据作为主单据原搜索值
        public static class SearchValueBean {
            //type=0的时候，value的值是订单
            //type=1的时候，value的值是售后单号
            public String type;
            public String value;
        }
    }
}
