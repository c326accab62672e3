/*
 * Serializable request holding paging values, a wave id, invert and calc-next flags, a pick type
 * and PartnerBId.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

import java.io.Serializable;

public class LoadFirstPickBean implements Serializable {
    public  int PageSize;
    public int PageNum;
    public String waveId;
    public boolean IsPickInvert;
    public  boolean IsCalcNext;
    public String PickType;

    public String PartnerBId;



}
