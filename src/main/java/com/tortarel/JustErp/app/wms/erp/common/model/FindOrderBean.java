/*
 * Plain data holder for one row of a warehouse document lookup result; every field starts as an
 * empty string rather than null.
 */
package com.tortarel.JustErp.app.wms.erp.common.model;

/**
 * 仓库单据界面返回
 */
public class FindOrderBean {

	public String name = "";
	public String skuId = "";
	public String i_id = "";
	public String qty = "";
	public String propertiesValue = "";
	public String pic = "";
	public String bin = "";
	public String sort = "";

}
