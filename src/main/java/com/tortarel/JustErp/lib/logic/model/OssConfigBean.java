/*
 * Serializable pair of an upload URL and a JSON object of parameters, both set by the constructor.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class OssConfigBean implements Serializable {

    public JSONObject params;
    public String url;

    public OssConfigBean(String Url, JSONObject ossParams) {
        url = Url;
        params = ossParams;
    }

}
