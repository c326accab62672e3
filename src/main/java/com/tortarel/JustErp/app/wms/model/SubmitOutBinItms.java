/*
 * Builds a stock-out submission that groups SKU lines under storage bins. The append methods keep
 * at most one entry per bin, one SKU entry per sku_id within a bin, and each serial number once
 * per SKU. Bin and sku_id matches go through StringUtil.equalsIgnoreCase, while serial numbers are
 * compared with List.contains. The lookups return the stored objects themselves, so a caller can
 * fetch a bin or SKU and append to it in place. The setters skip all of this de-duplication.
 */
package com.tortarel.JustErp.app.wms.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SubmitOutBinItms {


    /**
     * is_sku_sn : 1
     * items : [{"bin":"","skuItems":[{"qty":1,"sku_id":"","skusns":[]}]}]
     * out_type : 盘亏出库
     * out_user :
     * remark : 上传盘点单
     */
    private int is_sku_sn = -1;
    private String out_type;
    private String out_user;
    private String remark;
    /**
     * Null until the first appendBinItem or setItems; every lookup treats a null list like an
     * empty one and reports not found.
     */
    private List<ItemsBean> items;
    /**
     * Public with no accessor and no entry in the sample above; nothing in this class reads or
     * writes it.
     */
    public String lockWhId;


    /**
     * Adds binItem only when no stored bin matches its bin; on a match the new object and its SKU
     * lines are dropped, not merged. Example: with bin "A1" holding SKU X, appending another "A1"
     * entry holding SKU Y leaves only X under "A1". The loop reads the nested class's private bin
     * field directly, which Java allows within one top-level class.
     */
    public void appendBinItem(ItemsBean binItem) {
        if (items == null) {
            items = new ArrayList<>();
        }
        boolean isContain = false;
        for (ItemsBean b : items) {
            if (StringUtil.equalsIgnoreCase(b.bin, binItem.bin)) {
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            items.add(binItem);
        }
    }

    /**
     * Scans bins in list order and returns true at the first match; false when the list is null,
     * empty or has no match.
     */
    public boolean containsBin(String bin) {
        if (items == null || items.isEmpty()) {
            return false;
        } else {
            for (ItemsBean b : items) {
                if (StringUtil.equalsIgnoreCase(b.bin, bin)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the stored ItemsBean itself, so appendSku on the result changes this submission;
     * null when nothing matches.
     */
    public ItemsBean getBinItem(String bin) {
        if (items == null || items.isEmpty()) {
            return null;
        } else {
            for (ItemsBean b : items) {
                if (StringUtil.equalsIgnoreCase(b.bin, bin)) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * A matching bin whose SKU list is null or empty ends the search with false at once. A
     * matching bin whose SKUs lack sku lets the scan continue to later bin entries, which can
     * repeat a bin only after setItems.
     */
    public boolean containsSku(String bin, String sku) {
        if (items == null || items.isEmpty()) {
            return false;
        } else {
            for (ItemsBean ib : items) {
                if (StringUtil.equalsIgnoreCase(ib.bin, bin)) {
                    if (ib.skuItems == null || ib.skuItems.isEmpty()) {
                        return false;
                    } else {
                        for (ItemsBean.SkuItemsBean isb : ib.skuItems) {
                            if (StringUtil.equalsIgnoreCase(isb.sku_id, sku)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same search rules as containsSku, but returns the stored SkuItemsBean so setQty or
     * appendSkuSn on it updates the submission; null in every not-found case.
     */
    public ItemsBean.SkuItemsBean getSkuByBin(String bin, String sku) {
        if (items == null || items.isEmpty()) {
            return null;
        } else {
            for (ItemsBean ib : items) {
                if (StringUtil.equalsIgnoreCase(ib.bin, bin)) {
                    if (ib.skuItems == null || ib.skuItems.isEmpty()) {
                        return null;
                    } else {
                        for (ItemsBean.SkuItemsBean isb : ib.skuItems) {
                            if (StringUtil.equalsIgnoreCase(isb.sku_id, sku)) {
                                return isb;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public int getIs_sku_sn() {
        return is_sku_sn;
    }

    /**
     * Until this is called the flag holds its initial -1, so an unset flag can be told apart from
     * 0 or 1.
     */
    public void setIs_sku_sn(int is_sku_sn) {
        this.is_sku_sn = is_sku_sn;
    }

    public String getOut_type() {
        return out_type;
    }

    public void setOut_type(String out_type) {
        this.out_type = out_type;
    }

    public String getOut_user() {
        return out_user;
    }

    public void setOut_user(String out_user) {
        this.out_user = out_user;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Stores the given list reference as is, duplicates included; later appendBinItem calls add to
     * that same list.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One bin with its SKU lines; bin stays null until setBin, and a null bin is handed to
     * StringUtil.equalsIgnoreCase like any other value.
     */
    public static class ItemsBean {
        /**
         * bin :
         * skuItems : [{"qty":1,"sku_id":"","skusns":[]}]
         */

        private String bin;
        private List<SkuItemsBean> skuItems;

        /**
         * Creates the list on first use, then adds sib only when no stored SKU matches its sku_id.
         * A duplicate is discarded, quantity included: stored X with qty 2 plus appended X with
         * qty 3 leaves qty 2.
         */
        public void appendSku(SkuItemsBean sib) {
            if (skuItems == null) {
                skuItems = new ArrayList<>();
            }
            boolean isContainSkuId = false;
            for (SkuItemsBean si : skuItems) {
                if (StringUtil.equalsIgnoreCase(si.sku_id, sib.sku_id)) {
                    isContainSkuId = true;
                    break;
                }
            }
            if (!isContainSkuId) {
                skuItems.add(sib);
            }
        }

        public String getBin() {
            return bin;
        }

        public void setBin(String bin) {
            this.bin = bin;
        }

        public List<SkuItemsBean> getSkuItems() {
            return skuItems;
        }

        public void setSkuItems(List<SkuItemsBean> skuItems) {
            this.skuItems = skuItems;
        }

        /**
         * One SKU line: quantity as BigDecimal, batch, date and supplier values as plain Strings,
         * and its serial numbers.
         */
        public static class SkuItemsBean {
            /**
             * qty :
             * sku_id :
             * skusns : []
             */

            private BigDecimal qty;
            private String sku_id;
            private String batch_id;
            private String produced_date;
            private String expiration_date;
            private String supplier;
            private String supplier_name;

            /**
             * Serial numbers use exact List.contains matching, not the StringUtil helper used for
             * bins and SKUs.
             */
            public void appendSkuSn(String sn) {
                if (skusns == null) {
                    skusns = new ArrayList<>();
                }
                if (!skusns.contains(sn)) {
                    skusns.add(sn);
                }
            }

            /**
             * Adds each new serial in snList order, skipping ones already stored or repeated
             * earlier in snList; e.g. stored [S1] plus [S2, S1, S2] gives [S1, S2]. snList itself
             * must be non-null, since the loop iterates it.
             */
            public void appendSkuSn(List<String> snList) {
                if (skusns == null) {
                    skusns = new ArrayList<>();
                }
                for (String sn : snList) {
                    if (!skusns.contains(sn)) {
                        skusns.add(sn);
                    }
                }
            }

            /**
             * Null until an append method or setSkusns runs, so getSkusns can return null.
             */
            private List<String> skusns;

            public BigDecimal getQty() {
                return qty;
            }

            /**
             * Replaces qty outright; nothing in this class adds quantities together.
             */
            public void setQty(BigDecimal qty) {
                this.qty = qty;
            }

            public String getSku_id() {
                return sku_id;
            }

            public void setSku_id(String sku_id) {
                this.sku_id = sku_id;
            }

            public List<String> getSkusns() {
                return skusns;
            }

            public void setSkusns(List<String> skusns) {
                this.skusns = skusns;
            }

            public String getBatch_id() {
                return batch_id;
            }

            public void setBatch_id(String batch_id) {
                this.batch_id = batch_id;
            }

            public String getProduced_date() {
                return produced_date;
            }

            public void setProduced_date(String produced_date) {
                this.produced_date = produced_date;
            }

            public String getSupplier() {
                return supplier;
            }

            public void setSupplier(String supplier) {
                this.supplier = supplier;
            }

            public String getSupplier_name() {
                return supplier_name;
            }

            public void setSupplier_name(String supplier_name) {
                this.supplier_name = supplier_name;
            }

            public String getExpiration_date() {
                return expiration_date;
            }

            public void setExpiration_date(String expiration_date) {
                this.expiration_date = expiration_date;
            }


        }
    }
}
