/*
 * Stock quantity summary: main, in, defective and return quantities, pack totals and an overflow
 * flag. Quantities are held as strings, not numbers.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

public class QtyInfoModel {

    public String totalPackQty;
    public String totalUnPackSkuQty;
    public String totalPackSkuQty;
    public boolean packOverFlow;
    public String packActivated;

    public String mainQty;
    public String inQty;
    public String defectiveQty;
    public String returnQty;
    public String qty;
    /**
     * packType, created and batch_id start as "" while the other strings start as null, so empty
     * checks differ between them.
     */
    public String packType = "";
    public String created = "";
    public String bin_id;
    public String batch_id = "";

    /**
     * Leaves out packType, created, bin_id, batch_id and packOverFlow, so two objects that differ
     * only in those fields print the same.
     */
    @Override
    public String toString() {
        return "QtyInfoModel{" +
                "packActivated='" + packActivated + '\'' +
                ", qty='" + qty + '\'' +
                ", mainQty='" + mainQty + '\'' +
                ", inQty='" + inQty + '\'' +
                ", returnQty='" + returnQty + '\'' +
                ", defectiveQty='" + defectiveQty + '\'' +
                ", totalPackQty='" + totalPackQty + '\'' +
                ", totalPackSkuQty='" + totalPackSkuQty + '\'' +
                ", totalUnPackSkuQty='" + totalUnPackSkuQty + '\'' +
                '}';
    }
}
