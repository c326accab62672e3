/*
 * Minimal reply holding only a success flag and a message.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

public class StatusResp {
     public boolean success;
     public String message;
}
