/*
 * Serializable holder for a bank name and an account string.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.io.Serializable;

/**
 * 描述：绑定银行
 */

public class BankAccountBean implements Serializable {

    public String bankName;
    public String account;
}
