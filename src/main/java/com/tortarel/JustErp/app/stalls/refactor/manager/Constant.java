/*
 * Shared string keys and request codes for the screens of this module; DistributionReportActivity
 * switches on REQUEST_CODE_CHOICE_SUP in onActivityResult.
 */
package com.tortarel.JustErp.app.stalls.refactor.manager;

public class Constant {

    public static final String SP_PFKD = "sp_pfkd";
    public static final String SP_NHKD = "sp_nhkd";
    public static final String SP_FXBH = "sp_fxbh";
    public static final String SP_DIAOBO = "sp_diaobo";


    /**
     * The request codes are all distinct (10 to 18, 100, 101, 110 and 111), so a screen receiving
     * several kinds of result can tell them apart by switching on requestCode alone.
     */
    public static final int REQUEST_CODE_DRP = 11;
    public static final int REQUEST_CODE_BIN = 12;
    public static final int REQUEST_CODE_PAY = 13;
    public static final int REQUEST_CODE_SCAN = 14;
    public static final int REQUEST_CODE_SKU_CHOOSE = 15;
    public static final int REQUEST_CODE_FROMWMS_CHOOSE = 16;
    public static final int REQUEST_CODE_TOWMS_CHOOSE = 17;
    public static final int REQUEST_CODE_SETTING = 18;
    public static final int REQUEST_CODE_WMS = 10;
    public static final int REQUEST_CODE_CHOICE_SUP = 100;  //分销报货选择供应商
    public static final int REQUEST_CODE_SELECT_PRODUCT = 101; //开单选择产品
    public static final int REQUEST_CODE_SELECT_PAYMENT = 110; //开单选择支付方式
    public static final int REQUEST_CODE_SELECT_ShIPMENT = 111; //开单选择物流
}
