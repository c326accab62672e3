/*
 * Request body that pairs po_id and co_id with the SkuBean rows carried in JsonData.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.util.ArrayList;

public class PrintRequsetBean {

    public String po_id ;
    public String co_id ;

    public ArrayList<SkuBean> JsonData ;

}
