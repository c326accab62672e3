/*
 * Carries an order's outcome: order id, error message, print settings and the outstock code list,
 * with print flags kept as ints.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.util.ArrayList;

public class PayOrderModel {
    public String order_id;
    public String err_msg;
    public String as_id;
    public String io_id;
    public int copies; //打印张数
    public int printAfterTemplate;//是否打印发货单
    public int printTemplate;//打印模板类型   0 使用旧模板 ， 1 使用新模板
    public ArrayList<String> outstock;//出库伪码对象
}
