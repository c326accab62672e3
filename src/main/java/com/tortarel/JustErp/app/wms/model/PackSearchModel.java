/*
 * Data holder for a pack search: bin, pack id, warehouse id and name, batch, pack type, position
 * and a start/end time range, plus a list of packed items. Fields are public and also have
 * getter/setter pairs. The string fields start as empty strings, wh_id defaults to 0, and items,
 * SkuPackList and pack_items start as null.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.List;

/**
 * 查询
 */
public class PackSearchModel {
    public String bin = "";
    public String pack_id = "";
    public int wh_id;
    public String batch_id = "";
    public String warehouse = "";
    public String pack_type = "";
    public String position = "";

    /**
     * ItemsBean and SkuPackListBean declare no members, so these two fields carry nothing beyond
     * being null or holding an instance.
     */
    public ItemsBean items;
    public SkuPackListBean SkuPackList;
    /**
     * Both times are plain text and no format is checked here; the field names are capitalized
     * while their accessors follow the usual getStartTime/setEndTime form.
     */
    public String StartTime = "";
    public String EndTime = "";
    /**
     * Null until set, so callers cannot rely on an empty list.
     */
    public List<PackItemsBean> pack_items;


    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getPack_id() {
        return pack_id;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public int getWh_id() {
        return wh_id;
    }

    public void setWh_id(int wh_id) {
        this.wh_id = wh_id;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getPack_type() {
        return pack_type;
    }

    public void setPack_type(String pack_type) {
        this.pack_type = pack_type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public ItemsBean getItems() {
        return items;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public SkuPackListBean getSkuPackList() {
        return SkuPackList;
    }

    /**
     * The parameter name differs from the capitalized field only in case, so this unqualified
     * assignment writes the field.
     */
    public void setSkuPackList(SkuPackListBean skuPackList) {
        SkuPackList = skuPackList;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public List<PackItemsBean> getPack_items() {
        return pack_items;
    }

    public void setPack_items(List<PackItemsBean> pack_items) {
        this.pack_items = pack_items;
    }


    public static class ItemsBean {
    }

    public static class SkuPackListBean {


    }


    /**
     * One packed item: item id, quantity, sku id, properties text and name, each with a getter and
     * setter.
     */
    public static class PackItemsBean {

        public String i_id;
        /**
         * An int, so an unset quantity reads as 0 rather than null, unlike the String fields
         * beside it.
         */
        public int qty;
        public String sku_id;
        public String properties_value;
        public String name;

        public String getSku_id() {
            return sku_id;
        }

        public void setSku_id(String sku_id) {
            this.sku_id = sku_id;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public String getI_id() {
            return i_id;
        }

        public void setI_id(String i_id) {
            this.i_id = i_id;
        }

        public String getProperties_value() {
            return properties_value;
        }

        public void setProperties_value(String properties_value) {
            this.properties_value = properties_value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


    }
}
