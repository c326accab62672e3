/*
 * Filter and paging criteria for a presale query. The string filters start as null.
 */
package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

import java.io.Serializable;

public class PreSaleRequestModel implements Serializable {

    public String presaler_id;
    public String saler_id;
    public String cus_name;
    public String implement_area_id;
    public String implement_area;
    public String time_type;
    public String date_start;
    public String date_end;
    public String status;
    /**
     * Unlike the snake_case paging classes, these fields are camelCase. The defaults give page 1
     * with 20 rows.
     */
    public int pageSize = 20;
    public int pageIndex = 1;
}
