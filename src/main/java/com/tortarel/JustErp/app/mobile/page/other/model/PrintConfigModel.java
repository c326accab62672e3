/*
 * Holds the print settings from the GetPrintConfig reply: an ip string, the selectable types and
 * the current type.
 */
package com.tortarel.JustErp.app.mobile.page.other.model;

import java.util.List;

public class PrintConfigModel {
    public String ip;
    public List<PrintTypeModel> printTypeList;
    public String printType;

    public class PrintTypeModel {
        public String sort;
        public String order_type;
        public String type;
    }
}
