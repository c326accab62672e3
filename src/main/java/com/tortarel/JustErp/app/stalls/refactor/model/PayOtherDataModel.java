/*
 * Serializable bundle of settlement extras: order id, repeat guard, drp user, bound warehouse, and
 * a save-logistics-rule flag that defaults to false.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

public class PayOtherDataModel implements Serializable {
    public String order_id;//订单id  -- 编辑界面独有的
    public String _noRepeat;// 防重标记
    public String drp_id;// 我的商城的登录用户id
    public String drp_name;// 我的商城的登录用户名称
    public String wms_co_id;// 绑定的仓库id
    public boolean isautosaverule = false;//是否保存物流规则，默认否

}
