/*
 * Groups recommended purchase lines under one supplier header, with local select and shrink flags
 * on the header and a select flag on each line. Both the outer and nested classes are
 * Serializable, so the whole tree can be passed as one serialized object.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.io.Serializable;
import java.util.List;

public class PurchaseRecommendHeaderBean implements Serializable {
    public boolean isLocalIsSelect;
    public boolean isLocalIsShrink ;

    public int supplierId ;
    public String supplierName ;
    /**
     * qty is a String here, while supplierId is an int.
     */
    public String qty;
    public List<PurchaseRecommendBean> recommendList ;


    public static class PurchaseRecommendBean implements Serializable{

        public String pic ;
        public String wh_qty ;
        public String cost_price  ;
        public String i_id ;
        public String supplier ;
        public String qty ;
        public String supplier_i_id ;
        /**
         * An int, the same type as the header's supplierId; supplier holds the text form.
         */
        public int supplier_id ;
        public String sku_id ;
        public String purchasing_qty ;
        public String td_name ;
        public String td_properties_value ;
        public boolean isLocalSelect ;
    }

}
