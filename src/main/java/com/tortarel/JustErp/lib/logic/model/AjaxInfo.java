/*
 * Plain result container for a request: a success flag, error code and text, a server message, the
 * server time, the raw JSON string and an untyped payload object.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.Date;

public class AjaxInfo {

    /**
     * 服务端时间
     */
    public Date serverDate;

    /**
     * 是否成功
     */
    public boolean IsSuccess;

    /**
     * 错误码
     */
    public String ErrorCode;
    /**
     * 错误信息
     */
    public String ErrorMsg;

    /**
     * 返回的消息内容
     */
    public String Message;

    /**
     * 原始JSON内容
     */
    public String SrcReturnValue;

    /**
     * 对象
     */
    public Object Obj;



}
