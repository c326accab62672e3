/*
 * Holds a package number, its SKU lines with colour code and decimal quantity, and a
 * string-to-string map of QR code data.
 */
package com.tortarel.JustErp.app.wms.erp.topack.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class BoxMarkPrint {
    public String PackageNo;//装箱单号
    public List<SkuPrint> Skus;
    public Map<String,String> QRCode;//二维码
    public static class SkuPrint {
        public String SkuCode;
        public String ColorCode;
        public BigDecimal Qty;
    }
}
