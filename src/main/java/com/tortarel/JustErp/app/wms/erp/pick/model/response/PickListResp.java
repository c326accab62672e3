/*
 * Pick list for one wave: header fields plus one DataBean per pick line. Each line can carry pack
 * placements and order bindings. DataBean also builds a delimited remark key and a short label,
 * and decides whether the line moved to another bin.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import android.text.TextUtils;

import com.tortarel.JustErp.common.util.StringUtil;

import java.util.List;

public class PickListResp {

    public boolean success;
    /**
     * The wave id is an int here but a long in each DataBean.
     */
    public int wave_id;
    public int wave_type;
    public String wave_type_text;
    public String remark;
    public String CarryCode;

    public String message;// 返回信息
    public boolean pick_seed;

    public List<DataBean> data;

    /**
     * One pick line: SKU, bin, quantities, batch and date data, plus optional pack and
     * order-binding lists.
     */
    public static class DataBean {
        public long wpp_id;
        public String area_row_id;
        public String bin;
        public String sku_id;
        public String combine_sku_id;
        public String properties_value;
        public String sku_name;
        public String produced_date;
        public String i_id;
        public String batch_id;
        public String pic;
        public String sku_code;
        public int qty;
        public int bin_qty;
        public int otherQty;
        public int picked_qty;
        public long supplier_id;
        public String expiration_date;
        public String created;
        public String modified;
        public String pack_type;
        public String pack_id;
        public String status;
        public int stockout_qty;
        public int wms_co_id;
        public long wave_id;
        public String sort;
        public String otherBin;//则不等于bin,是换bin的数据
        public long wave_item_id;
        public boolean is_limit_producedbatch;//是否启动生产批次

        public List<String> Labels;
        /**
         * Pack placements for this line; the same type is the element of BinStockListResp.data.
         */
        public List<PackinfoBean> packinfo;
        public String WppIds;

        public int co_id;
        public String pack_item_id;

        /**
         * Equality uses the bin alone, so a HashSet of these keeps one entry per bin.
         */
        public static class PackinfoBean {
            public String bin;
            public String pack_id;
            public String sku_id;
            public String sort;
            public int qty;
            public int co_id;
            public String pack_type;
            public int pack_item_id;

            public PackinfoBean() {
            }

            /**
             * Builds an entry with only a bin and quantity; other fields stay null or zero.
             */
            public PackinfoBean(String bin, int qty) {
                this.bin = bin;
                this.qty = qty;
            }

            /**
             * Bins alone decide equality, whatever the pack id, SKU or qty. Two null bins compare
             * equal through TextUtils.equals.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                PackinfoBean that = (PackinfoBean) o;
                return TextUtils.equals(bin, that.bin);
            }

            /**
             * Hashes only the bin, with null giving 0, to stay consistent with equals.
             */
            @Override
            public int hashCode() {
                return bin != null ? bin.hashCode() : 0;
            }
        }

        public List<BindInfoBean> bindInfo;

        /**
         * Links an order (io_id) to a quantity on this line; bin_id starts at 0 and picked_qty at
         * 0.
         */
        public static class BindInfoBean {
            public long io_id;
            public int qty;
            public int bin_id = 0;
            public int picked_qty;

            public BindInfoBean() {
            }

            /**
             * Sets only order id and quantity.
             */
            public BindInfoBean(long io_id, int qty) {
                this.io_id = io_id;
                this.qty = qty;
            }
        }

        /**
         * Joins nine fields with the separator -*-*-, and null fields appear as the text null. For
         * example, bin A1, sku S1, wpp_id 7 and qty 2 with all other fields unset gives
         * A1-*-*-S1-*-*-7-*-*-2-*-*-null-*-*-null-*-*-null-*-*-null-*-*-0.
         */
        public String getPickRemark() {
            return bin + "-*-*-" + sku_id + "-*-*-" + wpp_id + "-*-*-" + qty + "-*-*-" + combine_sku_id + "-*-*-" + batch_id + "-*-*-" + expiration_date + "-*-*-" + produced_date + "-*-*-" + supplier_id;
        }

        /**
         * Short label of SKU, bin and wpp id; for example S1/A1/7.
         */
        @Override
        public String toString() {
            return sku_id + "/" + bin + "/" + wpp_id;
        }

        /**
         * True only when otherBin is non-empty by StringUtil.isNotEmpty and differs from bin. For
         * example, bin A1 with otherBin B2 gives true, while otherBin A1 or an empty otherBin
         * gives false.
         */
        public boolean isChangeBin() {
            return StringUtil.isNotEmpty(otherBin) && !TextUtils.equals(bin, otherBin);
        }
    }
}
