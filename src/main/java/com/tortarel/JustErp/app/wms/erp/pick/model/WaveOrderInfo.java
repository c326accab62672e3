/*
 * Summary of one wave with counts, status, type and the picker and seeder names. Its inouts are
 * split into confirmed, cancelled and waiting-for-confirmation lists, and each list has its own
 * count field.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.util.List;

public class WaveOrderInfo {
    public int inoutQty;
    public String waveStatus;
    public String waveType;
    public int skuCount;
    public int skuQty;
    public String picker;
    public String seeder;
    public List<InoutsEntity> confirmInouts;
    /**
     * Each count is a separate int, so nothing here keeps it equal to the size of its list.
     */
    public int confirmInoutQty;
    public List<InoutsEntity> cancelInouts;
    public int cancelInoutQty;
    public List<InoutsEntity> waitConfirmInouts;
    public int waitConfirmInoutQty;

    public static class InoutsEntity {
        public int ioId;
        public String lId;
        public String inoutStatus;
        public String logisticsCompany;
        public String printNo;
    }
}
