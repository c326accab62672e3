/*
 * Backend reply describing how much of a scanned SKU is left to sow and whether the SKU, area or
 * wave is finished.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class BackendLoadSkuSeedQtyResBean implements Serializable {

    public BigDecimal Qty; //建议播种器按钮数量，播种台按此数量显示播种按钮（依据器具和临时商品依据实际扫描到播种器的数量显示播种按钮）

    public boolean IsSkuSeeded;        //商品是否全部投播完成
    public SeedSkuResultBean seedSkuResult;      //商品投播放结果
    public int unSeedQty;            //剩余未投放的商品数量
    public boolean IsLastSeedArea;
    public String SeedSkusn;


    /**
     * Nested result of placing the SKU, giving the target bin and the remaining count.
     */
    public static class SeedSkuResultBean {
        public boolean isAllSeedFinish;//全部播种完成
        public String coId;
        public int binId;
        public int currUnSeedQty;//播种商品数量为0为播种完成
        public boolean isCurrentAreaSeedFinish;//播种区域播完
    }
}
