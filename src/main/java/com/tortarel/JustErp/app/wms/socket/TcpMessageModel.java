/*
 * Pairs a message string with a typed payload and names three send states: in progress, failed and
 * succeeded.
 */
package com.tortarel.JustErp.app.wms.socket;

public class TcpMessageModel<T> {
    public static final String SEND_STATUS_DO = "send_status_do";//发送中
    public static final String SEND_STATUS_NDO = "send_status_ndo";//发送失败
    public static final String SEND_STATUS_SUCCESS = "send_status_success";//发送成功

    public String msg;
    public T data;
}
