/*
 * Reply wrapper with a success flag, message text and a list of ExpressPackage entries.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import java.util.List;

public class SearchResponse {

    public boolean IsSuccess;

    public String Message;

    public List<ExpressPackage> Data;
}
