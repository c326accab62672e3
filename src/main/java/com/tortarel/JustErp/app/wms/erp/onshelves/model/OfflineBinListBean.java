/*
 * Serializable holder for a SKU's bin entries grouped by warehouse, plus a recommended bin and
 * whether a bin is bound.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfflineBinListBean implements Serializable {
    public List<SkuBinInfoWhIdBean.SkuBinItem> binList = new ArrayList<>();
    public String recommendBin;
    public boolean isBindBin;
}
