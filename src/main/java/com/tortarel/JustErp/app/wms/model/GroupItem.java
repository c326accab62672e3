/*
 * Level-0 expandable group entry whose children are ChildItem and whose data is any object.
 */
package com.tortarel.JustErp.app.wms.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GroupItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {
    private Object o;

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
        // Type 0 and level 0 separate groups from ChildItem rows, which report 1.
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
