/*
 * Blind-pick result; success starts false and message empty, so an unset reply reads as failure.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

public class BlindPickRespBean {
    public boolean success = false;
    public int status; // 1: 拣货完成,回到主页; 0: 正常,停留本页;-1:前日志自动从盲拣到列表页

    public String message = "";
    public int success_qty;

}
