/*
 * Wraps the seed-list rows returned in refreshData, which stays null unless set.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response;

import java.io.Serializable;
import java.util.List;

public class P2DSeedRespBean implements Serializable {
    public List<P2DSeedListSkuBean> refreshData;
}
