/*
 * Request body for moving stock into a bin: type, auto flags, ids, price, bin, SKU, quantity and
 * step.
 */
package com.tortarel.JustErp.app.wms.model;

import java.math.BigDecimal;

public class FastToBinRequest {

  public String inType;
  public boolean BAutoIn;
  public int PoId;
  public boolean isAutoMatch;//是否自动匹配批次
  public int SupplierId;//供应商id
  public String Price;//价格
  public String BinName;//库位
  public String SkuSn;//sku编码  跟选skuid==null   非跟选skuid==skusn
    public String SkuId;//sku编码  跟选的非跟选的
  public BigDecimal Qty;//数量
  public int Step;

  //批次与入库备注
  public String BatchId="";
  public String ProducedDate="";
  public String ExpirationDate="";
  public String Remark="";
  public String LockWhId="";
  public String PartnerBId="";

  public String packSkuSn;

}
