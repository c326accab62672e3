/*
 * Plain message object holding an integer type, an order id and a time string, all set by the
 * constructor; three type constants, 1 to 3, are declared.
 */
package com.tortarel.JustErp.app.stalls;

public class NotifyEventMessage {
    public int msgType=-1;
    public static final int TYPE_PFKD_CLEAR=1;
    public static final int TYPE_NHKD_CLEAR=2;
    public static final int TYPE_FXBH_CLEAR=3;

    public String orderId;
    public String time;

    public NotifyEventMessage(int type,String orderId,String time){
        this.msgType=type;
        this.orderId=orderId;
        this.time=time;
    }
}
