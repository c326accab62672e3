/*
 * Describes one goods line inside an ExpressPackage, shared by the after-sale and return flows,
 * where several fields carry a different meaning per flow as their notes say. Equality by sku_id,
 * normalised type and o_id is what ExpressPackage.addItem relies on to skip duplicates. It also
 * collects scanned serial numbers in skusns and holds batch details, whose dates are stored raw
 * and reformatted by StringUtil.getBatchDate on every read.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model.prue;

import android.text.TextUtils;

import com.tortarel.JustErp.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpressSku {

    public ExpressPackage expressPackage;

    public String combine_sku_id;
    public String name;
    public String scan_sku_id;
    public String shop_sku_id;
    public String sku_id;
    public String sku_name;
    public String so_id;//售后：售后单id 退货单：物流单号
    public String as_id;//售后：售后单id 退货单：售后单号
    public String i_id;
    public String pic;
    // 订单详情里面才有
    public String pic_big;
    public String properties_value;
    public int qty;
    public String amount;
    public String status = ""; // is_activite == true 退货单
    public String shop_name; //售后：店铺名称 退货单：淘宝昵称
    public long o_id;
    //售后：订单号 退货单：操作单号
    public String order_remark;

    public String spec;
    public String type = "";
    public int stock;
    public float weight;

    public boolean hasAsId;// 退货才有
    public int asi_id;// 退货才有
    public int enabled;// 退货才有

    public int register_qty;//入库数量
    public Boolean is_gift;//售后：是否是赠品 退货单：蓝色标识换货
    public int outer_oi_id;
    // 残次品数
    public int defective_qty;
    public String bins;//退货入库的bins


    /**
     * Batch fields default to empty strings or 0 rather than null.
     */
    public String batch_id = "";
    private String produced_date = "";//生产日期
    @Deprecated
    private String expiration_date = "";//过期日期
    public int supplier_id = 0;//供应商Id
    public String supplier_name = "";//供应商名，

    public String end_date = ""; // 最晚日期
    public int shelf_life = 0; // 保质期(天)
    public boolean batch_enabled = false;// 是否是批次商品
    public String ProductionBatchFormat = "年月日";// 生产批次格式:年月日/年周/年月
    public List<String> skusns = new ArrayList<>();// 记录用户扫码的sn


    /**
     * 0:正常单品    1:组合装     2:加工货品(暂时不用)    3:通用物料(暂时不用)
     */
    public String getType() {
        // Normalises an empty type to "", so equals, which compares types through
        // TextUtils.equals, treats an empty and a missing type alike.
        return StringUtil.isEmpty(type) ? "" : type;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public void setProduced_date(String produced_date) {
        this.produced_date = produced_date;
    }

    public String getProduced_date() {
        // The setter stores the date as given; only this getter passes it through
        // StringUtil.getBatchDate, so every read returns the formatted form.
        return StringUtil.getBatchDate(this.produced_date);
    }

    public String getExpiration_date() {
        return StringUtil.getBatchDate(this.expiration_date);
    }

    public boolean is_sku_sn;
    public boolean is_sku_sn_indb;
    public boolean is_sku_sn_intemp;

    public boolean isSkuSn(String scanSkuId) {
        // Any scanned code that differs from sku_id, ignoring case, counts as a serial number; for
        // sku_id "ABC1", scanning "abc1" gives false and scanning "SN0001" gives true. A null
        // scanSkuId throws NullPointerException.
        return !scanSkuId.equalsIgnoreCase(sku_id);
    }

    public void addSkuSns(String sn) {
        // Keeps skusns free of duplicates, so scanning the same serial twice leaves a single
        // entry.
        if (!skusns.contains(sn)) {
            skusns.add(sn);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExpressSku) {
            ExpressSku e = (ExpressSku) obj;
            // Matches on sku_id, normalised type and o_id; sku_id on this object must be non-null
            // or the comparison throws.
            return sku_id.equals(e.sku_id) && TextUtils.equals(getType(), e.getType()) && o_id == e.o_id;
        }
        // For any argument that is not an ExpressSku this identity check cannot succeed, so the
        // result is false.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Prints sku_id, the serial flag directly followed by the collected serials, then o_id,
        // e.g. "<A1/true[SN1]/42>".
        return "<" + sku_id + "/" + is_sku_sn + skusns + "/" + o_id + ">";
    }

    public int custom_qty_1;
    public int custom_qty_2;
    public int custom_qty_3;
    public int custom_qty_4;
    public int custom_qty_5;
    public int custom_qty_6;
    public int custom_qty_7;
    public int custom_qty_8;
    public int custom_qty_9;
    public int custom_qty_10;

    public int r_qty;

}
