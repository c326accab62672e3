/*
 * Adds no members; WaveItemInfo's fields and methods under another type name.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.model;

import com.tortarel.JustErp.app.wms.erp.wave.model.WaveItemInfo;

public class WaveListItemBean extends WaveItemInfo {
}
