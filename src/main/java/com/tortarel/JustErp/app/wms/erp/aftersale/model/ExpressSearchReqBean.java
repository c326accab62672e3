/*
 * Search request holding a type, the value to look up and an isPromptMessage flag. The constructor
 * takes type before value.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import java.io.Serializable;

public class ExpressSearchReqBean implements Serializable {

    public String value;
    public String type;
    public boolean isPromptMessage;

    public ExpressSearchReqBean(String type, String value, boolean isPrompt) {
        this.type = type;
        this.value = value;
        this.isPromptMessage = isPrompt;
    }
}
