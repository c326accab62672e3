/*
 * Level-1 expandable list entry that wraps any object in its single field.
 */
package com.tortarel.JustErp.app.wms.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChildItem extends AbstractExpandableItem implements MultiItemEntity {
    public Object o;

    @Override
    public Object getData() {
        return o;
    }

    @Override
    public void setData(Object data) {
        o=data;
    }

    @Override
    public int getItemType() {
        // Type 1 and level 1 separate this from GroupItem, which reports 0 for both.
        return 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
