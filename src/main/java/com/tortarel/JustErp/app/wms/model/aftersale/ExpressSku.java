/*
 * One SKU line of an after-sale package, carrying quantities, stock, bin, pictures and
 * serial-number flags. It is listed as a child row under an ExpressPackage, which the
 * expressPackage field can point back to.
 */
package com.tortarel.JustErp.app.wms.model.aftersale;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ExpressSku implements MultiItemEntity {
    public String i_id;
    public String name;
    public int qty;//售后数量
    public String sku_id;
    public String properties_value;
    public String shop_sku_id;
    public String scan_sku_id;//客户使用单个商品时扫描所得的码
    public String order_remark;
    public boolean is_sku_sn;
    public boolean is_sku_sn_intemp;//客户判断仓内该商品是否启用 sn库
    public boolean is_sku_sn_indb;//客户判断仓外该商品是否启用 sn库
    public int asi_id;
    public int r_qty;
    public int stock;
    public String bins;
    public Boolean is_gift;
    public String sku_name;
    public String pic_big;
    public String pic;
    public long o_id;
    public int outer_oi_id;
    public String so_id;
    public String supplier_name;
    public String type;
    public int register_qty;
    public String combine_sku_id;//套件编号
    public String spec;// 规格
    public String amount;// 退款单退款商品金额
    public List<String> skusns = new ArrayList<>();

    public ExpressPackage expressPackage;
    public int enabled;

    /**
     * Treats a scanned code as a serial number when it differs from sku_id, ignoring case; for
     * example "ab1" against sku_id "AB1" gives false. A null argument throws NullPointerException.
     */
    public boolean isSkuSn(String s) {
        return !s.equalsIgnoreCase(sku_id);
    }

    @Override
    public int getItemType() {
        // Type 1 sets these rows apart from ExpressPackage and AsModel rows, which report 0.
        return 1;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }
}
