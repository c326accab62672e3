/*
 * Groups the NhSkuInfo lines of one supplier. skus starts empty, not null.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.util.ArrayList;

public class NhSupplier {

    public int supplierId;
    public String supplierName;
    public ArrayList<NhSkuInfo> skus = new ArrayList<>();
}
