/*
 * Pairs a source SKU id with a quantity kept as text.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class SrcSkuIdListModel  implements Serializable {

    public String src_sku_id; //源SKuID
    public String qty;  //数量
}
