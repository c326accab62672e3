/*
 * Result of one after-sale search. It holds the order header, the after-sale header and the goods
 * lines, plus owner and matched order ids. It also carries the display flags isExpend, which
 * defaults to true, and isActive. SkuItemBean adds fallback getters for name and properties, a
 * combine-type check, and a serial-number adder that skips duplicates.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ExpressSearchRespBean implements Serializable {

    public long ownerCoId;
    public long matchOId;
    public OrderBean order;
    public String coId;
    public AfterSaleBean afterSale;
    public List<SkuItemBean> items;
    public String kId;
    public boolean isExpend = true;

    public boolean isActive;

    public static class OrderBean {
        public String oId;
        public String soId;
        public String shopId;
        public String shopName;
        public String shopSite;
        public String receiverName;
        public String openId;
        public List<String> labels;
        public String buyerMessage;
        public int sellerFlag;
        public String remark;
        public int buId;
        public String wareHouse;
        public String deliveryTime;
        public long buyerId;
        public String buyerShopId;
        public int appCId;
    }

    public static class AfterSaleBean {
        /**
         * Defaults to "0", the same default ExpressPackage gives its as_id.
         */
        public String asId = "0";
        public String type;
        public String status;
        public String node;
        public String lcName;
        public String lId;
        public String shopId;
        public String shopName;
        public String remark;
        public String questionType;
        public String onlineStatus;
        public boolean isArchive;//是否归档
        public boolean isModifyQuestionType;
    }

    /**
     * One goods line. It carries quantity, stock, price, batch and date fields, serial numbers,
     * and an orderInfo block with the original order's quantity, price and amount.
     */
    public static class SkuItemBean {

        public String name;
        public String skuId;
        public String skuName;
        public String skuCode;
        public String iId;
        public String pic;
        public String picBig;
        public String type;
        public String spec;
        public boolean isSkuSn;
        public boolean isSkuSnInTemp;//添加一张售后单时，记录是否扫码的标记信息
        public String skuType;
        public String propertiesValue;
        public BigDecimal amount;
        public int supplierId;
        public String supplierName;
        public String producedDate;
        public String oId;
        public String expirationDate;
        public String batchId;
        public String combineSkuId;
        public String bins;
        public String des;

        public int currentQty;
        public int qty;
        public int defectiveQty;
        public int defectiveBuId;
        public int buId;
        public String pId;
        public String kId;
        public String iQType;
        public int enable;
        public String endDate;
        public int shelfLife;
        /**
         * Defaults to the year-month-day pattern text.
         */
        public String ProductionBatchFormat = "年月日";
        /**
         * Kept as a raw fastjson array and not mapped to a typed list.
         */
        public JSONArray skuCodes;
        public long ts;//版本号 时间戳
        public int orderLockStock;
        public int totalAvailableStock;
        public BigDecimal asPrice;
        public int rQty;
        /**
         * Null unless assigned. addSkuSns calls contains on it, so it must be set first.
         */
        public List<String> skuSns;
        public List<String> packSns;
        public long oiId;
        public BigDecimal price;
        public long asiId;
        public int stock;
        public boolean isGift;
        public float weight;
        public String asId;
        public String lastThreeOut;
        public boolean batchEnable;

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

        public boolean create;

        /**
         * When StringUtil.isEmpty reports propertiesValue as empty, spec is returned instead. For
         * example, propertiesValue "" with spec "Red" gives "Red".
         */
        public String getPropertiesValue() {
            return StringUtil.isEmpty(propertiesValue) ? spec : propertiesValue;
        }

        /**
         * Skips an sn already present, so repeated scans keep one entry and the first-seen order.
         */
        public void addSkuSns(String sn) {
            if (!skuSns.contains(sn)) {
                skuSns.add(sn);
            }
        }

        /**
         * True when skuType equals "combine" ignoring case, so "Combine" also counts.
         */
        public boolean isCombine() {
            return StringUtil.equalsIgnoreCase("combine", skuType);
        }

        /**
         * Prefers skuName, falling back to name when StringUtil.isEmpty reports skuName as empty.
         */
        public String getName() {
            return StringUtil.isEmpty(skuName) ? name : skuName;
        }

        /**
         * Created eagerly, so its qty, price and amount can be assigned without a null check.
         */
        public OrderInfoBean orderInfo = new OrderInfoBean();

        public static class OrderInfoBean {
            public int qty;
            public BigDecimal price;
            public BigDecimal amount;
        }
    }
}
