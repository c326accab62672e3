/*
 * Request that carries co_id, po_id and sDate along with a list of sku ids and a list of ItemBean
 * rows. Each row holds its quantities, spec, name and supplier_i_id as Strings.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.util.ArrayList;

public class SaveQtyRequestBean {
    public String co_id;
    public String po_id;
    public String sDate;
    public ArrayList<String> sku_list;
    public ArrayList<ItemBean> list;

    //内部类
    public static class ItemBean {

        public String sku_id;
        /**
         * qty and sku_qty are separate String fields, and nothing in this class keeps them in
         * step.
         */
        public String qty;
        public String spec;
        public String name;
        public String supplier_i_id;
        public String sku_qty;
    }

}
