/*
 * Response wrapper: success flag, message, and the after-sale packages found.
 */
package com.tortarel.JustErp.app.wms.model.aftersale;

import java.util.List;

public class SearchResponse {
    public boolean IsSuccess;
    public String Message;
    public List<ExpressPackage> Data;
}
