/*
 * Shelving result: per-bin quantities in sku_items, plus the batch, dates, supplier, document code
 * and expected pack counts.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OnShelvesRespBean implements Serializable {

    public List<Item> sku_items;
    public String batchId;
    public String date; //生产日期
    public String expirationDate; //有效期
    public int supplierId;
    public String code; //单号
    public String supplierName; //供应商名字
    public BigDecimal fromPackQty; //小范围预计入库的小包装数量
    public BigDecimal fromTotalPackQty; //总预计入库的小包装数量

    public static class Item {
        public String bin;
        public BigDecimal qty;
    }
}
