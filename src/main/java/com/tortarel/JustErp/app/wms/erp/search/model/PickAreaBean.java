/*
 * Holds one collection-area row; number starts as EMPTY until a value is assigned.
 */
package com.tortarel.JustErp.app.wms.erp.search.model;

/**
 * 集货区信息
 */
public class PickAreaBean {
    public static final String EMPTY = "-999";
    public String number = EMPTY;//集货区编号
    public String status;
    public String wave_id;
    public String statusText;
}
