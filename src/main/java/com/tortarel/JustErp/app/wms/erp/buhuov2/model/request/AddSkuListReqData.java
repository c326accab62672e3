/*
 * Request fields for the paged SKU list query. The defaults are 0 or empty strings, and pagePacks
 * stays null until it is set.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model.request;

import java.util.List;

public class AddSkuListReqData {

    public int addWaveType = 0;

    public String bin = "";

    public String packBin = "";

    public String binGroup = "";

    public String packBinGroup = "";

    public String strategyID = "";
    public List<String> pagePacks;
    public String addSkuSort = "";

}
