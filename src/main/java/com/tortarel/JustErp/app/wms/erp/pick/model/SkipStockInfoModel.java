/*
 * Holds one stock location's bin number and total quantity, both kept as strings.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

public class SkipStockInfoModel {

    public String bin;//货位号
    public String qty;//总数量
}
