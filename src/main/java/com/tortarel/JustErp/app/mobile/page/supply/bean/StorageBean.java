/*
 * Summary of one stock entry: sum_qty is an int, sum_amount is a double, and the other fields are
 * Strings.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.io.Serializable;

public class StorageBean implements Serializable {

    public int sum_qty ;
    public double sum_amount ;
    public String io_date  ;
    public String io_id ;
    public String presend_status ;



}
