/*
 * Result holder with an integer code, message text and a JSON payload object.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 返回的结果模型用于接收消息的
 */
public class ResponseModel {

    public int resultCode;
    public String resultMessage;
    public JSONObject resultObj;

}
