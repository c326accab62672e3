package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of a box being packed: the SKU, how many of it go into the box, and its batch.
 * skuSn is the last code scanned for the row; appendSkusn collects every unique code scanned
 * into it, which the save request sends as skuSnList.
 */
public class ErpToPackItem implements Serializable {
    public String skuId = "";
    public String skuName = "";
    public String skuStyle = "";        // 款式编码 (i_id)
    public String skuColor = "";        // 颜色规格
    public String skuStandardNum = "";
    public String skuPicture = "";
    public String skuSn = "";
    public String bin = "";
    public BigDecimal skuCount = BigDecimal.ZERO;
    public BigDecimal qty = BigDecimal.ZERO;
    public String batchId = "";
    public String producedDate = "";
    public String expirationDate = "";
    public int supplierId;
    public String supplierName = "";
    private final List<String> skuSnList = new ArrayList<>();

    /**
     * Adds a scanned unique code to this row; empty codes and codes already held are skipped.
     */
    public void appendSkusn(String sn) {
        if (sn == null || sn.isEmpty() || skuSnList.contains(sn)) {
            return;
        }
        skuSnList.add(sn);
    }

    public List<String> getSkuSnList() {
        return skuSnList;
    }
}
