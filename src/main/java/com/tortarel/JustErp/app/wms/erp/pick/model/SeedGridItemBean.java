/*
 * One seeding grid entry with an idx, the sku and io ids, a status, seed and picked quantities,
 * and co_id and ioi_id. The quantities and strings start null and the ids start at zero.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.math.BigDecimal;

public class SeedGridItemBean {
    public int idx;
    public String sku_id;
    public long io_id;
    public String status;
    public BigDecimal seed_qty;
    public BigDecimal picked_qty;
    public String co_id;
    public long ioi_id;
}
