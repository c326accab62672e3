/*
 * Pick result whose status string is compared against the PICK_ constants. All three fields start
 * as empty strings, so an unset status matches none of them.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

public class PickingRespBean {
    public static final String PICK_SUCCESS     = "1"; //拣货成功, 下一条拣货信息中data传拣货路单信息
    public static final String PICK_FAIL        = "0"; //操作拣货失败
    public static final String PICK_REFRESH     = "2";  //拣货完成, 刷新页面
    public static final String PICK_ORDER_CHANGE     = "3"; //订单被修改过了;服务器订单被加锁

    public String wave_id = "";
    public String status = "";
    public String message = "";
}
