/*
 * Pick-log entry whose fields are mostly strings. Entries sort by their s2 field, and hj and flag
 * start at 0.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

public class PickLogModel implements Comparable<PickLogModel> {
    public String s1;
    public String id1;
    public String id2;
    public String s2;
    public String name;
    public String i_id;
    public String properties_value;
    public String sku_id;
    public String bin;
    public String pack_id;
    public String type;
    public String remark;
    public String owner_co_id;
    public String qty;
    public String creator_name;
    public String created;
    public int hj = 0;
    public String picked_qty;
    public int flag = 0;

    /**
     * Prints only s2, bin and qty. The s2 value appears under the label "name".
     */
    @Override
    public String toString() {
        return "SkuLocationModel{" +
                "name='" + s2 + '\'' +
                ", bin='" + bin + '\'' +
                ", qty='" + qty + '\'' +
                '}';
    }

    /**
     * Orders entries by s2 through String.compareTo, which compares code units from left to right.
     * Both s2 values must be non-null. Example: "A-2" sorts after "A-10" because '2' is greater
     * than '1'.
     */
    @Override
    public int compareTo(PickLogModel o) {
        if (this.s2.compareTo(o.s2) > 0) {
            return 1;
        }
        if (this.s2.compareTo(o.s2) < 0) {
            return -1;
        }
        return 0;
    }
}
