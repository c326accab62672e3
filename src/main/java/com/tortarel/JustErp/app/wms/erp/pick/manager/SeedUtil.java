/*
 * Derives, from a seed wave, the batch whose orders still wait for sowing, producing the
 * SowBatchModel that the finish-sowing confirm screen lists.
 */
package com.tortarel.JustErp.app.wms.erp.pick.manager;

import com.tortarel.JustErp.app.wms.erp.pick.model.SowBatchModel;
import com.tortarel.JustErp.app.wms.erp.pick.model.SowOrderModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;

import java.util.List;

public class SeedUtil {

    /**
     * 获取未结束播种的订单所在批次
     */
    public static SowBatchModel getUnFinishSowBatch(SeedWaveModel seedWaveInfo){
        SowBatchModel sowBatchModel=new SowBatchModel();
        // Null or empty input yields a model with a null batchId and an empty order list, never
        // null.
        if(seedWaveInfo==null || seedWaveInfo.Inouts==null || seedWaveInfo.Inouts.size()==0){
            return sowBatchModel;
        }
        sowBatchModel.batchId=String.valueOf(seedWaveInfo.wave_id);
        List<InoutModel> inouts=seedWaveInfo.Inouts;
        for(int i=0;i<inouts.size();i++){
            InoutModel inoutModel=inouts.get(i);
            // Only inouts in the waitconfirm status, compared ignoring case, are checked.
            if(inoutModel.status.equalsIgnoreCase("waitconfirm")){
                List<InoutItemModel> inoutItems=inoutModel.items;
                for(int j=0;j<inoutItems.size();j++){
                    InoutItemModel inoutItemModel=inoutItems.get(j);
                    // An order counts as unfinished once any item has more ordered than sown; e.g.
                    // items (qty 3, seed_qty 3) and (qty 2, seed_qty 1) add the order on the
                    // second item, and break keeps it to one entry.
                    if(inoutItemModel.qty>inoutItemModel.seed_qty){
                        SowOrderModel sowOrderModel=new SowOrderModel();
                        sowOrderModel.orderId=String.valueOf(inoutModel.io_id);
                        sowBatchModel.orderModelList.add(sowOrderModel);
                        break;
                    }
                }
            }
        }
        return sowBatchModel;
    }

}
