/*
 * Maps an order status code to its display label.
 */
package com.tortarel.JustErp.lib.logic.util

class CheckoutUtil {

    companion object {

        /**
         * 转换单据状态
         */
        @JvmStatic
        fun transformStatus(status: String): String {
            // Codes compare case-insensitively, so "confirmed" and "CONFIRMED" both give "已出库".
            // Any unmatched code, including an empty one, yields an empty string.
            return if (status.equals("Creatting", true)) "草拟"
            else if (status.equals("Modifing", true)) "变更"
            else if (status.equals("WaitConfirm", true)) "待出库"
            else if (status.equals("OuterConfirming", true)) "外部发货中"
            else if (status.equals("intransit", true)) "已确认"
            else if (status.equals("Confirmed", true)) "已出库"
            else if (status.equals("Archive", true)) "归档"
            else if (status.equals("Cancelled", true)) "取消"
            else if (status.equals("Delete", true)) "作废"
            else ""
        }

    }
}
