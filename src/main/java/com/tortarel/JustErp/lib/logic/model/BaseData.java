/*
 * Wraps a parsed JSON response and derives a success flag and a display message from it, together
 * with the HTTP_STATUS field set by the caller. The parsing constructor always leaves json
 * non-null. The no-arg constructor leaves it null until init or parse supplies one. The mType
 * chosen at construction decides which JSON keys getReturnMessage reads.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;

import org.apache.http.Header;

public class BaseData implements DefaultJSONData{


    /**
     * 返回类型：1 读取 ExceptionMessage/Message，2 只读取 Message
     */
    private int mType = 0;
    /**
     * true 成功
     */
    private boolean isSuccess;

    /**
     * Assigned only inside getReturnMessage; for an mType other than 1 or 2 it is never assigned,
     * so that method returns null once the status checks pass.
     */
    private String returnMessage;

    /**
     * 设备号
     * 此字段无需给服务器，客户端自己集成
     * 服务器返回此字段标识需要重置此字段
     */
    public String deviceNo = "";

    /**
     * 请求内容
     */
    public String content;

    /**
     * 请求头
     */
    public Header[] responseHeader;

    /**
     * 网络状态码
     */
    public int HTTP_STATUS;

    /**
     * 原始JSON
     */
    public JSONObject json;


    /**
     * Leaves json null, so call init or parse before any getter that reaches the JSON reads.
     */
    public BaseData(){

    }

    /**
     * Content that cannot be parsed, or that parses to null, is replaced by an object holding only
     * IsSuccess false, so later reads report failure.
     */
    public BaseData(String content, int type){
        mType = type;
        try {
            json = JSONObject.parseObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null) {
            json = new JSONObject();
            json.put("IsSuccess", false);
        }
    }

    public String getReturnMessage(){
        // Status codes 2 and 3 return the fixed server-error text before json is touched.
        if(HTTP_STATUS == 3){
            return "服务器出错";
        }
        if(HTTP_STATUS == 2){
            return "服务器出错";
        }
        // Type 1 reads ExceptionMessage and falls back to Message when StringUtil reports it
        // empty; type 2 reads Message only.
        if(mType == 1){
            returnMessage = json.getString("ExceptionMessage");
            if(StringUtil.isEmpty(returnMessage)) {
                returnMessage = json.getString("Message");
            }
        }else if(mType == 2){
            returnMessage = json.getString("Message");
        }
        return  returnMessage;
    }


    public Boolean isSuccess() {
        // Status 3 forces failure without reading json; status 2, unlike in getReturnMessage,
        // still goes on to read IsSuccess.
        if(HTTP_STATUS == 3){
            isSuccess = false;
            return isSuccess;
        }

        // Boolean.TRUE.equals turns a missing or null IsSuccess into false instead of failing on
        // unboxing.
        isSuccess = Boolean.TRUE.equals(json.getBoolean("IsSuccess"));
        return isSuccess;
    }

    /**
     * Like parse, this replaces json without changing mType or HTTP_STATUS.
     */
    public void init(JSONObject json){this.json = json;}

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }


}
