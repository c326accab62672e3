/*
 * Plain holder pairing a supplier's display name with its supplier ID.
 */
package com.tortarel.JustErp.app.mobile.page.supplier;

public class SupplierBean {
	/** 供应商名称 */
	public String name;

	/**供应商ID */
	public String suppyId;
}
