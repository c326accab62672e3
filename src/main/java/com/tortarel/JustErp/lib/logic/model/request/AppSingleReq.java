/*
 * Request body holding a single code string.
 */
package com.tortarel.JustErp.lib.logic.model.request;

public class AppSingleReq {
    public String code;
}
