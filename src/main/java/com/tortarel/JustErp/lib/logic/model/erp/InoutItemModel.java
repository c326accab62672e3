/*
 * Holds one item line of an InoutModel. It carries the SKU identity and name, and the total and
 * seeded quantities as BigDecimal. It also has spec text, a locally set serial string, and batch
 * and date fields.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.math.BigDecimal;

/**懒的判空 可用key有  :
 * sku_id
 * name
 * qty
 * properties_value
 *
 */

public class InoutItemModel {
    public long ioi_id;
    public String i_id;
    public String sku_id;
    public String name;
    /**
     * qty and seed_qty may be null, since they have no initial value.
     */
    public BigDecimal qty;
    public String co_id;
    public String status;
    public String properties_value; // id-1;id-2;id-3
    public BigDecimal seed_qty;

    public String seedSkuSn; //本地值，用于在播种时map存储抖音售后单 未退回赠品码

    public String produced_date;
    public String batch_id;
    public String expiration_date;
    public boolean isLimitProducedBatch;
}
