/*
 * Plain holder for one order's weighing entry: operator, order id, weight as text and a
 * not-uploaded flag.
 */
package com.tortarel.JustErp.app.wms.erp.zubao.model;

public class GroupPackageAndWeight {
    public String operator;//操作人
    public String o_id;
    public String weight;//重量
    public String operatorName;//操作人名称
    public boolean IsUnUpload;//是否未上传
}
