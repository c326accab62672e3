/*
 * Pack details: id, type and warehouse id, with the SKUs inside the pack and their quantities.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class LoadPackInfoRespBean  implements Serializable {
    public String pack_id;  //包装id
    public String pack_type;
    public int wh_id;
    public List<Sku> pack_items;

    public static class Sku implements Serializable{
        public String sku_id;
        public String sku_code;
        public String i_id;
        public String name;
        public String properties_value;
        public BigDecimal qty;
    }

}
