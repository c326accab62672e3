package com.tortarel.JustErp.lib.logic.model;

/**
 * The pick type of the WMS setting (WMSSettingModel.PickType), which the server sends as a number.
 */
public enum PickType {
	None;

	/**
	 * The constant with this ordinal; a number without a constant reads as None.
	 */
	public static PickType valueOf(int type) {
		PickType[] all = values();
		return type >= 0 && type < all.length ? all[type] : None;
	}
}
