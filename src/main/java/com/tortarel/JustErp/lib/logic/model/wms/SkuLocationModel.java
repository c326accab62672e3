/*
 * Serializable record of one SKU at a bin location: quantities, warehouse id, supplier, batch,
 * date and status fields. Callers read most fields directly. qty and freeze_qty also have getters
 * that pass the raw string through DecimalUtil.getShowBigDecimal. getWhTag turns whId into a short
 * warehouse tag.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

import com.tortarel.JustErp.common.util.DecimalUtil;

import java.io.Serializable;

public class SkuLocationModel implements Serializable {
    /**
     * name : 【FLN1-03-295左】[50]
     * bin : J1QL-332
     * qty : 7.0
     */
    public String name = "";
    public String bin = "";
    public String qty = "";
    public String pre_reduce_stock = "";
    public String freeze_qty = "";
    public String binType;
    public String pic;
    public String skuId;
    public String created = "";
    public String bin_id;
    public String coid = "";
    public String coidName = "";
    public String packItemId;
    public int subPackQty;
    public String subPackUnit;// 子包装单位

    public int whId;
    public String skuSnStatusColor;
    public boolean isArrival;
    public boolean overflow;

    public boolean isChecked = false;
    public String skuSnStatus;
    public String supplierName;
    public int supplierId;
    public int index;
    public String batchid;
    public String produced_date;
    public String expiration_date;

    /**
     * Prints the raw qty field rather than getQty, so the display formatting is not applied here.
     */
    @Override
    public String toString() {
        return "SkuLocationModel{" +
                "name='" + name + '\'' +
                ", bin='" + bin + '\'' +
                ", binType='" + binType + '\'' +
                ", qty='" + qty + '\'' +
                '}';
    }

    public boolean isCancelled;

    /**
     * Returns qty as formatted by DecimalUtil.getShowBigDecimal. Reading the public qty field
     * directly skips that formatting.
     */
    public String getQty() {
        return DecimalUtil.getShowBigDecimal(qty);
    }

    public String getFreeze_qty() {
        return DecimalUtil.getShowBigDecimal(freeze_qty);
    }

    /**
     * Maps whId 1 to 4 to a bracketed tag, and any other whId gives "". A null name, or one that
     * contains the marker text in the condition, also gives "". Example: whId 2 with the name
     * "FL01" returns "[销]", while whId 5 returns "".
     */
    public String getWhTag() {
        String whTag = "";
        if (name != null && !name.contains("暂存位")) {
            switch (whId) {
                case 1:
                    whTag = "[主]";
                    break;
                case 2:
                    whTag = "[销]";
                    break;
                case 3:
                    whTag = "[进]";
                    break;
                case 4:
                    whTag = "[次]";
                    break;
            }
        }
        return whTag;
    }

}
