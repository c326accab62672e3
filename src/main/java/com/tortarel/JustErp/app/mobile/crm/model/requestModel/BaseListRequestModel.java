package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

import java.io.Serializable;

public class BaseListRequestModel implements Serializable {

    /**
     * page_size : 20
     * page_index : 1
     */

    public int page_size = 20;
    /**
     * Subclasses inherit these paging defaults: page 1, with 20 rows per page.
     */
    public int page_index = 1;
}
