/*
 * Top-level entry (level 0, item type 0) of an expandable list whose children are ExpressSku rows.
 * Two packages are equal when as_id and o_id match. addItem keeps the public items list and the
 * adapter's sub-item list in step. getData returns null, and setData ignores its argument.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ExpressPackage extends AbstractExpandableItem<ExpressSku> implements MultiItemEntity {

    public long o_id = 0;
    public String so_id;
    public String shop_name;
    public String shop_buyer_id;
    public String l_id;
    public String receiver_name;
    public String node;
    public String type;
    public String co_id;
    public int sum_qty;
    /**
     * Defaults to "0" so equality works before the field is assigned. If it is set to null, equals
     * returns false, even against itself.
     */
    public String as_id = "0";
    public boolean is_activite;
    public String seller_flag;
    public String remark;
    public String order_remark;
    public String logistics_company;
    public String question_type;
    public List<ExpressSku> items = new ArrayList<>();
    // ErpAfterScanActivity's scan state
    public boolean is_big_scan;
    private String afterSaleType;

    public List<ExpressSku> getSkuList() { return items; }
    public String getL_id() { return l_id; }
    public void setL_id(String l_id) { this.l_id = l_id; }
    public int getSum_qty() { return sum_qty; }
    public void setSum_qty(int sum_qty) { this.sum_qty = sum_qty; }
    public void setRemark(String remark) { this.remark = remark; }
    public void setIs_big_scan(boolean is_big_scan) { this.is_big_scan = is_big_scan; }
    public String getAfterSaleType() { return afterSaleType; }
    public void setAfterSaleType(String afterSaleType) { this.afterSaleType = afterSaleType; }

    /**
     * The duplicate test uses ExpressSku.equals (sku_id and o_id). A new sku goes to index 0 of
     * the sub-items but to the end of items. When only this method adds children, the two lists
     * therefore hold the same SKUs in reverse order.
     */
    public void addItem(ExpressSku sku) {
        if (!items.contains(sku)) {
            addSubItem(0, sku);
            items.add(sku);
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public String toString() {
        return as_id + "/" + o_id + "/" + items.toString();
    }

    @Override
    public int hashCode() {
        // Folds o_id into an int the way Long.hashCode does and adds it to 31 times the as_id
        // hash. A null as_id contributes 0.
        return 31 * (as_id != null ? as_id.hashCode() : 0) + (int) (o_id ^ (o_id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExpressPackage) {
            ExpressPackage packet = (ExpressPackage) obj;
            // A null as_id on either side makes the method return false.
            if (packet.as_id != null && as_id != null) {
                return packet.as_id.equals(this.as_id) && packet.o_id == this.o_id;
            }
        }
        return false;
    }
}
