/*
 * Warehouse role keys kept as lowercase words, with one constant for each role name also found in
 * WH_ID, plus custom slots customize_1 to customize_10. Unlike WH_ID, the values are words rather
 * than numbers, so the two sets cannot be compared directly.
 */
package com.tortarel.JustErp.app.wms.erp.common;

/**
 * 仓库角色
 */
public interface WH_TYPE {
	static final String DEFAULT = "default";// 默认仓
	static final String PICK = "pick";// 拣货仓
	static final String RETURN = "return";// 退货仓库
	static final String IN = "in";// 良品仓库
	static final String DEFECTIVE = "defective";// 次品仓库
	final static String CUSTOMIZE_1 = "customize_1";
	final static String CUSTOMIZE_2 = "customize_2";
	final static String CUSTOMIZE_3 = "customize_3";
	final static String CUSTOMIZE_4 = "customize_4";
	final static String CUSTOMIZE_5 = "customize_5";
	final static String CUSTOMIZE_6 = "customize_6";
	final static String CUSTOMIZE_7 = "customize_7";
	final static String CUSTOMIZE_8 = "customize_8";
	final static String CUSTOMIZE_9 = "customize_9";
	final static String CUSTOMIZE_10 = "customize_10";
	/**
	 * A dotted key of a different form from the role names above; it sits among them but is not
	 * one of the warehouse roles.
	 */
	final static String BIN_1_ADD = "bin.1.add";// 库位扫描增加货位层级
}
