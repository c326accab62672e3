/*
 * Serializable request holding a list of integer wmsCoIds and a list of string skuIds.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model;

import java.io.Serializable;
import java.util.List;

public class HistoryPriceReqBean implements Serializable {
    public List<Integer> wmsCoIds;
    public List<String> skuIds;
}
