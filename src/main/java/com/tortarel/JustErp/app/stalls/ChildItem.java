/*
 * A second-level entry (item type 1, level 1) for an expandable multi-type list adapter. It holds
 * check state, a checked quantity, an all flag, sku_id and i_id, and any payload in o, which
 * getData returns.
 */
package com.tortarel.JustErp.app.stalls;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChildItem extends AbstractExpandableItem implements MultiItemEntity {

    public boolean isChecked = false;
    public int checkQty = 0;
    public boolean isAll = false;
    public String sku_id, i_id;
    public Object o;

    @Override
    public Object getData() {
        return o;
    }

    @Override
    public void setData(Object data) {
        o = data;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
