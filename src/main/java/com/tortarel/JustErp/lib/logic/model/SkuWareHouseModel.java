package com.tortarel.JustErp.lib.logic.model;

/**
 * Reply of ToBin.aspx GetSkuBinInfoJson: the stock of the SKU in the staging bins.
 */
public class SkuWareHouseModel {

	/** Quantity in the source packs, shown as text. */
	public String fromPackQty;
}
