/*
 * Reply to a pickup submission: a success flag and count, a business code and message, payee
 * details, and each failed skuSn with its message.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.util.List;

public class PickupResult {
    public boolean success;
    public int successCount;
    public int exceptionBusinessCode;
    public String exceptionBusinessMsg="";
    public String payId;
    public String payeeName;
    public String payeeAccount;
    public List<ErrorSn> failSkuSn;

    public static class ErrorSn {
        public String skuSn;
        public String message;
    }

    /**
     * BizCode holds the ints 1 to 3, and OpCode holds the ints 1 to 2. The default
     * exceptionBusinessCode of 0 matches none of them.
     */
    public interface BizCode {
        int STALL_PAY_NONE = 1;
        int STALL_NONE = 2;
        int PAY_FAIL = 3;
    }

    public interface OpCode {
        int RECORD = 1;
        int PAY_OFFLINE = 2;
    }
}
