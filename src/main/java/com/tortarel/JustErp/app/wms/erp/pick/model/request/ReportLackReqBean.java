/*
 * Request for one sku at a bin in a wave, with the same fields as PickingReqBean except the origin
 * values, the remark and the seeding lines.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

public class  ReportLackReqBean{
    public long WppId;//wppId
    public String WppIds;//wppIds
    public long WaveId;//波次id
    public  String Bin;//拣货储位
    public String SkuId;//skuId 就是编码
    public String CombineSkuId;//组合sku，条码,默认为sku编码,销售组合不传递
    public int Qty;//拣货数量
    public boolean IsChangeBin;//拣货储位

    public String ExpirationDate;//有效期
    public String ProducedDate;//生产日期
    public String BatchId;//生产批号
    public long SupplierId;//供应商Id

    /**
     * Copies each argument into the field in the same position, with pickQty going to Qty. Three
     * parameters are long and several neighbouring ones are String, so swapped arguments still
     * compile. The String values, including null, are stored as passed.
     */
    public ReportLackReqBean(long wppId, String wppIds, long waveId,  String Bin, String skuId,
                             String combineSkuId, int pickQty,
                              boolean IsChangeBin, String ExpirationDate,
                             String ProducedDate,
                             String BatchId,
                             long SupplierId) {

        this.WppId = wppId;
        this.WppIds = wppIds;
        this.WaveId = waveId;
        this.Bin = Bin;
         this.SkuId = skuId;

        this.CombineSkuId = combineSkuId;
        this.Qty = pickQty;
        this.IsChangeBin = IsChangeBin;

         this.ExpirationDate=ExpirationDate;
        this.ProducedDate=ProducedDate;
       this.BatchId=BatchId;
       this.SupplierId =SupplierId;
    }
}
