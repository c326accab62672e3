/*
 * Customer source option; toString returns Name, so string conversion shows the display text.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

public class CustomerSourceModel {

    public String Code; //value
    public String Name; //显示的text

    @Override
    public String toString() {
        return Name;
    }
}
