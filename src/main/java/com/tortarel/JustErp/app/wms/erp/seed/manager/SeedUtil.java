/*
 * Builds a sowing batch from a wave, listing the orders that await confirmation and still have
 * goods left to sow. Two overloads accept either the shared wave model or the seed wave response
 * bean and run the same scan: each inout whose status is waitconfirm is checked item by item, and
 * its id is added once if any item still has unsown quantity.
 */
package com.tortarel.JustErp.app.wms.erp.seed.manager;

import com.tortarel.JustErp.app.wms.erp.seed.model.SeedWaveRespBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SowBatchModel;
import com.tortarel.JustErp.app.wms.erp.seed.model.SowOrderModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;

import java.util.List;

public class SeedUtil {
    /**
     * Returns a batch whose id is the wave id and whose order list holds one entry per unfinished
     * waiting order, in the wave's inout order.
     */
    public static SowBatchModel getUnFinishSowBatch(SeedWaveModel seedWaveModel) {
        SowBatchModel sowBatchModel = new SowBatchModel();
        // A null wave or a missing or empty inout list yields an empty batch with a null batch id,
        // never null.
        if (seedWaveModel == null || seedWaveModel.Inouts == null || seedWaveModel.Inouts.size() == 0) {
            return sowBatchModel;
        }

        SeedWaveModel waveModel = seedWaveModel;
        //追加仍有未播种商品的待确认订单
        sowBatchModel.batchId = String.valueOf(waveModel.wave_id);
        List<InoutModel> inouts = waveModel.Inouts;
        for (int i = 0; i < inouts.size(); i++) {
            InoutModel inoutModel = inouts.get(i);
            // Matching ignores case, so WaitConfirm also qualifies; inouts in any other status are
            // skipped entirely.
            if (inoutModel.status.equalsIgnoreCase("waitconfirm")) {
                List<InoutItemModel> inoutItems = inoutModel.items;
                for (int j = 0; j < inoutItems.size(); j++) {
                    InoutItemModel inoutItem = inoutItems.get(j);
                    // For example, an item with qty 5 and seed_qty 3 has goods left, so the order
                    // is added; with qty 5 and seed_qty 5 it is not.
                    if (DecimalUtil.greaterThan(inoutItem.qty, inoutItem.seed_qty)) {
                        SowOrderModel orderModel = new SowOrderModel();
                        orderModel.orderId = String.valueOf(inoutModel.io_id);
                        sowBatchModel.orderModelList.add(orderModel);
                        // Stopping at the first unfinished item adds each order at most once.
                        break;
                    }
                }
            }
        }
        return sowBatchModel;
    }

    /**
     * Same scan as the overload above, reading the inouts and wave id from the response bean.
     */
    public static SowBatchModel getUnFinishSowBatch(SeedWaveRespBean seedWaveBean) {
        SowBatchModel sowBatchModel = new SowBatchModel();
        if (seedWaveBean == null || seedWaveBean.Inouts == null || seedWaveBean.Inouts.size() == 0) {
            return sowBatchModel;
        }
        SeedWaveRespBean waveModel = seedWaveBean;
        //追加仍有未播种商品的待确认订单
        sowBatchModel.batchId = String.valueOf(waveModel.wave_id);
        List<InoutModel> inouts = waveModel.Inouts;
        for (int i = 0; i < inouts.size(); i++) {
            InoutModel inoutModel = inouts.get(i);
            if (inoutModel.status.equalsIgnoreCase("waitconfirm")) {
                List<InoutItemModel> inoutItems = inoutModel.items;
                for (int j = 0; j < inoutItems.size(); j++) {
                    InoutItemModel inoutItem = inoutItems.get(j);
                    if (DecimalUtil.greaterThan(inoutItem.qty, inoutItem.seed_qty)) {
                        SowOrderModel orderModel = new SowOrderModel();
                        orderModel.orderId = String.valueOf(inoutModel.io_id);
                        sowBatchModel.orderModelList.add(orderModel);
                        break;
                    }
                }
            }
        }
        return sowBatchModel;
    }
}
