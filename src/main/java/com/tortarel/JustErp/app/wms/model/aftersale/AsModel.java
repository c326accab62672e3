/*
 * Plain after-sale record with public fields for shop, buyer, order and remark data. It is listed
 * in the adapter library's multi-item views with item type 0, and its goods lines sit in items.
 */
package com.tortarel.JustErp.app.wms.model.aftersale;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class AsModel implements MultiItemEntity {
    public String as_id;
    public long o_id;
    public String so_id;
    public String l_id;
    public String shop_name;
    public String shop_buyer_id;
    public String type;
    public String node;
    public String question_type;
    public String remark;
    public String order_remark;
    public String receiver_name;
    public String seller_flag;
    /**
     * Holds the ExpressSku class of the erp.aftersale.model package, not the ExpressSku of this
     * package; the list starts empty.
     */
    public List<com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSku> items = new ArrayList<com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSku>();

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }
}
