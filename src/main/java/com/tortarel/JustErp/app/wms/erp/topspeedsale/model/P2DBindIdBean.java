/*
 * Pairs an area name with a bin number.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model;

import java.io.Serializable;

public class P2DBindIdBean implements Serializable {
    public String area;
    public int binNum;
}
