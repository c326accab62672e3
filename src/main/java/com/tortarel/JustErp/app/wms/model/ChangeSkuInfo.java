/*
 * Serializable record of the target SKU, bin, name and expected quantity after a change; every
 * field defaults non-null.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class ChangeSkuInfo implements Serializable{
    public String changeSkuId = "";//变更后商品id

  public String changeBin="";//变更后库位
  public String propertiesValue="";//变更商品型号
  public String name="";//变更商品名称
  public String iId="";//变更Iid
  public BigDecimal changeQty= BigDecimal.ZERO;//预期数量


}
