package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

/**
 * Filter fields left null stay unset. Paging defaults come from BaseListRequestModel.
 */
public class ClientListRequestModel extends BaseListRequestModel {

    /**
     * cus_buyer_id :
     * created_begin :
     * created_end :
     * name :
     * cuslevel :
     * contacter :
     * phone :
     * ownername :
     * issigned :
     * state :
     * city :国家多级行政区划编码，1-省，2-市，3-区县，4-乡镇，5-街道。
     * district
     * address
     * pub : true
     */

    public String cus_buyer_id;
    public String created_begin;
    public String created_end;
    public String name;
    public String cuslevel;
    public String contacter;
    public String phone;
    public String ownername;
    public String issigned;
    public String state;
    public String city;
    public String district;
    public String address;
    /**
     * pub is a primitive, so it is never null and is false unless set.
     */
    public boolean pub;

}
