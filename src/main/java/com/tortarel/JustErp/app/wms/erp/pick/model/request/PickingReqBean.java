/*
 * Request for one pick action, built in a single constructor call that copies each argument into a
 * field. It keeps both the sent bin and quantity and their origin values, along with batch, date
 * and supplier details, a remark and the seeding lines from PickListResp.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp;

import java.util.List;

public class PickingReqBean {
    /**
     * WppId and WppIds are separate arguments, a long and a String, and the constructor does not
     * derive one from the other.
     */
    public long WppId;//wppId
    public String WppIds;//wppIds
    public long WaveId;//波次id
    public String Bin;//拣货储位
    /**
     * Bin and originBin, and likewise Qty and originQty, are filled from different arguments,
     * pickBin and originBin, and pickQty and originQty.
     */
    public String originBin;//拣货储位源储位
    public String SkuId;//skuId 就是编码
    public String CombineSkuId;//组合sku，条码,默认为sku编码,销售组合不传递
    public int Qty;//拣货数量
    public int originQty;//拣货数量
    public boolean IsChangeBin;//修改的储位
    public String ExpirationDate;//有效期
    public String ProducedDate;//生产日期
    public String BatchId;//生产批号
    public long SupplierId;//供应商Id
    public String remark; // 拣货备注
    public List<PickListResp.DataBean.BindInfoBean> PickSeedInouts; // 播种拣货


    /**
     * The order of the arguments matters: pickBin comes before originBin, pickQty before
     * originQty, and pickSeedInouts before remark. Because several neighbouring parameters share a
     * type, swapped arguments still compile.
     */
    public PickingReqBean(long wppId, String wppIds, long waveId, String pickBin, String originBin, String skuId,
                          String combineSkuId, int pickQty, int originQty,
                          boolean isChangeBin, String ExpirationDate, String ProducedDate, String BatchId, long SupplierId,
                          List<PickListResp.DataBean.BindInfoBean> pickSeedInouts,String remark) {

        this.WppId = wppId;
        this.WppIds = wppIds;
        this.WaveId = waveId;
        this.Bin = pickBin;
        this.originBin = originBin;
        this.SkuId = skuId;
        this.originQty = originQty;

        this.CombineSkuId = combineSkuId;
        this.Qty = pickQty;
        this.IsChangeBin = isChangeBin;
         this.ExpirationDate=ExpirationDate;
        this.ProducedDate=ProducedDate;
       this.BatchId=BatchId;
       this.SupplierId =SupplierId;
       this.remark=remark;
        // The list is stored by reference, so later changes to the caller's list are seen by this
        // request.
        PickSeedInouts=pickSeedInouts;


    }

    /**
     * Returns the public remark field, so reading either one gives the same value.
     */
    public String getPickRemark() {
        return remark;
    }
}
