/*
 * Holds the result of a scanned pick: type, flags, order count, wave id and remark.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class ScanPickModel implements Serializable {

    public int type;
    public boolean IsCanPickList;
    public int order_count;
    /**
     * This field is typed as Object, so any value can be stored in it and callers must cast or
     * test it before use.
     */
    public Object picker_name;
    public String wave_id;
    public boolean IsStockout;
    public String remark;


}
