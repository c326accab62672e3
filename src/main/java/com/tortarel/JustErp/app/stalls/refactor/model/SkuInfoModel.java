/*
 * Serializable, cloneable SKU line that mixes server values kept as strings (prices, stock, names)
 * with local int state such as selectNum, checked_qty and oldCheckedQty. Copies are made with
 * clone.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SkuInfoModel implements Serializable, Cloneable {
    public String i_id;//商品编码

    public String sku_id;

    public String properties_value;
    public String size; //尺寸
    public String color;//颜色

    public String sale_price;
    public String drp_price;//经销商的价格

    public String name;// '商品款式名',

    public String weight;

    //本地标识了当前选择的数量
    public  int selectNum;

    public String pic;

    public ArrayList<String> bins;// SKU层下的仓位关系

    public String short_name;

    //上传flow的key名字
    public String idreturn;

    public String text;
    public String category;
    public String sku_remark;

    public String sku_type;

    public String stock_actualqty;//库存
    public String stock_availableqty;//可用库存

    //销售单数量
    public int checked_qty;

    public int stock_qty;//库存

    public int sub_pack_qty;//可拆数

    public String packType;// 销售单包装类型

    public String base_price;//原价

    public String sku_discount;//折扣

    public  boolean isSelect;//是否被选中


    //记录原来被更改之前选择的sku数量
    public int oldCheckedQty;


    /**
     * super.clone copies fields shallowly, so a clone shares the same bins list with the original.
     * Because the class implements Cloneable, Object.clone does not throw here; if it did, the
     * method would return null.
     */
    @Override
    public SkuInfoModel clone() {
        SkuInfoModel o = null;
        try {
            o = (SkuInfoModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
