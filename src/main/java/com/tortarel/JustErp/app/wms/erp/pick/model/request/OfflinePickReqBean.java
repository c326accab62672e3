/*
 * Serializable request that describes a pick both as flat fields and as nested shapes, with a
 * PickWaveBean for wave settings and a list of PickSku entries. Each PickSku carries its quantity,
 * per-bin seeded and adjust quantities, the inouts it seeds, and optional batch and special-sku
 * details. Quantities inside the seed structures are Strings, while the top-level ones are int or
 * BigDecimal, so callers must convert when they move values between them.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OfflinePickReqBean implements Serializable {


    public String bin;//储位码
    //----------以下是PickWaveModel包裹字段----------
    public int waveId;//波次id
    public int waveType;//波次或拆单波次
    //----------以下是PickWaveModel包裹字段----------
    public String skuId;//商品skuId
    public int skuQty;//sku可拣数量
    public String pickTime;//拣货时间
    public int pickType;//拣货类型()
    public int qtyTotal;//存库+残次品总数
    /**
     * A BigDecimal, unlike skuQty and qtyTotal, which are ints.
     */
    public BigDecimal qty;//拣货数量
    public boolean IsCalcNext;//是否智能分配下一个
    public boolean IsPickInvert;//是否反序拣货
    public int WppId;
    public String PartnerBId;

    /**
     * Null until it is set here, whereas OfflinePickBean and PickDataBean create their own
     * instance of this type up front.
     */
    public  PickWaveBean PickWaveModel;
    public ArrayList<PickSku> PickSkuList ;



    public static  class  PickSku{


        public String skuId;//商品skuId
        public String bin;//储位码
        public BigDecimal qty  ;//拣货数量
        public BigDecimal LackTotal;
        /**
         * Starts at 0, and no other value is assigned in this class.
         */
        public int localStatus = 0;//sku切换数量时,本地记录状态
        public  List<PickSeedInoutBean> PickSeedInouts;
        /**
         * Starts null, unlike binIdAdjustSeedQty, so check it before iterating.
         */
        public List<binIdSeededQtyBean> binIdSeededQty;
        /**
         * Created as an empty list so that adjustments can be added without a null check.
         */
        public  List<BinIdAdjustSeedQtyBean> binIdAdjustSeedQty = new ArrayList<>();
        public boolean IsChangeBin;
        public boolean calcNextPick;
        public int pdaVersion;
        public int WppId;
        public PickProduceBatchInfoBean PickProduceBatchInfo;
        public PickSpecialSkuBean PickSpecialSku;

        public  static  class  binIdSeededQtyBean{
            /**
             * The seeded quantity is held as text, for example "3", and callers parse it.
             */
            public String seededQty;
            public String binId;
        }

        public  static  class  BinIdAdjustSeedQtyBean{
            public String binId;
            public  String adjustQty;
        }

        public  static  class  PickSpecialSkuBean{
            // 组合商品Id
            public String CombineSkuId;
            // 配码
            public String SkuSn;
        }

        /**
         * One inout line to seed, with snake_case field names, unlike the PascalCase and camelCase
         * names of the enclosing types.
         */
        public static  class  PickSeedInoutBean{
            public String combine_sku_id;//将商品code作为储位放入已拣货区
            public String batch_id; // 是否有残次品 有的话传入真实残次品 无则不传
            public int supplier_id; // 供应商Id  有残次品传真实供应商 无则不传
            public boolean is_limit_producedbatch; // 是否限制生产日期和有效期到期明细
            public String sku_sn; //需要指定配码时的配码
            public String expiration_date; // 有效期  配码有效期
            public String produced_date; // 生产日期 配码生产日期

            public long ioi_id;
            /**
             * Like picked_qty and idx, this is a String rather than a number, so arithmetic needs
             * parsing first.
             */
            public String seed_qty ;
            public long io_id;
            public String sku_id ;
            public long o_id;
            public int co_id;
            public String bin ; // 板位Id 或者 储位编码
            public String picked_qty;
            public String idx;
            public int wave_id;
        }
        /**
         * Holds batch and date values as plain strings, and HasProduceBatch and
         * IsLimitPickProduceBatch default to false.
         */
        public  static  class  PickProduceBatchInfoBean{
            public String BatchId;
            public String ExpirationDate;
            public String ProducedDate;
            public String ProductionBatchFormat;
            public boolean HasProduceBatch;
            public boolean IsLimitPickProduceBatch;
            public int SupplierId;
        }
    }



    /**
     * Wave-level settings that repeat several top-level fields, namely waveType, IsPickInvert,
     * IsCalcNext and PartnerBId. These are separate fields, so setting one copy leaves the other
     * unchanged.
     */
    public static class PickWaveBean{
        public int waveType;//波次或拆单波次
        public boolean IsPickInvert;
        public boolean IsCalcNext;
        public String PartnerBId;
        public int pickType;
        public int WaveId;
    }




}
