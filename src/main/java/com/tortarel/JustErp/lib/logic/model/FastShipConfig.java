/*
 * Mode constants plus vibration and return-to-caller flags for scanning products during quick
 * shipping.
 */
package com.tortarel.JustErp.lib.logic.model;

//快速发货扫商品配置
public class FastShipConfig {

    public final static int SEARCH = 0;// 根据搜索结果页面状态进行跳转
    public final static int RETURN_UP = 1;// 回传上层的结果不用跳转
    public final static int INCOUNT = 2;// 根据配置扫商品进行加减数量

    public boolean isInCount;// 扫商品数量发生改变后是否震动
    public boolean isRemind;// 扫商品完全发货后是否震动
    public boolean isPDAReturnUp;// 是否是PDA打单的搜索回传上层配置
}
