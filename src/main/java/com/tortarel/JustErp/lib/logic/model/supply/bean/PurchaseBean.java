package com.tortarel.JustErp.lib.logic.model.supply.bean;

import java.util.List;

/**
 * seller_id is an int while the other ids are strings. isOpen starts false and is not part of the
 * sample payload. items stays null until assigned.
 */
public class PurchaseBean {

    /**
     * po_id : 2018031817611012
     * seller : 002
     * seller_id : 142470
     * created : 2018-03-18 17:08:41
     * status : Approving
     * receive_status : PartArrived
     * supplier_status : InProgress
     * remark :
     * statusname : 待审核
     * sub_type_name : 普通采购
     * sub_type : daily
     */

    public String po_id;
    public String seller;
    public int seller_id;
    public String created;
    public String status;
    public String statusStr;
    public String receive_status;
    public String supplier_status;
    public String remark;
    public String statusname;
    public String sub_type_name;
    public String sub_type;
    public String po_date;
    public String l_id;

    public List<PurchaseItemBean> items;

    public boolean isOpen = false;

}
