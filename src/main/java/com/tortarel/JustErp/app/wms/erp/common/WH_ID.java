/*
 * Fixed warehouse identifiers kept as numeric strings: the five named roles take "0" to "4" and
 * the ten custom slots take "6" to "15", so "5" is not assigned. The constant names match those in
 * WH_TYPE.
 */
package com.tortarel.JustErp.app.wms.erp.common;

public interface WH_ID {
	static final String PICK = "0";// 拣货仓
	static final String DEFAULT = "1";// 默认仓
	static final String RETURN = "2";// 退货仓库
	static final String IN = "3";// 良品仓库
	static final String DEFECTIVE = "4";// 次品仓库
	final static String CUSTOMIZE_1 = "6";
	final static String CUSTOMIZE_2 = "7";
	final static String CUSTOMIZE_3 = "8";
	final static String CUSTOMIZE_4 = "9";
	final static String CUSTOMIZE_5 = "10";
	final static String CUSTOMIZE_6 = "11";
	final static String CUSTOMIZE_7 = "12";
	final static String CUSTOMIZE_8 = "13";
	final static String CUSTOMIZE_9 = "14";
	final static String CUSTOMIZE_10 = "15";
}
