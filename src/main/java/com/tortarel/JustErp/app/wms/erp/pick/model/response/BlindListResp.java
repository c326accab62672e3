/*
 * Lists SKU lines with quantities for one wave and warehouse. The line type defines equality and
 * hashing on SKU id, name and property text, so duplicate lines collapse in hash-based
 * collections.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import android.text.TextUtils;

import java.util.ArrayList;

public class BlindListResp {
    public boolean success;
    public String message;

    public long wave_id;
    public int wh_id;
    public String wh_name;

    public ArrayList<DataBean> data;

    public static class DataBean {
        public String sku_id;
        public String name;
        public String properties_value;
        public int qty;
        public String pic;

        /**
         * Qty and pic are ignored, so two lines for the same SKU with different quantities compare
         * equal. TextUtils.equals treats two null values as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataBean dataBean = (DataBean) o;

            return TextUtils.equals(sku_id, dataBean.sku_id)
                    && TextUtils.equals(name, dataBean.name)
                    && TextUtils.equals(properties_value, dataBean.properties_value);
        }

        /**
         * Uses the same three fields as equals, with a null field contributing 0, so lines that
         * compare equal always share a hash.
         */
        @Override
        public int hashCode() {
            int result = sku_id != null ? sku_id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (properties_value != null ? properties_value.hashCode() : 0);
            return result;
        }
    }
}
