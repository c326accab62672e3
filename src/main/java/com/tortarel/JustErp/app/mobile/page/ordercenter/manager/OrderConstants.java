/*
 * Names the action codes for order operations, such as editing receiver details, auditing,
 * cancelling, payment, distribution and finance marks, each as a fixed string value.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.manager;

/**
 * Fields in an interface are implicitly public static final, so each code is a compile-time
 * constant that can be used in switch statements. Each value is a short camel-case identifier, and
 * the doc comment above each one gives the action it stands for. The value of the WMS warehouse
 * code, modifyWmsCoid, differs from its constant name.
 */
public interface OrderConstants {
    /**
     * 修改收货人
     */
    String ACTION_CODE_MODIFY_RECEIVER = "modifyReceiver";
    /**
     * 修改详细地址
     */
    String ACTION_CODE_MODIFY_DETAILED_ADDRESS = "modifyDetailedAddress";
    /**
     * 修改收货人固定电话
     */
    String ACTION_CODE_MODIFY_RECEIVER_PHONE = "modifyReceiverPhone";
    /**
     * 修改收货人手机
     */
    String ACTION_CODE_MODIFY_RECEIVER_MOBILE = "modifyReceiverMobile";
    /**
     * 修改买家留言
     */
    String ACTION_CODE_MODIFY_OFFLINE_REMARK = "modifyOfflineRemark";
    /**
     * 修改卖家备注
     */
    String ACTION_CODE_MODIFY_REMARK = "modifyRemark";
    /**
     * 修改快递
     */
    String ACTION_CODE_MODIFY_EXPRESS = "modifyExpress";
    /**
     * 审核
     */
    String ACTION_CODE_AUDIT = "audit";
    /**
     * 订单取消
     */
    String ACTION_CODE_CANCEL_ORDER = "cancelOrder";
    /**
     * 订单恢复
     */
    String ACTION_CODE_UN_CANCEL = "unCancel";
    /**
     * 转异常
     */
    String ACTION_CODE_TO_ABNORMAL = "toAbnormal";
    /**
     * 转正常
     */
    String ACTION_CODE_TO_NORMAL = "toNormal";
    /**
     * 快捷付款
     */
    String ACTION_CODE_QUICK_PAY = "quickPay";
    /**
     * 手动付款
     */
    String ACTION_CODE_HAND_PAY = "handPay";
    /**
     * 编辑订单
     */
    String ACTION_CODE_EDIT_ORDER = "editOrder";
    /**
     * 转分销
     */
    String ACTION_CODE_TO_DISTRIBUTOR = "toDistributor";
    /**
     * 取消分销
     */
    String ACTION_CODE_CANCEL_DISTRIBUTOR = "cancelDistributor";
    /**
     * 撤销发货
     */
    String ACTION_CODE_CANCEL_SHIPMENTS = "cancelShipments";
    /**
     * 指定供销商
     */
    String ACTION_CODE_SET_VENDOR = "setVendor";
    /**
     * 修改WMS仓库
     */
    String ACTION_CODE_MODIFY_WMS_WAREHOUSE = "modifyWmsCoid";
    /**
     * 财务审核
     */
    String ACTION_CODE_FINANCIAL_AUDIT = "financialAudit";
    /**
     * 强制财务审核
     */
    String ACTION_CODE_FINANCIAL_FORCE_AUDIT = "financialForceAudit";
    /**
     * 标记财务异常
     */
    String ACTION_CODE_FINANCIAL_ABNORMAL = "financialAbnormal";
}
