/*
 * One inbound document in the QC list, with its SKU lines; each InoutSku tracks total, inspected
 * and awaiting-inspection quantities.
 */
package com.tortarel.JustErp.app.wms.erp.incount.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * QC列表项
 */
public class QcInoutBean implements Serializable {
    public String io_id;//质检单号
    public String o_id;//入库单号
    public String type;//入库单类型
    public boolean isLocalOpen;//选中
    public boolean isHaveQc;//可质检

    /**
     * Has no initial value, so it stays null until assigned.
     */
    public List<InoutSku> item;

    public boolean isQC;

    public static class InoutSku implements Serializable {
        public String sku_id;
        public String name;
        public String pic;
        public BigDecimal qty;
        public BigDecimal qcQty;
        public BigDecimal waitQcQty;
        public String io_id;
        public String ioi_id;
        public String properties_value;
    }

    public String receiver_name_en;


}
