/*
 * Defines SKU status codes with matching display names, and the four SKU attribute labels.
 */
package com.tortarel.JustErp.lib.logic.constant;

/**
 * 商品相关的常量接口
 */
public interface SkuConstants {

    /**
     * The status codes are 1 for enabled, 0 for standby and -1 for forbidden, and each pairs with
     * the *_NAME string below.
     */
    int SKU_STATUS_ENABLE = 1; // 启用
    int SKU_STATUS_STANDBY = 0; // 备用
    int SKU_STATUS_FORBIDDEN = -1; // 禁用

    String SKU_STATUS_ENABLE_NAME = "启用"; // 启用
    String SKU_STATUS_STANDBY_NAME = "备用"; // 备用
    String SKU_STATUS_FORBIDDEN_NAME = "禁用"; // 禁用

    String SKU_ATTRIBUTE_MATERIAL = "原材料";
    String SKU_ATTRIBUTE_PACKAGE = "包材";
    String SKU_ATTRIBUTE_SEMI_FINISHED = "半成品";
    String SKU_ATTRIBUTE_FINISHED = "成品";

}
