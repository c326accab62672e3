/*
 * Describes an attribute form as groups plus attribute items, where each Item carries server rules
 * such as required, length and value limits beside fields with a local prefix for values, hints,
 * ids and sub-items. A Group can keep its own list of items and one item tied to the group, and
 * each Item can nest sub-items, so the data forms a tree of Item objects. Copies of an Item are
 * made by a fastjson round trip, which rebuilds the nested sub-items as new objects too.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model.resp;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SkuConfigRespBean implements Serializable {

    public List<Group> groups;

    /**
     * Groups and items are separate lists; nothing in this class links an item to a group except
     * the matching group string on Item.
     */
    public List<Item> items;

    public static class Group implements Serializable {
        public String group;

        public String icon;

        /**
         * Defaults to true, unlike Item.editAble, which defaults to false, so a group stays
         * editable unless the data sets the field.
         */
        public boolean editAble = true;

        /**
         * Starts as an empty list so items can be added without a null check.
         */
        public List<Item> localItems = new ArrayList<>();


        /**
         * One Item tied to the group itself, kept apart from localItems; it starts null.
         */
        public Item localGroupItem;


        @Override
        public String toString() {
            // Prints group, icon and localItems, leaving out editAble and localGroupItem; each
            // listed item prints through Item.toString.
            return "Group{" +
                    "group='" + group + '\'' +
                    ", icon='" + icon + '\'' +
                    ", localItems=" + localItems +
                    '}';
        }
    }

    /**
     * The three limits are BigDecimal objects, so each stays null when the data omits it, while
     * the boolean flags fall back to false.
     */
    public static class Item implements Serializable {
        /**
         * 商品属性ID
         */
        public String id;

        /**
         * 所属分组值
         */
        public String group;

        /**
         * 商品属性ID名称
         */
        public String name;

        /**
         * 商品属性ID数据源
         */
        public String dataSource;

        /**
         * 排序
         */
        public int sort;

        /**
         * 页面显示类型
         */
        public String inputType;

        /**
         * 是否可复制
         */
        public boolean copyAble;

        /**
         * 是否可编辑
         */
        public boolean editAble;
        /**
         * 是否可扫码输入
         */
        public boolean scanAble;

        /**
         * 是否必填
         */
        public boolean isRequired;

        /**
         * 最大长度限制
         */
        public BigDecimal lengthMax;

        /**
         * 最小值
         */
        public BigDecimal valueMin;
        /**
         * 最大值
         */
        public BigDecimal valueMax;

        /**
         * 是否可以复用商品公共属性
         */
        public boolean inheritable;

        // 临时id
        public int localUniqueId;

        // 局部提示
        public String localTips;

        // 填写位置提示
        public String localHint;

        /**
         * 是否批量编辑
         */
        public boolean localIsEditMulti;

        /**
         * 值的内容
         */
        public String localValue;

        /**
         * 值的内容(图片的地址)
         */
        public String localExt;

        /**
         * 值的内容(图片的本地URl)
         */
        public String localUrl;

        /**
         * 值对应的位置提示
         */
        public String localHintValue;

        /**
         * 本地临时id
         */
        public String localId;

        /**
         * Unlabelled local string; it is the only field that toString leaves out.
         */
        public String localTemp;

        /**
         * 子属性
         */
        public ArrayList<Item> localSubItems = new ArrayList<>();

        @Override
        public String toString() {
            // localSubItems prints each child through this same method, so a deep tree of
            // sub-items gives long, nested output.
            return "Item{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", group='" + group + '\'' +
                    ", dataSource='" + dataSource + '\'' +
                    ", sort=" + sort +
                    ", inputType='" + inputType + '\'' +
                    ", copyAble=" + copyAble +
                    ", editAble=" + editAble +
                    ", scanAble=" + scanAble +
                    ", isRequired=" + isRequired +
                    ", lengthMax=" + lengthMax +
                    ", valueMin=" + valueMin +
                    ", valueMax=" + valueMax +
                    ", inheritable=" + inheritable +
                    ", localUniqueId=" + localUniqueId +
                    ", localTips='" + localTips + '\'' +
                    ", localHint='" + localHint + '\'' +
                    ", localIsEditMulti=" + localIsEditMulti +
                    ", localValue='" + localValue + '\'' +
                    ", localExt='" + localExt + '\'' +
                    ", localUrl='" + localUrl + '\'' +
                    ", localHintValue='" + localHintValue + '\'' +
                    ", localId='" + localId + '\'' +
                    ", localSubItems=" + localSubItems +
                    '}';
        }

        // 通过JSON序列化实现深拷贝
        public Item deepClone() {
            // fastjson writes this item and its whole sub-item tree to a string and reads it back,
            // so cost grows with the number of nested items and any field left out of the JSON
            // returns at its default.
            return JSON.parseObject(JSON.toJSONString(this), Item.class);
        }
    }

}
