/*
 * Request for the bins of several SKUs at once, limited to the given warehouse ids and a partner.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.request;

import java.io.Serializable;
import java.util.List;

//获取库位 ToBinWhIds 此参数是按照仓下面的库位类型列表
public class LoadSkuBinByWhIdBean implements Serializable {
    public List<Integer> ToBinWhIds;
    public List<String> SkuIds;
    public String PartnerBId;
    public boolean IsCombine;

}
