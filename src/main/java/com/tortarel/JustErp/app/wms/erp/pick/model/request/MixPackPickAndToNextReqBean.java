/*
 * Request that lists picked skus for a wave, each with a bin, a quantity, a pick type and pack
 * details, plus wave-level invert and calc-next flags.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 拣货下一个接口
 */
public class MixPackPickAndToNextReqBean{
    /**
     * 波次Id
     */
    public int WaveId;
    /**
     *分区类型（工作人员的分区Id）可不传
     */
    public String PartnerBId;

    public boolean IsCalcNext;
    public boolean IsPickInvert;
    public ArrayList<PickSku> PickSkuList;


    public static class  PickSku{

        public String SkuId;//SKU编码
        public String Bin;//储位编码
        /**
         * Starts null rather than zero, so callers must set it before any arithmetic.
         */
        public BigDecimal Qty;//拣货数量
        public int PickType;//拣货类型
        /**
         * 是否是整件拣货
         */
        public boolean IsFullPackPick;
        public String PackId;//条码
    }



}
