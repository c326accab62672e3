/*
 * Row entity for an expandable multi-type list. The ViewType alone decides both the item type code
 * and the nesting level. The payload is an untyped Object that the caller must cast to the right
 * model.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 选择商品列表的一行：PRODUCT 行（数据为 ProductInfoModel，可展开，子项为其 SKU 行）
 * 或 SKU 行（数据为 SkuInfoModel）。行类型取 ViewType 的序号，层级 PRODUCT 为 0、SKU 为 1。
 */
public class SelectProductListMultipleItem extends AbstractExpandableItem<SelectProductListMultipleItem>
        implements MultiItemEntity {

    public enum ViewType {
        PRODUCT,
        SKU
    }

    private ViewType viewType = ViewType.PRODUCT;
    private Object data;

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemType() {
        // The item type is the enum ordinal, with PRODUCT as 0 and SKU as 1. Reordering or
        // inserting enum constants therefore changes these codes.
        return viewType.ordinal();
    }

    @Override
    public int getLevel() {
        return viewType == ViewType.PRODUCT ? 0 : 1;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }
}
