/*
 * Wraps a package search reply: a success flag, the packages found and a message.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model.prue;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {
    public boolean IsSuccess;
    public List<ExpressPackage> Data;
    public String Message;

    /**
     * Builds a successful reply with an empty, non-null Data list and a null Message, usable
     * without a server call.
     */
    public static SearchResponse mock() {
        SearchResponse searchResponse = new SearchResponse();
        searchResponse.IsSuccess = true;
        searchResponse.Data = new ArrayList<>();
        return searchResponse;
    }
}
