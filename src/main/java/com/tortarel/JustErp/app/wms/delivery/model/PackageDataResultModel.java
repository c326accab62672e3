/*
 * Element type of the Data and PackInouts lists in a registration reply: numeric ids, a lid, an
 * order id and a remark.
 */
package com.tortarel.JustErp.app.wms.delivery.model;

public class PackageDataResultModel {
    public long CoId;
    public long IoId;
    public long OwnerCoId;
    public long WmsCoId;
    public String lid;
    public long oid;
    public String remark;
}
