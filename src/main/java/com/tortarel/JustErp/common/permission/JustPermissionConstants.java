/*
 * Shared constants for the permission flow: request codes for the system prompt and the settings
 * launch, the intent extra key, the result kinds and when dialogs appear.
 */
package com.tortarel.JustErp.common.permission;

/**
 * 权限框架公用
 *
 */
public interface JustPermissionConstants {
    /**
     * 发起系统权限请求
     */
    int REQUEST_CODE_PERMISSION = 10000;

    /**
     * 申请失败后引导跳转系统权限设置
     */
    int REQUEST_CODE_SETTING = 10001;

    /**
     * 跳转传递参数标识
     */
    String INTENT_PARAMS_OPTIONS = "intent_params_options";

    /**
     * 请求结果
     */
    enum JustResult{
        /**
         * Chosen in checkPermissions from the granted and denied lists.
         */
        RESULT_OK_ALL,  //申请全部成功
        RESULT_OK_SOME, //申请部分成功
        RESULT_FAIL     //申请全部失败
    }

    /**
     * 提示框类型
     */
    enum JustDialogType{
        JUST_DIALOG_NONE,           //仅请求系统授权，不进行提醒
        JUST_DIALOG_BEFORE,         //发起权限请求前提示
        JUST_DIALOG_AFTER,          //发起权限请求后被拒绝提示
        JUST_DIALOG_ALL             //发起权限请求前及后均需提示
    }


}
