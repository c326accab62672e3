/*
 * Wraps a list of ScatteredSkuModel entries; the list is null until it is assigned.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.util.List;

public class ScatteredSkuListModel implements Serializable {
    public List<ScatteredSkuModel> scatteredSkuList ;
}
