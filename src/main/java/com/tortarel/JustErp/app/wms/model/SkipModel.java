/*
 * Holds a skipped pick: wave, SKU, quantity, partner, bin and mode flags.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class SkipModel implements Serializable {
    public int waveId;
    public String skuId;
    /**
     * Quantity and partner fields start as zero or an empty string, but bin and skuId start as
     * null.
     */
    public BigDecimal qty = BigDecimal.ZERO;
    public String PartnerBName = "";
    public String PartnerBId = "";
    public String bin;
    public boolean orderPick; // 是否是按订单拣货模式
    public boolean takeStock;

}
