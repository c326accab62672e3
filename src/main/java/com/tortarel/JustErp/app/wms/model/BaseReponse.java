/*
 * Two public string fields: a code and a message.
 */
package com.tortarel.JustErp.app.wms.model;

public class BaseReponse {

    public String code;
    public String message;
}
