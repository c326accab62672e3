/*
 * Serializable request for checking a group wave bin: wave id, PDA pick-seed flag, bin id,
 * quantity, logistics id and package material.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;

public class GroupWaveCheckReqBean implements Serializable {
    public  long waveId;    //long	是
    public  boolean IsPdaPickSeed ;    //bool	是
    public int bindId;    //int	是
    public int qty;
    public String skuSns;
    public String lcId;	//	String	否
    public String PackageMaterial;

    /**
     * skuSns is not set here and stays null until assigned directly.
     */
    public GroupWaveCheckReqBean(long waveId, boolean isPdaPickSeed, int bindId, int qty, String lcId, String PackageMaterial) {
        this.waveId = waveId;
        IsPdaPickSeed = isPdaPickSeed;
        this.bindId = bindId;
        this.qty = qty;
        this.lcId = lcId;
        this.PackageMaterial = PackageMaterial;
    }
}
