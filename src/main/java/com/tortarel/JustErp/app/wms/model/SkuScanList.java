/*
 * Keeps a running list of scanned SKUs, newest at the head, plus a set of every serial scanned in
 * upper case. The first SKU added to an empty list decides whether the whole list counts as
 * serial-managed. appendSkuInfo merges a repeat scan by adding its quantity, while updateSkuInfo
 * overwrites the quantity. Both record the scan code as a serial when the SKU, or the withSn flag,
 * says so. Removing entries never touches the serial set, which also survives reset unless it is
 * told to clear it. getBatchJson turns the list into batch-submission objects.
 */
package com.tortarel.JustErp.app.wms.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SkuScanList implements Serializable {
    /**
     * Index 0 holds the most recently touched entry. A repeat is swapped with the head rather than
     * moved: appending C to [A, B, C] gives [C, B, A].
     */
    private final List<SkuInfo> skuList = new ArrayList<>();
    /**
     * Holds upper-cased serial strings. Entries stay here after their SKU is removed from skuList.
     */
    private final Set<Object> skuSNList = new HashSet<>();

    /**
     * SkuInfoList 是否为单码管理
     */
    private boolean isUniqueCode;
    
    public boolean isSkuSn() {
        return isUniqueCode;
    }

    /**
     * 增加SkuInfo
     *
     * @param skuInfo
     */
    public SkuInfo appendSkuInfo(SkuInfo skuInfo) {
        return this.appendSkuInfo(skuInfo, false);
    }

    /**
     * 增加SkuInfo
     *
     * @param skuInfo
     */
    public SkuInfo appendSkuInfo(SkuInfo skuInfo, boolean withSn) {
        return appendSkuInfo(skuInfo, withSn, false);
    }

    //主动扫描中更新Skuinfo
    public SkuInfo updateSkuInfo(SkuInfo skuInfo, boolean isCover) {
        if (CommonUtil.isEmptyList(skuList)) {
            isUniqueCode = skuInfo.isSkuSn();
        }
        SkuInfo findSku = null;
        for (SkuInfo sku : this.skuList) {
            // The first entry that SkuUtil.equals accepts wins, and later duplicates are never
            // checked.
            if (SkuUtil.equals(skuInfo, sku)) {
                findSku = sku;
                break;
            }
        }

        if (findSku != null) {//在以扫列表中
            findSku.Qty = skuInfo.Qty;
            if (isCover) {
                Collections.swap(skuList, 0, skuList.indexOf(findSku));
            }
        } else {//不在列表中，插入到列表头部
            // The passed object itself is stored and returned, so later changes the caller makes
            // to it affect the list.
            this.skuList.add(0, skuInfo);
            findSku = skuInfo;
        }
        if (skuInfo.isSkuSn()) {//记录序列号
            // ScanSkuId must be non-null here, or toUpperCase throws. The set keeps the
            // upper-cased form and the per-SKU list keeps the raw one.
            findSku.skuSnsList.add(skuInfo.ScanSkuId);
            skuSNList.add(skuInfo.ScanSkuId.toUpperCase());
        }
        return findSku;
    }

    public SkuInfo updateSkuInfo(SkuInfo skuInfo) {
        return updateSkuInfo(skuInfo, true);
    }

    /**
     * 增加SkuInfo
     *
     * @param skuInfo
     */
    public SkuInfo appendSkuInfo(SkuInfo skuInfo, boolean withSn, boolean matchPacId) {
        if (CommonUtil.isEmptyList(skuList)) {
            isUniqueCode = skuInfo.isSkuSn() || withSn;
        }
        SkuInfo findSku = null;
        for (SkuInfo sku : this.skuList) {
            if (SkuUtil.equals(skuInfo, sku)) {
                if (!matchPacId || StringUtil.equals(sku.SkuSnPackId, skuInfo.SkuSnPackId)) {
                    findSku = sku;
                    break;
                }
            }
        }

        if (findSku != null) {//在以扫列表中
            // Quantities add up, so scanning 2 and then 3 of one SKU leaves 5 on the merged entry,
            // which is always swapped to the head.
            findSku.Qty = DecimalUtil.add(findSku.Qty, skuInfo.Qty);
            Collections.swap(skuList, 0, skuList.indexOf(findSku));
        } else {//不在列表中，插入到列表头部
            this.skuList.add(0, skuInfo);
            findSku = skuInfo;
        }
        // withSn forces the serial to be recorded even when the SKU itself is not serial-managed.
        if (skuInfo.isSkuSn() || withSn) {//记录序列号
            findSku.skuSnsList.add(skuInfo.ScanSkuId);
            skuSNList.add(skuInfo.ScanSkuId.toUpperCase());
        }
        return findSku;
    }


    /**
     * 删除SkuInfo
     *
     * @param index Sku的发起index位置
     */
    public void removeSkuInfo(int index) {
        // An index at or past the end is ignored, while a negative index throws from ArrayList.
        // Serials of the removed entry stay in skuSNList.
        if (this.skuList.size() > index) {
            this.skuList.remove(index);
        }
    }

    /**
     * 删除SkuInfo
     *
     * @param skuInfo
     */
    public void removeSkuInfo(SkuInfo skuInfo) {
        // Removal depends on SkuInfo's equals, and serials stay in skuSNList.
        this.skuList.remove(skuInfo);
    }

    /**
     * Returns the first case-insensitive match, even when several entries share the id.
     */
    public SkuInfo getSkuInfo(String skuId) {
        for (SkuInfo skuInfo : skuList) {
            if (StringUtil.equalsIgnoreCase(skuInfo.SkuId, skuId)) {
                return skuInfo;
            }
        }
        return null;
    }

    /**
     * The lookup is exact against upper-cased entries, so a stored "AB1" is found by "AB1" but not
     * by "ab1"; callers must upper-case first.
     */
    public boolean containSn(String sn) {
        return skuSNList.contains(sn);
    }


    /**
     * clearSnList false keeps the serial history, so containSn still reports serials scanned
     * before the reset.
     */
    public void reset(boolean clearSnList) {
        isUniqueCode = false;
        skuList.clear();
        if (clearSnList) {
            skuSNList.clear();
        }
    }

    /**
     * Returns ZERO for an empty list.
     */
    public BigDecimal getSumQty() {
        BigDecimal qty = BigDecimal.ZERO;
        for (int i = 0; i < skuList.size(); i++) {
            qty = DecimalUtil.add(qty, skuList.get(i).Qty);
        }
        return qty;
    }

    /**
     * 获取skuId在列表中的数量
     *
     * @param skuId
     * @return
     */
    public BigDecimal getQty(String skuId) {
        BigDecimal qty = BigDecimal.ZERO;
        for (SkuInfo skuInfo : skuList) {
            if (StringUtil.equalsIgnoreCase(skuId, skuInfo.SkuId)) {
                qty = DecimalUtil.add(qty, skuInfo.Qty);
            }
        }
        return qty;
    }

    /**
     * Returns the live list, so direct edits bypass the head ordering and the serial bookkeeping.
     */
    public List<SkuInfo> getSkuList() {
        return skuList;
    }

    public Set<Object> getSkuSNList() {
        return skuSNList;
    }
    /**
     * Builds one JSON object per entry without merging. expiration_date is written only when the
     * key_expiration_date preference is true or the entry has a non-empty date; otherwise the key
     * is left out.
     */
    public JSONArray getBatchJson(){
        JSONArray batchArray = new JSONArray();
        for (SkuInfo skuInfo : skuList) {
            JSONObject batchObj = new JSONObject();
            batchObj.put("qty", skuInfo.Qty);
            batchObj.put("batch_id", skuInfo.BatchId);
            batchObj.put("produced_date", skuInfo.producedDate);
            batchObj.put("supplier_id", skuInfo.SupplierId);
            if (JustSP.get().getBoolean("key_expiration_date", false) || StringUtil.isNotEmpty(skuInfo.expirationDate))
                batchObj.put("expiration_date", skuInfo.expirationDate);
            batchObj.put("sku_id", skuInfo.SkuId);
            batchArray.add(batchObj);
        }
        return batchArray;
    }
}
