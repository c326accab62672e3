/*
 * After-sale package shown as a top-level expandable row in the adapter library's lists, with its
 * ExpressSku lines as child rows. addItem keeps two child collections in step: the expandable
 * item's own sub-item list, which the adapter expands, and the public items list.
 */
package com.tortarel.JustErp.app.wms.model.aftersale;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ExpressPackage extends AbstractExpandableItem<ExpressSku> implements MultiItemEntity {
    public String as_id;
    public long o_id;
    public int sum_qty;
    public String so_id;
    public String l_id;
    public boolean is_activite;
    public String shop_name;
    public String shop_buyer_id;
    public String type;
    public String node;
    public String question_type;
    public String remark;
    public String order_remark;
    public String logistics_company;
    public String receiver_name;
    public String seller_flag;
    public List<ExpressSku> items = new ArrayList<>();


    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }

    /**
     * Inserts at the front of the sub-items but appends to items, so the two orders are opposite:
     * adding A then B gives sub-items [B, A] and items [A, B].
     */
    public void addItem(ExpressSku expressSku) {
        addSubItem(0, expressSku);
        items.add(expressSku);
    }

}
