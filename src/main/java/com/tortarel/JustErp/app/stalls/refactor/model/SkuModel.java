/*
 * Serializable stock and SKU record whose values are almost all strings, plus local int and
 * boolean state such as dealType, r_qty, delete and isSelected. Identity for sets and maps comes
 * from sku_id together with dealType, not from the whole record.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

public class SkuModel implements Serializable {
    public String id;//:库存ID
    public String sku_id;
    public String i_id;
    public String name;
    public String qty;
    public String price;
    public String sellingPrice;
    public String stock_status;
    public String stock_availableqty;//:仓库可用库存数量
    public String drp_price;// 经销商价格
    public String c_id;
    public String stock_qty;
    public String autoid;
    public String co_id;
    public String list_status;//: 上下架状态(0：下架，1：上架),
    public String pic;
    public String sale_price;//': 店铺售价(扣点后),
    public String properties_value;
    public String size; //尺寸
    public String color;//颜色

    public String category;
    public String base_price;
    public String sale_amount;
    public String cost_amount;
    public String cost_price;
    public String sku_remark;
    public String stock;

    public int dealType;// 标识类型   0 处理成功   1 未处理   2 处理失败

    public String scanSkuId;// 扫描结果商品的skuID

    //仓库中实际可用库存，包含系统库存及限制库存
    public String stock_actualqty;

    public String osku_id;

    public String ioi_id;

    public int r_qty;//出库数

    public String checked_qty;//订单数量


    public String sku_type;//: sku的类型,

    public boolean delete; //目前是标记,flow上弹出的已被删除的，先标注，然后再delete

    public boolean isSelected = false;//处理支付方式控制变量


    @Override
    public int hashCode() {
        return (sku_id == null ? 0 : sku_id.hashCode()) * 31 + dealType;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        if (o != null && o instanceof SkuModel) {
            SkuModel skuModel = (SkuModel) o;
            if (skuModel.sku_id != null && this.sku_id != null) {
                if (skuModel.sku_id.equals(this.sku_id)) {
                    if (skuModel.dealType == this.dealType) {
                        isEquals = true;
                    }
                }
            }
        }
        return isEquals;
    }
}
