/*
 * Groups purchase-return constants: three string codes for the kind of return, and three int
 * codes, 1 to 3, for where the goods are picked from.
 */
package com.tortarel.JustErp.lib.logic.constant;

public class PurchaseBackConstant {
    public static final String PURCHASE_BACK_TYPE_NORMAL = "ordinary"; // 普通采购退货
    public static final String PURCHASE_BACK_TYPE_QC = "qc"; // QC退货
    public static final String PURCHASE_BACK_TYPE_REPAIR = "repair"; // 返修退货
    public static final int PURCHASE_BACK_TYPE_FROM_PACK = 1; //从包装拣货
    public static final int PURCHASE_BACK_TYPE_FROM_POSITION = 2; //直接从货位拣货
    public static final int PURCHASE_BACK_TYPE_FROM_STAGING = 3; //从配货单拣货
}
