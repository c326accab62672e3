/*
 * Holds the CheckPackJson reply: the box, its supplier and the rows already packed in it. The
 * fields keep the reply's snake_case names and are read through plain getters and setters, with no
 * logic between them. items starts as an empty list and each row's quantities start at zero, so a
 * reply that leaves them out still gives callers a non-null list and numbers to add to.
 */
package com.tortarel.JustErp.app.wms.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /app/wms/ToPack/ToPack.aspx CheckPackJson: the box id (the one the server assigned
 * when none was typed), its supplier and the SKU rows already in the box with their batches.
 */
public class ErpToPackCheckPackResponseModel {
    private String pack_id;
    /**
     * An int, so a reply without a supplier leaves 0 here.
     */
    private int supplier_id;
    /**
     * Starts empty, so a box with no rows gives an empty list; setItems(null) replaces it with
     * null.
     */
    private List<ItemsBean> items = new ArrayList<>();

    public String getPack_id() {
        return pack_id;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public int getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        this.items = items;
    }

    /**
     * One SKU row of the box.
     */
    public static class ItemsBean {
        private String sku_id;
        private String i_id;
        private String name;
        private String short_name;
        private String properties_value;
        /**
         * qty and pack_qty start at zero; compare them with compareTo, because BigDecimal.equals
         * also compares scale, so 1.0 and 1.00 are not equal.
         */
        private BigDecimal qty = BigDecimal.ZERO;
        private BigDecimal pack_qty = BigDecimal.ZERO;
        private String pb_id;            // 批次号
        private String pb_date;          // 生产日期
        private String expiration_date;  // 有效期
        /**
         * The batch's supplier is kept apart from the row's supplier_id below; both are 0 when
         * absent.
         */
        private int pb_supplier;         // 批次的供应商
        private int supplier_id;
        private String supplier_name;

        public String getSku_id() {
            return sku_id;
        }

        public void setSku_id(String sku_id) {
            this.sku_id = sku_id;
        }

        public String getI_id() {
            return i_id;
        }

        public void setI_id(String i_id) {
            this.i_id = i_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

        public String getProperties_value() {
            return properties_value;
        }

        public void setProperties_value(String properties_value) {
            this.properties_value = properties_value;
        }

        public BigDecimal getQty() {
            return qty;
        }

        public void setQty(BigDecimal qty) {
            // A null passed here replaces the zero default, so callers that add to qty would then
            // get null.
            this.qty = qty;
        }

        public BigDecimal getPack_qty() {
            return pack_qty;
        }

        public void setPack_qty(BigDecimal pack_qty) {
            this.pack_qty = pack_qty;
        }

        public String getPb_id() {
            return pb_id;
        }

        public void setPb_id(String pb_id) {
            this.pb_id = pb_id;
        }

        public String getPb_date() {
            return pb_date;
        }

        public void setPb_date(String pb_date) {
            this.pb_date = pb_date;
        }

        public String getExpiration_date() {
            return expiration_date;
        }

        public void setExpiration_date(String expiration_date) {
            this.expiration_date = expiration_date;
        }

        public int getPb_supplier() {
            return pb_supplier;
        }

        public void setPb_supplier(int pb_supplier) {
            this.pb_supplier = pb_supplier;
        }

        public int getSupplier_id() {
            return supplier_id;
        }

        public void setSupplier_id(int supplier_id) {
            this.supplier_id = supplier_id;
        }

        public String getSupplier_name() {
            return supplier_name;
        }

        public void setSupplier_name(String supplier_name) {
            this.supplier_name = supplier_name;
        }
    }
}
