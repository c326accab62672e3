/*
 * Plain holder for the generic reply of an ERP OPEN call: a success flag, a return value of any
 * type, messages, reload and login flags, URLs, exception text and the raw body.
 */
package com.tortarel.common_http.model.base;

/**
 * ERP OPEN通用json解析
 */

public class BaseErpResponse {
    public boolean IsSuccess;
    public Object ReturnValue;
    public String Message;
    public boolean IsReloadData;
    public boolean IsReloadPage;
    public boolean IsResetData;
    public boolean GotoLogin;
    public String LocationUrl;
    public String OpenUrl;
    public String ExceptionMessage;
    public String ExceptionText;
    public String ClientScript;
    public String ResponseBody;
}
