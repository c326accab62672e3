/*
 * Holds one SKU's id, name and not-yet-picked quantity, all as public Strings, the quantity
 * included.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class UnpickSkuInfo implements Serializable {
    //    "SkuId":"6905013145978",
//            "SkuName":"佰分电子秤",
//            "UnPickQty":10.0
    public String SkuId;
    public String SkuName;
    public String UnPickQty;
}
