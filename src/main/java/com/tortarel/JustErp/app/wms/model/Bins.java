/*
 * Serializable bin row whose strings default to empty and Qty to ZERO, with a list of serial
 * codes.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Bins implements Serializable {

  public String Bin="";

  public String Skuid="";

  public BigDecimal Qty= BigDecimal.ZERO;

  public String IId="";

  public String PropertiesValue="";

  public String Name="";

  // skusn集合
  public List<String> skusns=null;
  public String BatchId = "";
  public String ProducedDate = "";
  public String ExpirationDate = "";
  public String SupplierName = "";
  public int SupplierId=0;

  public Bins() {
    skusns = new ArrayList<>();
  }

  /**
   * Also returns false when skusns has been set to null.
   */
  public boolean isSkusn(){
	return skusns != null && !skusns.isEmpty();
  }

  /**
   * Duplicates are dropped with a linear contains check, so adding "A" twice keeps one entry.
   */
  public void addSkusn(String sknsn) {
      if (!skusns.contains(sknsn)) {
          skusns.add(sknsn);
      }
  }
}
