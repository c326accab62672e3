/*
 * Names permissions and menus as string constants grouped by area: Sku and Purchase hold Chinese
 * permission labels, and Menu holds short codes. Each value is the label text itself, so a
 * comparison against these constants must match the text exactly.
 */
package com.tortarel.JustErp.lib.logic.constant;

public interface RoleConstants {

    /**
     * 商品
     */
    interface Sku {
        // 查看成本价
        String VIEW_COST_PRICE = "查看成本价";
        // 查看基本售价
        String VIEW_SKU_BASE_PRICE = "查看基本售价";
        // 查看供应商
        String VIEW_SUPPLIER = "查看供应商";

        /**
         * 编辑商品
         */
        String EDIT_PRODUCT = "编辑商品";
    }

    /**
     * 采购
     */
    interface Purchase {
        /**
         * 新增或编辑采购订单
         */
        String CREATE_OR_EDIT_PURCHASE_ORDER = "新增或编辑采购订单";

        /**
         * 作废
         */
        String CANCELLATION = "作废";

        /**
         * 审核生效
         */
        String AUDIT_EFFECTIVE = "审核生效";

        // 采购关单
        String FINISH = "采购关单";

        // 变更修改
        String MODIFY = "变更修改";
        // 取消已完成
        String CANCEL_FINISHED = "取消已完成";
    }

    /**
     * 菜单
     */
    interface Menu {

        /**
         * Each Menu value is the same text as its field name.
         */
        String ptspzl = "ptspzl";

        String zhzspjkc = "zhzspjkc";
    }
}
