/*
 * Mutable bean for one after-sale or return package, with is_activite telling the two kinds apart.
 * It groups its ExpressSku lines in a Vector and identifies itself by the pair as_id and o_id for
 * equality and hashing.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model.prue;

import com.tortarel.JustErp.common.util.StringUtil;

import java.util.Vector;

/**
 * 售后单bean / 退货bean 根据is_activite标识来区分区别是退货单还是售后单
 */
public class ExpressPackage {
    public long o_id = 0;
    public String so_id;
    public String as_id = "0";
    public String l_id;
    public String shop_id;
    public String shop_name;
    public String logistics_company;
    public String co_id;
    public String remark;//售后单备注
    public String order_remark; //订单备注
    public String question_type;
    public Vector<ExpressSku> items = new Vector<ExpressSku>();
    public String type;

    // 是否展开
    public boolean isExpend = true;

    // 该对象是否被修改过 问题类型 传总对象
    public boolean isModifyQuestionType;

    public String warehouse;
    public boolean is_activite; // 区分是售后单还是退货单 true =售后单
    public String seller_flag;

    public String node;// 退货入库 淘宝状态
    public String shop_buyer_id;// 退货入库 淘宝昵称
    public String receiver_name;// 退货入库 收货人
    public int sum_qty;// 退货入库 sum_qty

    public String getNode() {
        // Falls back to "" whenever StringUtil.isEmpty flags node as empty, so callers get a value
        // they can show directly.
        return StringUtil.isEmpty(node) ? "" : node;
    }

    public void addItem(ExpressSku expressSku) {
        // Duplicates are skipped through ExpressSku.equals, which matches on sku_id, type and
        // o_id, so adding the same line twice keeps one entry.
        if (!items.contains(expressSku)) {
            items.add(expressSku);
        }
    }


    @Override
    public String toString() {
        return as_id + "/" + o_id + "/" + items.toString();
    }

    @Override
    public int hashCode() {
        // Mixes as_id (0 when null) with both 32-bit halves of o_id, the same two fields equals
        // compares, so equal packages hash alike.
        return (as_id == null ? 0 : as_id.hashCode()) * 31 + (int) (o_id ^ (o_id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExpressPackage) {
            ExpressPackage p = (ExpressPackage) obj;
            // A null as_id on either side makes the result false, so such packages match nothing
            // in contains or lookup checks.
            return p.as_id != null && as_id != null && p.as_id.equals(as_id) && p.o_id == o_id;
        }
        return false;
    }

}
