/*
 * One SKU line with picture, properties, total and shelved quantities, standard box quantity, and
 * a separately kept local value.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.response;

import java.io.Serializable;
import java.math.BigDecimal;

public class IoIdSkuBean  implements  Serializable{
    public String pic;
    public String propertiesValue;
    public String iId;
    public String name;
    public String skuId;
    public BigDecimal qty;
    public BigDecimal onShelvesQty;
    public BigDecimal default_pack_qty; //标准装箱数
    public BigDecimal localQty; //用于存储本地数值
}
