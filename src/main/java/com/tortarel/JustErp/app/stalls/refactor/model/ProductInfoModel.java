/*
 * Serializable product row with int prices; isOpenSku and selectNum are local state that
 * SelectProductItemView sets to track expansion and the selected count.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

public class ProductInfoModel implements Serializable {
    public String sku_id;
    public String i_id;
    public String properties_value;
    public int sale_price;
    public int drp_price;
    public String name;
    public String weight;
    public String pic_big;
    public String pic;

    //以下是自己生成，用于记录本地的一些数据
    public boolean isOpenSku;//是否查询展开sku列表
    public int  selectNum;//已选商品数量

}
