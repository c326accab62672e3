/*
 * Serializable packaging entry: type, material id, quantity, and the name, properties and picture
 * shown for it.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;

public class InoutPackageBean implements Serializable {

    public int Type;
    /// 包材Id
    public String SkuId;
    /// 数量
    public int Qty;
    public String Name;
    public String Properties;
    public String Pic;
}
