/*
 * Subclasses WaveItemInfo without adding any fields or methods.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

import com.tortarel.JustErp.app.wms.erp.wave.model.WaveItemInfo;

public class WaveListItemBean extends WaveItemInfo {
}
