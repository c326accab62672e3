/*
 * Bean for one SKU row of the outbound picking screen, with getter and setter pairs for identity,
 * bin, ordered and picked counts, picture, and a per-counter ItemInfo breakdown. It implements
 * Serializable so rows can go through Java serialization. The nested ItemInfo does so too; without
 * that, serializing a row with a filled itemInfos list would fail.
 */
package com.tortarel.JustErp.app.wms.model.picksku;

import java.io.Serializable;
import java.util.List;

/**
 * 出库拣货界面SKU数据模型
 */
public class SkuListModel implements Serializable {
    private String sku_id;//商品编码
    private String IId;//商品编码


    private String name;//商品名称
    private String skuCode;//SKU条码
    private String bin;//库位
    /**
     * The boxed counts start at 0, so arithmetic on getQty or getPickedQty does not unbox null,
     * unless a caller stores null through the setter.
     */
    private Integer qty = 0;//订单数量
    private String properties;//属性
    private Integer pickedQty = 0;//已拣数量
    private String url;//商品图片
    /**
     * Null until setItemInfos is called; the getter hands back the stored list itself, so changes
     * made through it reach this row.
     */
    private List<ItemInfo> itemInfos;

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIId() {
        return IId;
    }

    public void setIId(String IId) {
        this.IId = IId;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Integer getPickedQty() {
        return pickedQty;
    }

    public void setPickedQty(Integer pickedQty) {
        this.pickedQty = pickedQty;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ItemInfo> getItemInfos() {
        return itemInfos;
    }

    public void setItemInfos(List<ItemInfo> itemInfos) {
        this.itemInfos = itemInfos;
    }

    /**
     * One counter's share of this SKU: counter_id with its qty, the combine_sku_id, and the
     * seeding state with seed_qty. The primitive fields default to 0 and false until set.
     */
    public static class ItemInfo implements Serializable {
        private int counter_id;
        private int qty;
        private String combine_sku_id;
        private boolean isSeed;
        private int seed_qty;

        public int getCounter_id() {
            return counter_id;
        }

        public void setCounter_id(int counter_id) {
            this.counter_id = counter_id;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public String getCombine_sku_id() {
            return combine_sku_id;
        }

        public void setCombine_sku_id(String combine_sku_id) {
            this.combine_sku_id = combine_sku_id;
        }

        public boolean isSeed() {
            return isSeed;
        }

        /**
         * The boolean field isSeed is exposed as isSeed() and setSeed(), following the JavaBean
         * convention for boolean properties.
         */
        public void setSeed(boolean seed) {
            isSeed = seed;
        }

        public int getSeed_qty() {
            return seed_qty;
        }

        public void setSeed_qty(int seed_qty) {
            this.seed_qty = seed_qty;
        }
    }
}
