/*
 * Plain field holder for a stock document's header values, with its SKU lines in items; it has no
 * behaviour.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;

import java.util.ArrayList;

public class RukuOrderDetailModel {

    public String io_id;
    public String status;
    public String seller_id;
    public ArrayList<SkuModel> items;
    public String warehouse;
    public String receiver_name_en;
    public String wh_id;
    public String wms_co_id;
    public String link_wh_id;
    public String link_warehouse;
}
