/*
 * Contract for models that fill themselves from a parsed JSON object.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

public interface DefaultJSONData {

    public void parse(JSONObject json);
}
