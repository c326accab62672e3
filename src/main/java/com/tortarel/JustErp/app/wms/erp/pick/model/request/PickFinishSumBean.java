/*
 * Serializable request with a wave id, an invert flag, an integer pick type and PartnerBId, all at
 * Java defaults until set.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

import java.io.Serializable;

/**
 * 完成一次汇总
 *
 */
public class PickFinishSumBean implements Serializable {
     public  int WaveId;
     public  boolean IsPickInvert;
     public  int PickType;
     public  String PartnerBId;



}
