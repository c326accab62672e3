/*
 * Holds the settings AddStockPresenter.filterData applies: a sort type and direction, four
 * inclusive min/max ranges and a text matched against pack_bin, plus three lists that filterData
 * does not read. The string methods flatten these into slash-separated keys, resetFilter restores
 * defaults, and the copy constructor builds a copy with its own lists.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortBean implements Serializable{
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_BIN = "bin";
    public static final String TYPE_LACK = "lack";
    public static final String TYPE_ORDER = "order";
    public static final String TYPE_PLAN = "plan";
    /**
     * sortMode values: getComparator sorts ascending only for SORT_UP; SORT_DOWN and the default 0
     * both give descending order.
     */
    public static final int SORT_UP = 2;
    public static final int SORT_DOWN = 1;
    public String sortType;
    public int sortMode;
    /**
     * Each min/max pair filters only when min >= 0 and max > 0, so the 0/0 default turns that
     * range off.
     */
    public int binMax;
    public int binMin;

    public int packMin;
    public int packMax;

    public int orderMin;
    public int orderMax;
    public int planMin;
    public int planMax;
    public String bin;

    public List<String> limitPickArea;
    public List<String> limitPackArea;
    public List<Integer> ignoreStock;

    /**
     * Sort key, e.g. bin/2 for an ascending bin sort.
     */
    public String toSortString() {
        return sortType + "/" + sortMode;
    }
    /**
     * Defaults give 0/0/0/0/0/0/0/0//[]/[]/[]: an empty bin leaves two adjacent slashes and a null
     * list an empty slot.
     */
    public String toFilterString() {
        return "" + binMin + '/' + binMax + '/' + packMin + '/' + packMax + '/' + orderMin
                + '/' + orderMax + '/' + planMin + '/' + planMax + '/' + bin
                + '/' + (limitPickArea != null ? limitPickArea.toString() : "")
                + '/' + (limitPackArea != null ? limitPackArea.toString() : "")
                + '/' + (ignoreStock != null ? ignoreStock.toString() : "");
    }

    /**
     * Defaults give []-/-[]-/-[]; a pick area list of [A] gives [A]-/-[]-/-[].
     */
    public String toAreaString() {
        return ""
                + (limitPickArea != null ? limitPickArea.toString() : "")
                + '-' + '/' + '-' + (limitPackArea != null ? limitPackArea.toString() : "")
                + '-' + '/' + '-' + (ignoreStock != null ? ignoreStock.toString() : "");
    }

    /**
     * Fresh lists are assigned rather than cleared, so any list previously handed out keeps its
     * contents.
     */
    public void resetFilter() {
        sortType = TYPE_DEFAULT;
        sortMode = 0;
        planMin = 0;
        planMax = 0;
        orderMin = 0;
        orderMax = 0;
        packMin = 0;
        packMax = 0;
        binMin = 0;
        binMax = 0;
        bin = "";
        limitPickArea = new ArrayList<>();
        limitPackArea = new ArrayList<>();
        ignoreStock = new ArrayList<>();
    }

    /**
     * The lists have no initializers, so the null checks always create new lists here; config's
     * three lists must be non-null because addAll throws NullPointerException on null.
     */
    public SortBean(SortBean config) {
        sortType = config.sortType;
        sortMode = config.sortMode;
        binMax = config.binMax;
        binMin = config.binMin;
        packMin = config.packMin;
        packMax = config.packMax;
        orderMin = config.orderMin;
        orderMax = config.orderMax;
        planMin = config.planMin;
        planMax = config.planMax;
        bin = config.bin;

        if (null == limitPickArea) {
            limitPickArea = new ArrayList<>();
        }
        limitPickArea.clear();
        limitPickArea.addAll(config.limitPickArea);

        if (null == limitPackArea) {
            limitPackArea = new ArrayList<>();
        }
        limitPackArea.clear();
        limitPackArea.addAll(config.limitPackArea);

        if (null == ignoreStock) {
            ignoreStock = new ArrayList<>();
        }
        ignoreStock.clear();
        ignoreStock.addAll(config.ignoreStock);
    }

    public SortBean() {
        sortType = TYPE_DEFAULT;
        bin = "";
        limitPickArea = new ArrayList<>();
        limitPackArea = new ArrayList<>();
        ignoreStock = new ArrayList<>();
    }
}
