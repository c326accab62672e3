/*
 * Caches the progress of a counting task: the task id, current bin, counted SKU and pack
 * quantities, the last pack handled and collected serial numbers. initCheck replaces null
 * collections and a null lastPackQty with empty instances. remove resets the bin-level state, and
 * also the task id when isFinish is true. validCheck tells whether the cache belongs to a given
 * task and has a bin selected.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskItemSkuCacheBean implements Serializable {

    /** 任务id */
    public String taskId;
    /** 当前库位 */
    public String bin;
    /** sku列表 */
    public List<SkuQty> skuQtyList;
    /** pack单列表 */
    public List<PackQty> packQtyList;
    /** 上一次PackQty */
    public PackQty lastPackQty;
    /** 箱内SN收集 */
    public Set<Object> skuSnSet;
    /** 扫码箱内SkuSn列表 */
    public List<SkuSnEntity> skuSnEntityList;

    /**
     * One pack and the SKU quantities counted in it.
     */
    public static class PackQty implements Serializable {
        public String packId;
        public List<SkuQty> SkuQtys;
    }

    public static class SkuQty implements Serializable {
        public String sku_id;
        /**
         * Starts at BigDecimal.ZERO rather than null, so arithmetic on a new SkuQty does not fail.
         */
        public BigDecimal qty = BigDecimal.ZERO;
        public String expiration_date;
        public String batch_id;
        public String supplier_name;
        public int supplier_id;
        public String created;
    }

    public void remove(boolean isFinish) {
        // With isFinish false, taskId survives and the same task can go on in a new bin;
        // validCheck then fails only until a bin is set again.
        if (isFinish) {
            taskId = null;
        }
        bin = null;
        if (skuQtyList != null) {
            skuQtyList.clear();
        }
        if (packQtyList != null) {
            packQtyList.clear();
        }
        // lastPackQty becomes null rather than emptied; a later initCheck creates a new PackQty.
        lastPackQty = null;
        if (skuSnSet != null) {
            skuSnSet.clear();
        }
        if (skuSnEntityList != null) {
            skuSnEntityList.clear();
        }
    }

    public void initCheck() {
        if (skuQtyList == null) {
            skuQtyList = new ArrayList<>();
        }
        if (packQtyList == null) {
            packQtyList = new ArrayList<>();
        }
        if (skuSnSet == null) {
            skuSnSet = new HashSet<>();
        }
        if (lastPackQty == null) {
            lastPackQty = new PackQty();
        }
        if (skuSnEntityList == null) {
            skuSnEntityList = new ArrayList<>();
        }
    }

    public boolean validCheck(String taskId) {
        // Task ids match ignoring case, so "T1" and "t1" pass, but a null or empty bin fails even
        // when the ids match.
        return StringUtil.isNotEmpty(taskId) && StringUtil.isNotEmpty(this.taskId) && StringUtil.isNotEmpty(bin) && StringUtil.equalsIgnoreCase(taskId, this.taskId);
    }
}
