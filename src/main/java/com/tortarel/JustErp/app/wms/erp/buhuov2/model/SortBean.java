/*
 * Serializable sort-and-filter state. It holds a sort type and direction, min/max ranges for bin,
 * pack, order and plan quantities, a bin string, pick and pack area lists, ignored stock ids and
 * two limit strings. The copy constructor duplicates a state, and resetFilter returns it to
 * defaults. The to*String methods flatten parts of it into delimited text.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortBean implements Serializable {
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_ORDER = "order";
    public static final String TYPE_PLAN = "plan";
    public static final String TYPE_BIN = "bin";
    public static final String TYPE_LACK = "lack";

    /**
     * Values for sortMode; 0, the initial value and the one resetFilter sets, matches neither.
     */
    public static final int SORT_UP = 2;
    public static final int SORT_DOWN = 1;

    public String sortType = TYPE_DEFAULT;

    public int sortMode;


    public int binMax;

    public int binMin;

    public int packMax;

    public int packMin;

    public int orderMin;

    public int orderMax;

    public int planMax;

    public int planMin;

    public String bin = "";

    public List<String> limitPickArea = new ArrayList<>();
    public List<String> limitPackArea = new ArrayList<>();

    public List<Integer> ignoreStock = new ArrayList<>();

    public String limitPick = "";
    public String limitPack = "";

    public SortBean() {

    }

    /**
     * param and its three lists must be non-null, since addAll on a null list throws. List
     * contents are copied into this object's own lists, so later edits to param's lists do not
     * reach the copy; the elements themselves are shared.
     */
    public SortBean(SortBean param) {
        this.sortType = param.sortType;
        this.sortMode = param.sortMode;

        this.binMax = param.binMax;
        this.binMin = param.binMin;
        this.packMax = param.packMax;
        this.packMin = param.packMin;
        this.orderMin = param.orderMin;
        this.orderMax = param.orderMax;
        this.planMax = param.planMax;
        this.planMin = param.planMin;

        this.bin = param.bin;

        if (limitPickArea == null) {
            limitPickArea = new ArrayList<>();
        }
        this.limitPickArea.clear();
        limitPickArea.addAll(param.limitPickArea);

        if (limitPackArea == null) {
            limitPackArea = new ArrayList<>();
        }
        this.limitPackArea.clear();
        limitPackArea.addAll(param.limitPackArea);


        if (ignoreStock == null) {
            ignoreStock = new ArrayList<>();
        }
        this.ignoreStock.clear();
        ignoreStock.addAll(param.ignoreStock);

        this.limitPack = param.limitPack;
        this.limitPick = param.limitPick;
    }

    public String toSortString() {
        return sortType + "/" + sortMode;
    }

    /**
     * Leaves out sortType and sortMode; with all defaults the result is
     * "0/0/0/0/0/0/0/0//[]/[]/[]//".
     */
    public String toFilterString() {
        return binMin + "/" + binMax + "/" + packMin + "/" + packMax + "/" + orderMin + "/" + orderMax + "/" + planMin + "/" + planMax + "/" + bin + "/"
                + (limitPickArea == null ? "" : limitPickArea.toString()) + "/" + (limitPackArea == null ? "" : limitPackArea.toString()) + "/" + (ignoreStock == null ? "" : ignoreStock.toString()) + "/"
                + limitPick + "/" + limitPack;
    }

    /**
     * Covers only the area lists, ignored stock and limit strings, separated by "-/-"; a null list
     * becomes empty text.
     */
    public String toAreaString() {
        return (limitPickArea == null ? "" : limitPickArea.toString()) + "-/-" + (limitPackArea == null ? "" : limitPackArea.toString()) + "-/-" + (ignoreStock == null ? "" : ignoreStock.toString())
                + "-/-" + limitPick + "-/-" + limitPack;
    }


    /**
     * Also resets sortType and sortMode. The lists are replaced rather than cleared, so a list
     * reference taken before the reset keeps its old contents.
     */
    public void resetFilter() {
        sortType = TYPE_DEFAULT;
        sortMode = 0;
        bin = "";
        planMin = 0;
        planMax = 0;
        orderMin = 0;
        orderMax = 0;
        packMax = 0;
        packMin = 0;
        binMin = 0;
        binMax = 0;
        limitPickArea = new ArrayList<>();
        limitPackArea = new ArrayList<>();
        ignoreStock = new ArrayList<>();
        limitPick = "";
        limitPack = "";
    }
}
