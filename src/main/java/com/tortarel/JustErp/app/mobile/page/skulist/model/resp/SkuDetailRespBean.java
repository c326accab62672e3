/*
 * Serializable SKU detail response: a skuId, a list of code and value items, picture strings, and
 * Extra lists of name, value and url entries. InventoryItem extends Item with a writeQtyType
 * string.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model.resp;

import java.io.Serializable;
import java.util.List;

public class SkuDetailRespBean implements Serializable {
    public String skuId;

    public List<Item> items;

    public List<String> pics;

    public Extra extra;

    public static class Extra implements Serializable {
        public List<ExtraData> itemProperty;
        public List<ExtraData> shopSkus;
    }

    public static class ExtraData implements Serializable {
        public String name;
        public String value;
        public String url;
    }


    public static class Item implements Serializable {
        public String code;

        /**
         * 值
         */
        public String value;

        /**
         * Leaves code and value null; the InventoryItem constructor calls it implicitly before
         * assigning its own fields.
         */
        public Item() {
        }

        public Item(String code, String value) {
            this.code = code;
            this.value = value;
        }
    }

    public static class InventoryItem extends Item implements Serializable {

        public String writeQtyType;

        /**
         * As its only constructor, this means an InventoryItem cannot be created without
         * arguments.
         */
        public InventoryItem(String code, String value, String writeQtyType) {
            this.code = code;
            this.value = value;
            this.writeQtyType = writeQtyType;
        }
    }

}
