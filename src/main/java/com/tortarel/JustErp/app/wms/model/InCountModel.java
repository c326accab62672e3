/*
 * Serializable count payload with warehouse, order, batch and pack fields.
 */
package com.tortarel.JustErp.app.wms.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class InCountModel implements Serializable {

	public String inType;
 public String whId;
 public String remark;
 public String bioId;
 public String mobileBin;
 public String packId;

  public String poId;
  public String deliveryNo;
  //单据批次
  public String batchId;
  public String LockWhId;
  public String producedDate;
	public String MatchLabelGroup;
  public String expirationDate;
 /**
  * Kept as raw JSONArray values, as are items and packSnItems, so their element shape is not
  * checked here.
  */
 public JSONArray OnceSkus;//一票多件

  public int supplierId;
  public JSONArray items;
	public JSONArray packSnItems;

  public String inId;

  public int packQty=0;
  public String lid;

  public long qcId;

  public boolean inByPack = false;
  public boolean IsCheckMixPack=false;//是否检查条码倍数
}
