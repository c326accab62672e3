/*
 * A SKU being picked up, together with the skuSn entries scanned for it. transfer builds an item
 * from a search hit, and appendSkusn adds later hits for the same SKU. Counts, totals, averages
 * and the sn list are all recomputed from skuSnList on each call, so any change to that list
 * changes every result. expand and selected are view flags, and isSelected recomputes selected
 * from the entries.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PickupItem {

    public String skuId;
    public String iId;
    public String name;
    public String propertiesValue;
    public String pic;
    public BigDecimal skuCostPrice;
    public boolean isUrgency;
    public int scanSkuQty;
    public ArrayList<PickupSnEntity> skuSnList;




    public static PickupItem transfer(SearchSnResult model) {
        // Copies the display fields and opens the item expanded. If StringUtil reports the hit's
        // skuSn as non-empty, it becomes the only entry, marked selected and priced with costPrice
        // rather than skuCostPrice.
        PickupItem item = new PickupItem();
        item.skuId = model.skuId;
        item.iId = model.iId;
        item.name = model.name;
        item.propertiesValue = model.propertiesValue;
        item.pic = model.pic;
        item.skuCostPrice = model.skuCostPrice;
        item.expand = true;
        ArrayList<PickupSnEntity> skuSnList = new ArrayList<>();
        if (StringUtil.isNotEmpty(model.skuSn)) {
            skuSnList.add(new PickupSnEntity(model.skuSn, model.costPrice, true));
        }
        item.skuSnList = skuSnList;
        return item;
    }

    public static PickupItem appendSkusn(PickupItem item, SearchSnResult model) {
        ArrayList<PickupSnEntity> skuSnList;
        // Mutates and returns the same item passed in. A null skuSnList is replaced by a new list.
        if (item.skuSnList != null) {
            skuSnList = item.skuSnList;
        } else {
            skuSnList = new ArrayList<>();
        }

        if (StringUtil.isNotEmpty(model.skuSn)) {
            // A skuSn already present, matched with StringUtil.equals, is skipped. A new one goes
            // to index 0, selected, so the newest scan is listed first.
            boolean skipped = false;
            for (PickupSnEntity sn : skuSnList) {
                if (StringUtil.equals(sn.skuSn, model.skuSn)) {
                    skipped = true;
                    break;
                }
            }
            if (!skipped) {
                skuSnList.add(0, new PickupSnEntity(model.skuSn, model.costPrice, true));
            }
        }
        item.skuSnList = skuSnList;
        return item;
    }

    /**
     * =========================================
     * 自定义属性
     */

    public boolean expand = false;
    public boolean selected = false;

    /**
     * 数量
     *
     * @return
     */
    public int getSnCount() {
        // A null list and an empty list both count as 0.
        if (skuSnList == null || skuSnList.isEmpty()) {
            return 0;
        }
        return skuSnList.size();
    }

    public int getSkuCount() {
        // Returns the same value as getSnCount, one unit per sn entry.
        return getSnCount();
    }


    /**
     * 获取sku 价格
     *
     * @return
     */
    public BigDecimal getSkuTotalPrice() {
        // Delegates to getSnTotalPrice, so the SKU total and the sn total always agree.
        return getSnTotalPrice();
    }

    /**
     * 获取sn 价格
     *
     * @return
     */
    public BigDecimal getSnTotalPrice() {
        // Sums the costPrice of each entry through DecimalUtil.add; for example, 10 and 12.5 give
        // 22.5.
        if (skuSnList == null || skuSnList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (PickupSnEntity snEntity : skuSnList) {
            sum = DecimalUtil.add(sum, snEntity.costPrice);
        }
        return sum;
    }


    /**
     * 获取均价
     *
     * @return
     */
    public BigDecimal getAveragePrice() {
        // The empty check avoids dividing by zero. Otherwise the sum is divided by the entry
        // count, so 10 and 20 give 30 divided by 2.
        if (skuSnList == null || skuSnList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (PickupSnEntity snEntity : skuSnList) {
            sum = DecimalUtil.add(sum, snEntity.costPrice);
        }
        return DecimalUtil.divide(sum, skuSnList.size());
    }

    /**
     * 获取sn 列表
     *
     * @return
     */
    public List<String> getSns() {
        // Returns a new list on each call, in skuSnList order, so edits to it do not reach the
        // item.
        if (skuSnList == null || skuSnList.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>();
        for (PickupSnEntity snEntity : skuSnList) {
            result.add(snEntity.skuSn);
        }
        return result;
    }

    public boolean isSelected() {
        // A null or empty list reports unselected and leaves the selected field as it was.
        if (skuSnList == null || skuSnList.isEmpty()) {
            return false;
        }
        // Starts true and turns false at the first unselected entry, so the result is true only
        // when every entry is selected. That result is then stored in selected.
        boolean select = true;
        for (PickupSnEntity snEntity : skuSnList) {
            if (!select || !snEntity.selected) {
                select = false;
            }
        }
        selected = select;
        return selected;
    }
}
