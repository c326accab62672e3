/*
 * Header of one inbound or outbound order being packed, with its totals, pack count and the item
 * lines to pack.
 */
package com.tortarel.JustErp.app.wms.model.Shippingack;

import java.math.BigDecimal;
import java.util.List;

public class IOInfo {
    public long CoId;
    public String IOId;
    public BigDecimal InoutQty;
    public BigDecimal TotalPackQty;
    public int PackCount;
    /**
     * Per-SKU lines, each able to report how much of it is still unpacked.
     */
    public List<IOItem> IOItems;
    public long WmsCoid;
    public long OwnerCoId;
    public String OId;
    public String Remark;
    public boolean IsVip;
}
