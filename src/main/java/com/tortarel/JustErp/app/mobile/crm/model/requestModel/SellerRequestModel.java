/*
 * Holds seller-query paging and filter values. The int fields default to 0 unless a caller sets
 * them.
 */
package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

import java.io.Serializable;

public class SellerRequestModel implements Serializable {
    public int departmeng;
    public int pageIndex;
    public int pageSize;
    public String filter;

    /**
     * Renders the four fields as brace-wrapped name=value text, with the values taken directly
     * from the fields.
     */
    @Override
    public String toString() {
        return "{" +
                "departmeng='" + departmeng +
                ", pageIndex='" + pageIndex +
                ", pageSize='" + pageSize +
                ", filter='" + filter + '\'' +
                '}';
    }
}
