/*
 * Preview of a pickup that mixes individually scanned sn entries with SKU-level quantities. The
 * count and price totals combine both kinds.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import com.tortarel.JustErp.common.util.DecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PickupPreviewNode {

    public List<PickupSnEntity> snEntities = new ArrayList<>();
    public List<PickupRequest.SkuQty> skuList = new ArrayList<>();

    public List<String> getSnList() {
        List<String> sns = new ArrayList<>();
        // A null snEntities list gives an empty list rather than null.
        if (snEntities == null) {
            return sns;
        }
        for (PickupSnEntity entity : snEntities) {
            sns.add(entity.skuSn);
        }
        return sns;
    }

    public int getTotalCount() {
        int count = 0;
        // Each sn entry counts as one, and each SkuQty adds its qty; for example, 2 entries plus a
        // SkuQty of 3 give 5.
        if (snEntities != null) {
            count += snEntities.size();
        }
        if (skuList != null) {
            for (PickupRequest.SkuQty entity : skuList) {
                count += entity.qty;
            }
        }
        return count;
    }

    public BigDecimal getTotalPrice() {
        BigDecimal total = BigDecimal.ZERO;
        // Adds the costPrice of each entry, plus price times qty for each SkuQty, through
        // DecimalUtil; for example, entries of 10 and 12 plus 3 at 5 give 37.
        if (snEntities != null) {
            for (PickupSnEntity entity : snEntities) {
                total = DecimalUtil.add(total, entity.costPrice);
            }
        }
        if (skuList != null) {
            for (PickupRequest.SkuQty entity : skuList) {
                total = DecimalUtil.add(total, DecimalUtil.multiply(entity.price, entity.qty));
            }
        }
        return total;
    }
}
