/*
 * Generic web API reply: numeric code, action, message and untyped payload.
 */
package com.tortarel.JustErp.lib.logic.model;

public  class WebapiResponse {
    public int code;
    public String act;
    public String msg;
    public Object data;
}
