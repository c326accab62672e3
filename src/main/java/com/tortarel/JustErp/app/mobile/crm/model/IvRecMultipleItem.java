/*
 * Expandable item for the adapter library, holding a view type of PRODUCT or SKU and an untyped
 * data object.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

/***
 *
 * describe:多级展开叠加折叠模型
 */

public class IvRecMultipleItem extends AbstractExpandableItem<IvRecMultipleItem> {

    private ViewType viewType;
    private Object data;

    @Override
    public int getLevel() {
        // Every item reports level 0, so all items sit at the top level.
        return 0;
    }

    public enum ViewType{

        PRODUCT,SKU

    }
}
