/*
 * Holds a staged purchase-return response. It carries a loaded-all flag, one PurchaseBackSkuInfo,
 * and a list of per-SKU quantity entries. Every field is private, with a getter and setter whose
 * names follow the capitalized field names. The nested QtyInfosBean holds one quantity row. The
 * nested SkuInfoBean is a separate SKU description with its own toString. The outer SkuInfo field
 * is of type PurchaseBackSkuInfo, not SkuInfoBean. Nothing is initialized, so the list and the SKU
 * info are null, and the flag is false, until they are set.
 */
package com.tortarel.JustErp.app.wms.model;

import com.tortarel.JustErp.app.wms.erp.purchaseback.model.PurchaseBackSkuInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PuchaseBackStagingResponseModel implements Serializable {

    /**
     * The getter for this flag is named isIsLoadedAll because the field name already begins with
     * Is.
     */
    private boolean IsLoadedAll;
    private PurchaseBackSkuInfo SkuInfo;

    /**
     * The setter stores the caller's list directly, and the getter returns that same list.
     */
    private List<QtyInfosBean> QtyInfos;

    public PurchaseBackSkuInfo getSkuInfo() {
        return SkuInfo;
    }

    public void setSkuInfo(PurchaseBackSkuInfo SkuInfo) {
        this.SkuInfo = SkuInfo;
    }

    public boolean isIsLoadedAll() {
        return IsLoadedAll;
    }

    public void setIsLoadedAll(boolean IsLoadedAll) {
        this.IsLoadedAll = IsLoadedAll;
    }

    public List<QtyInfosBean> getQtyInfos() {
        return QtyInfos;
    }

    public void setQtyInfos(List<QtyInfosBean> QtyInfos) {
        this.QtyInfos = QtyInfos;
    }

    /**
     * One quantity row: two SKU identifiers, a SKU code and a BigDecimal quantity, each null until
     * set.
     */
    public static class QtyInfosBean {
        private String NumSkuId;
        private String SkuCode;
        private String SkuId;
        private BigDecimal Qty;

        public String getNumSkuId() {
            return NumSkuId;
        }

        public void setNumSkuId(String NumSkuId) {
            this.NumSkuId = NumSkuId;
        }

        public String getSkuCode() {
            return SkuCode;
        }

        public void setSkuCode(String SkuCode) {
            this.SkuCode = SkuCode;
        }

        public String getSkuId() {
            return SkuId;
        }

        public void setSkuId(String SkuId) {
            this.SkuId = SkuId;
        }

        public BigDecimal getQty() {
            return Qty;
        }

        public void setQty(BigDecimal Qty) {
            this.Qty = Qty;
        }
    }

    /**
     * Describes a scanned SKU with its ids, code, properties, supplier and sub-pack quantity. The
     * sub-pack quantity is a string, not a number.
     */
    public static class SkuInfoBean {

        private String ScanSkuId;
        private String SkuId;
        private String IId;
        private String SkuCode;
        private String PropertiesValue;

        private String SupplierId;

        private String SubPackQty;

        public String getSupplierId() {
            return SupplierId;
        }

        public void setSupplierId(String supplierId) {
            SupplierId = supplierId;
        }

        public String getScanSkuId() {
            return ScanSkuId;
        }

        public void setScanSkuId(String ScanSkuId) {
            this.ScanSkuId = ScanSkuId;
        }

        public String getSkuId() {
            return SkuId;
        }

        public void setSkuId(String SkuId) {
            this.SkuId = SkuId;
        }

        public String getIId() {
            return IId;
        }

        public void setIId(String IId) {
            this.IId = IId;
        }

        public String getSkuCode() {
            return SkuCode;
        }

        public void setSkuCode(String SkuCode) {
            this.SkuCode = SkuCode;
        }

        public String getPropertiesValue() {
            return PropertiesValue;
        }

        public void setPropertiesValue(String PropertiesValue) {
            this.PropertiesValue = PropertiesValue;
        }

        public String getSubPackQty() {
            return SubPackQty;
        }

        public void setSubPackQty(String subPackQty) {
            SubPackQty = subPackQty;
        }

        /**
         * Joins the field values into one line after the label skuInfo. SupplierId is not
         * included, and null fields print as the word null.
         */
        @Override
        public String toString() {
            return "skuInfo{" +
                    "ScanSkuId=" + ScanSkuId +
                    ", SkuId=" + SkuId +
                    ", IId=" + IId +
                    ", SkuCode=" + SkuCode +
                    ", PropertiesValue=" + PropertiesValue +
                    ", SubPackQty=" + SubPackQty +
                    '}';
        }
    }
}
